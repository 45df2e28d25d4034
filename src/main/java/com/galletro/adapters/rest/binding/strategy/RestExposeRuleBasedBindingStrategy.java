/*
 * Builds a rule-based binding strategy for exposed REST services. The constructor wires a
 * CamelRestExposeProcessorStrategy with a RestToCamelBindingConvertor as the processor. It also
 * sets up a conditional rule engine that tests conditions with an expression-based evaluator and
 * runs matching rules through a BindingRuleExecutor.
 */
package com.galletro.adapters.rest.binding.strategy;

import com.galletro.adapters.rest.binding.strategy.base.RestToCamelBindingConvertor;
import com.galletro.adapters.v2.binding.strategy.impl.BaseCamelProcessorStrategy;
import com.galletro.adapters.v2.binding.strategy.impl.DefaultRuleBasedStrategy;
import com.galletro.caf.ruleEngine.ConditionEvaluator;
import com.galletro.caf.ruleEngine.ConditionalRuleEngine;
import com.galletro.caf.ruleEngine.RuleExecutor;
import com.galletro.caf.ruleEngine.impl.ConditionalRuleEngineImpl;
import com.galletro.caf.ruleEngine.impl.ExpressionBasedConditionEvaluator;
import com.galletro.caf.v2.binding.strategy.conditionalRule.impl.BindingRuleExecutor;

public class RestExposeRuleBasedBindingStrategy extends DefaultRuleBasedStrategy {

	/**
	 * Each instance builds its own processor, convertor and engine, so none of them are shared
	 * between strategy instances.
	 */
	public RestExposeRuleBasedBindingStrategy() {
		BaseCamelProcessorStrategy restProcessorStrategy  = new CamelRestExposeProcessorStrategy();
		RestToCamelBindingConvertor bindingConvertor  = new RestToCamelBindingConvertor();			
		restProcessorStrategy.setBindingConvertor(bindingConvertor);						
		ConditionalRuleEngine cre = new ConditionalRuleEngineImpl();
		ConditionEvaluator ce = new ExpressionBasedConditionEvaluator();
		cre.setConditionEvaluator(ce);
		RuleExecutor re = new BindingRuleExecutor();			
		cre.setRuleExecutor(re);			
		setProcessorStrategy(restProcessorStrategy);
		setBindingRuleEngine(cre);	
	}
}
