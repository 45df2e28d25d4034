package com.galletro.adapters.v2.binding.strategy.impl;

import com.galletro.caf.v2.binding.strategy.cafProcessor.ProcessorStrategy;

/**
 * Base of the binding strategies that run inside another one's StrategyContext.
 */
public abstract class NestedBindingStrategy implements ProcessorStrategy {
}
