package com.galletro.caf.ruleEngine;

import com.galletro.caf.exception.CafException;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyContext;

/**
 * Tells whether a rule's condition holds in a StrategyContext.
 */
public interface ConditionEvaluator {
    /**
     * True when the condition holds in the context; failures are reported as CafException.
     */
    boolean evaluate(String condition, StrategyContext context) throws CafException;
}
