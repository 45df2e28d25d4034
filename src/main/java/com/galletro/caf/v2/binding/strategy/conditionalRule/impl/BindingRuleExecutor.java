/*
 * Performs one binding rule. It fetches the processor strategy stored in the context, extracts the
 * source value from the source holder, and inserts it into the target holder.
 */
package com.galletro.caf.v2.binding.strategy.conditionalRule.impl;

import com.galletro.caf.exception.CafException;
import com.galletro.caf.ruleEngine.ConditionalRule;
import com.galletro.caf.ruleEngine.RuleExecutor;
import com.galletro.caf.service.mapping.Parameter;
import com.galletro.caf.v2.binding.strategy.cafProcessor.ProcessorStrategy;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyContext;
import com.galletro.caf.v2.binding.strategy.conditionalRule.BindingRule;

/**
 * Copies a binding rule's source value to its target, through the processor strategy of the context.
 */
public class BindingRuleExecutor implements RuleExecutor {

    public void execute(ConditionalRule rule, StrategyContext context) throws CafException {
        // Only BindingRule instances are accepted; any other rule type fails this cast.
        BindingRule bindingRule = (BindingRule) rule;
        // The strategy must already be stored in the context under ProcessorStrategy.class.
        ProcessorStrategy strategy = (ProcessorStrategy) context.getObject(ProcessorStrategy.class);
        Object value = strategy.extractValue(context.getSourceDataInfoHolder(), bindingRule.getSourceBinding(),
                                             bindingRule.getSourcePart(), context);
        // A Parameter is unwrapped so the target receives its bare value; if extraction throws,
        // nothing is inserted.
        if (value instanceof Parameter) {
            value = ((Parameter) value).getParameterValue();
        }
        strategy.insertValue(context.getTargetDataInfoHolder(), bindingRule.getTargetBinding(),
                             bindingRule.getTargetPart(), value, context);
    }
}
