/*
 * Runs one RestExposeRuleBasedBindingStrategy through CamelStrategyProcessor on a plain Camel
 * exchange, first in IN mode and then in OUT mode. The IN rule stores a header as the custom
 * parameter x, and the OUT rules copy x to a property and to the out body. Checks between the runs
 * show that OUT rules did nothing during IN.
 */
package com.galletro.adapters.v2.binding.strategy.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galletro.adapters.rest.binding.strategy.RestExposeRuleBasedBindingStrategy;
import com.galletro.caf.service.mapping.ParameterMap;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyMode;
import com.galletro.caf.v2.binding.strategy.conditionalRule.BindingRule;

import java.util.Arrays;
import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.impl.DefaultExchange;
import org.junit.Test;

/**
 * Rule-based binding on a bare exchange: Camel bindings beside REST ones, each rule in its mode only.
 */
public class RuleBasedStrategyTest {

    /**
     * Builds one rule; a null part, as for EXCHANGE_BODY, means the binding is used whole.
     */
    private static BindingRule rule(StrategyMode mode, String source, String sourcePart, String target,
                                    String targetPart) {
        BindingRule rule = new BindingRule();
        rule.setMode(mode);
        rule.setSourceBinding(source);
        rule.setSourcePart(sourcePart);
        rule.setTargetBinding(target);
        rule.setTargetPart(targetPart);
        return rule;
    }

    /**
     * A new processor per run; the mode passed decides which of the strategy's rules apply.
     */
    private static void run(RestExposeRuleBasedBindingStrategy strategy, StrategyMode mode, Exchange exchange)
        throws Exception {
        CamelStrategyProcessor processor = new CamelStrategyProcessor();
        processor.setStrategy(strategy);
        processor.setMode(mode);
        processor.process(exchange);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void camelAndRestBindingsMeetInCustomParamsAndEachRuleRunsInItsModeOnly() throws Exception {
        RestExposeRuleBasedBindingStrategy strategy = new RestExposeRuleBasedBindingStrategy();
        strategy.setRules(Arrays.asList(
            rule(StrategyMode.IN, "EXCHANGE_HEADER", "h", "CUSTOM_PARAM", "x"),
            rule(StrategyMode.OUT, "CUSTOM_PARAM", "x", "EXCHANGE_PROPERTY", "p"),
            rule(StrategyMode.OUT, "CUSTOM_PARAM", "x", "EXCHANGE_BODY", null)));
        Exchange exchange = new DefaultExchange(new DefaultCamelContext());
        exchange.getIn().setHeader("h", "v");

        // After IN, the in body is a map keyed by binding name whose CUSTOM_PARAM entry holds x =
        // "v". Property p is still null, so the OUT rules were skipped.
        run(strategy, StrategyMode.IN, exchange);
        ParameterMap custom = ((Map<String, ParameterMap>) exchange.getIn().getBody()).get("CUSTOM_PARAM");
        assertEquals("v", custom.getParameter("x").getParameterValue());
        assertNull(exchange.getProperty("p"));

        // OUT runs on the same exchange, so it reads the x stored by the IN run and writes "v" to
        // both targets.
        run(strategy, StrategyMode.OUT, exchange);
        assertEquals("v", exchange.getProperty("p"));
        assertEquals("v", exchange.getOut().getBody());
    }
}
