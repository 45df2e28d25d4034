/*
 * A Camel Processor that runs a configured ProcessorStrategy on each exchange. For each call it
 * builds a new StrategyContext in the configured mode, with the exchange as both source and
 * target. Its object map is seeded with the InitContext under InitContext.class. The three setters
 * must be called before process, and the strategy's return value is not used.
 */
package com.galletro.adapters.v2.binding.strategy.impl;

import com.galletro.caf.context.InitContext;
import com.galletro.caf.v2.binding.strategy.cafProcessor.ProcessorStrategy;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyContext;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyMode;

import java.util.HashMap;
import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

/**
 * Runs a binding strategy on the exchange of a route, in one mode, with the application's InitContext.
 */
public class CamelStrategyProcessor implements Processor {
    private ProcessorStrategy strategy;
    private StrategyMode mode;
    private InitContext initContext;

    public void setStrategy(ProcessorStrategy strategy) {
        this.strategy = strategy;
    }

    public void setMode(StrategyMode mode) {
        this.mode = mode;
    }

    public void setInitContext(InitContext initContext) {
        this.initContext = initContext;
    }

    public void process(final Exchange exchange) throws Exception {
        // Without this copy, the out message would start empty and lose the in body and headers.
        if (mode == StrategyMode.OUT && !exchange.hasOut()) {
            // the strategies read the response side from the out message
            exchange.getOut().copyFrom(exchange.getIn());
        }
        // A new map for each exchange, so objects one run stores do not reach another exchange.
        final Map<Object, Object> objects = new HashMap<Object, Object>();
        objects.put(InitContext.class, initContext);
        strategy.doExecute(new StrategyContext() {
            public StrategyMode getStrategyMode() {
                return mode;
            }

            public Object getSourceDataInfoHolder() {
                return exchange;
            }

            public Object getTargetDataInfoHolder() {
                return exchange;
            }

            public Object getObject(Object key) {
                return objects.get(key);
            }

            // Writes into the same map getAllObjects returns, so later strategies see what earlier
            // ones stored, such as the MappingContext a mapping strategy puts there.
            public void putObject(Object key, Object value) {
                objects.put(key, value);
            }

            public Map<Object, Object> getAllObjects() {
                return objects;
            }
        });
    }
}
