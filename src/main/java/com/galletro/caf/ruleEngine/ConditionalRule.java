package com.galletro.caf.ruleEngine;

/**
 * A rule that runs only when its condition holds; no condition means always.
 */
public interface ConditionalRule {
    /**
     * The condition as text, in the form ConditionEvaluator.evaluate takes.
     */
    String getCondition();
}
