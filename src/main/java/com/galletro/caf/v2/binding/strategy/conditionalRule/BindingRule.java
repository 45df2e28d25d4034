/*
 * Plain bean describing one conditional copy of a value. The rule engine reads the condition to
 * decide whether the rule runs, and BindingRuleExecutor passes the source and target binding and
 * part names to the processor strategy.
 */
package com.galletro.caf.v2.binding.strategy.conditionalRule;

import com.galletro.caf.ruleEngine.ConditionalRule;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyMode;

/**
 * A binding rule: in its mode, when its condition holds, the value of the source binding and
 * part is copied to the target binding and part.
 */
public class BindingRule implements ConditionalRule {
    /**
     * Null or blank means the rule always runs; otherwise the engine's configured evaluator
     * decides.
     */
    private String condition;
    /**
     * Together with sourcePart, handed to ProcessorStrategy.extractValue against the context's
     * source holder.
     */
    private String sourceBinding;
    private String sourcePart;
    /**
     * Together with targetPart, handed to ProcessorStrategy.insertValue against the context's
     * target holder.
     */
    private String targetBinding;
    private String targetPart;
    private StrategyMode mode;

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getSourceBinding() {
        return sourceBinding;
    }

    public void setSourceBinding(String sourceBinding) {
        this.sourceBinding = sourceBinding;
    }

    public String getSourcePart() {
        return sourcePart;
    }

    public void setSourcePart(String sourcePart) {
        this.sourcePart = sourcePart;
    }

    public String getTargetBinding() {
        return targetBinding;
    }

    public void setTargetBinding(String targetBinding) {
        this.targetBinding = targetBinding;
    }

    public String getTargetPart() {
        return targetPart;
    }

    public void setTargetPart(String targetPart) {
        this.targetPart = targetPart;
    }

    public StrategyMode getMode() {
        return mode;
    }

    public void setMode(StrategyMode mode) {
        this.mode = mode;
    }
}
