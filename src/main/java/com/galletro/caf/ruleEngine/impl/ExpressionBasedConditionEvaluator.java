/*
 * Builds the variables for one condition from the strategy context and adds a Camel exchange when
 * the active data holder is one. It then hands the expression to the mapping service's condition
 * framework and turns the result into a boolean.
 */
package com.galletro.caf.ruleEngine.impl;

import com.galletro.caf.exception.CafException;
import com.galletro.caf.ruleEngine.ConditionEvaluator;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyContext;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyMode;
import com.galletro.el.mapping.MappingException;
import com.galletro.mapping.service.MappingService;

import java.util.HashMap;
import java.util.Map;

import org.apache.camel.Exchange;

/**
 * Evaluates a condition written as an EL expression over the request (e.g.
 * ${http.header['X-Client'] == 'vip'}) with the rule engine's resolver chain.
 */
public class ExpressionBasedConditionEvaluator implements ConditionEvaluator {

    public boolean evaluate(String condition, StrategyContext context) throws CafException {
        // A copy, so the entries added below never reach the context's own map.
        Map<Object, Object> metaData = new HashMap<Object, Object>(context.getAllObjects());
        // OUT mode reads the source holder; IN mode reads the target holder.
        Object holder = context.getStrategyMode() == StrategyMode.OUT
            ? context.getSourceDataInfoHolder() : context.getTargetDataInfoHolder();
        if (holder instanceof Exchange) {
            Exchange exchange = (Exchange) holder;
            metaData.put(Exchange.class, exchange);
            metaData.put("PRG_RS_REQUEST_MESSAGE", exchange.getProperty("PRG_RS_REQUEST_MESSAGE"));
            metaData.put("PRG_RS_RESPONSE_MESSAGE", exchange.getProperty("PRG_RS_RESPONSE_MESSAGE"));
        }
        try {
            Object value = MappingService.getInstance().getConditionMappingFramework().evaluate(condition, metaData);
            // Only a result whose text is true, in any case, counts: Boolean.TRUE or "TRUE" give
            // true, while null, "yes" or 1 give false.
            return Boolean.parseBoolean(String.valueOf(value));
        } catch (MappingException e) {
            throw new CafException("Exception evaluating the rule condition " + condition, e);
        }
    }
}
