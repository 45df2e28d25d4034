package com.galletro.caf.ruleEngine;

import com.galletro.caf.exception.CafException;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyContext;

/**
 * Carries out a rule whose condition holds.
 */
public interface RuleExecutor {
    /**
     * The engine calls this only for rules whose condition held or was blank.
     */
    void execute(ConditionalRule rule, StrategyContext context) throws CafException;
}
