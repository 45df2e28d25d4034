package com.galletro.caf.v2.binding.strategy.cafProcessor;

/**
 * The direction a binding strategy runs in: IN for the request, OUT for the response.
 */
public enum StrategyMode {
    /**
     * In OUT mode the condition evaluator reads the Exchange from the source holder, in IN mode
     * from the target holder.
     */
    IN, OUT
}
