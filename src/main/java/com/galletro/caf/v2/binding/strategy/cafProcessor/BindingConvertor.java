package com.galletro.caf.v2.binding.strategy.cafProcessor;

/**
 * Turns a binding name of a rule into the binding type a processor strategy handles, or null.
 */
public interface BindingConvertor {
    /**
     * Takes and returns Object, so callers cast the result to the type their strategy handles.
     */
    Object convertBinding(Object originalBinding, StrategyContext context);
}
