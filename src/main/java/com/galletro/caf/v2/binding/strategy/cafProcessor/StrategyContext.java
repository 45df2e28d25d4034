package com.galletro.caf.v2.binding.strategy.cafProcessor;

import java.util.Map;

/**
 * What a binding strategy runs with: its mode, the data holders it reads from and writes to,
 * and objects by any key (e.g. InitContext.class).
 */
public interface StrategyContext {
    StrategyMode getStrategyMode();

    Object getSourceDataInfoHolder();

    Object getTargetDataInfoHolder();

    Object getObject(Object key);

    void putObject(Object key, Object value);

    /**
     * ExpressionBasedConditionEvaluator copies these as condition metadata, so every entry is
     * visible to conditions.
     */
    Map<Object, Object> getAllObjects();
}
