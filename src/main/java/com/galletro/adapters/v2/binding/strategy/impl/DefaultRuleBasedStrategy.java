/*
 * Keeps the configured rules whose mode matches the context's mode and runs them through the rule
 * engine with that context. Before the rules run, the processor strategy is placed in the context
 * under ProcessorStrategy.class. Value reads and writes are passed unchanged to that processor
 * strategy.
 */
package com.galletro.adapters.v2.binding.strategy.impl;

import com.galletro.caf.exception.CafException;
import com.galletro.caf.ruleEngine.ConditionalRuleEngine;
import com.galletro.caf.v2.binding.strategy.cafProcessor.ProcessorStrategy;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyContext;
import com.galletro.caf.v2.binding.strategy.conditionalRule.BindingRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the binding rules of the context's mode through the rule engine; the processor strategy
 * reads and writes the values.
 */
public class DefaultRuleBasedStrategy extends NestedBindingStrategy {
    private ProcessorStrategy processorStrategy;
    private ConditionalRuleEngine bindingRuleEngine;
    /**
     * Empty by default, in which case the engine receives an empty list.
     */
    private List<BindingRule> rules = new ArrayList<BindingRule>();

    public void setProcessorStrategy(ProcessorStrategy strategy) {
        this.processorStrategy = strategy;
    }

    public void setBindingRuleEngine(ConditionalRuleEngine engine) {
        this.bindingRuleEngine = engine;
    }

    public void setRules(List<BindingRule> rules) {
        this.rules = rules;
    }

    public Object doExecute(StrategyContext context) throws CafException {
        // Stored before the rules run, so code working with this context can look up the strategy
        // that reads and writes values.
        context.putObject(ProcessorStrategy.class, processorStrategy);
        List<BindingRule> modeRules = new ArrayList<BindingRule>();
        for (BindingRule rule : rules) {
            // Rules keep their configured order; rules of the other mode are left out of this run.
            if (rule.getMode() == context.getStrategyMode()) {
                modeRules.add(rule);
            }
        }
        bindingRuleEngine.executeRules(modeRules, context);
        // Returns the same context it was given.
        return context;
    }

    public void insertValue(Object targetDS, Object bindingInfo, Object part, Object value, StrategyContext context) {
        processorStrategy.insertValue(targetDS, bindingInfo, part, value, context);
    }

    public Object extractValue(Object sourceDS, Object binding, Object partName, StrategyContext context)
        throws CafException {
        return processorStrategy.extractValue(sourceDS, binding, partName, context);
    }
}
