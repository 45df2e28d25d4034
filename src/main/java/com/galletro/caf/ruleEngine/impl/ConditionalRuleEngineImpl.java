/*
 * Walks the rule list once, in list order, asking the configured evaluator about each non-blank
 * condition and passing matching rules to the configured executor.
 */
package com.galletro.caf.ruleEngine.impl;

import com.galletro.caf.exception.CafException;
import com.galletro.caf.ruleEngine.ConditionEvaluator;
import com.galletro.caf.ruleEngine.ConditionalRule;
import com.galletro.caf.ruleEngine.ConditionalRuleEngine;
import com.galletro.caf.ruleEngine.RuleExecutor;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyContext;

import java.util.List;

public class ConditionalRuleEngineImpl implements ConditionalRuleEngine {
    private ConditionEvaluator conditionEvaluator;
    private RuleExecutor ruleExecutor;

    public void setConditionEvaluator(ConditionEvaluator ce) {
        this.conditionEvaluator = ce;
    }

    public void setRuleExecutor(RuleExecutor re) {
        this.ruleExecutor = re;
    }

    public void executeRules(List<? extends ConditionalRule> rules, StrategyContext context) throws CafException {
        for (ConditionalRule rule : rules) {
            String condition = rule.getCondition();
            // A null or blank condition, such as "  ", runs the rule without consulting the
            // evaluator. An exception from either collaborator ends the loop, so the rules after
            // it do not run.
            if (condition == null || condition.trim().length() == 0
                || conditionEvaluator.evaluate(condition, context)) {
                ruleExecutor.execute(rule, context);
            }
        }
    }
}
