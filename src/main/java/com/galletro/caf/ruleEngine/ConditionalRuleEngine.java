/*
 * Declares the engine's two collaborators, one deciding conditions and one carrying out rules,
 * plus the call that applies a rule list to one strategy context.
 */
package com.galletro.caf.ruleEngine;

import com.galletro.caf.exception.CafException;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyContext;

import java.util.List;

/**
 * Runs each rule whose condition holds, in order.
 */
public interface ConditionalRuleEngine {
    void setConditionEvaluator(ConditionEvaluator ce);

    void setRuleExecutor(RuleExecutor re);

    void executeRules(List<? extends ConditionalRule> rules, StrategyContext context) throws CafException;
}
