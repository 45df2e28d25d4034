package com.galletro.caf.v2.binding.strategy.cafProcessor;

import com.galletro.caf.exception.CafException;

/**
 * A binding strategy: runs in a StrategyContext, and reads and writes single values of its data holders.
 */
public interface ProcessorStrategy {
    Object doExecute(StrategyContext context) throws CafException;

    void insertValue(Object targetDS, Object bindingInfo, Object part, Object value, StrategyContext context);

    /**
     * Reads one part from sourceDS. insertValue is its counterpart and writes one part into
     * targetDS.
     */
    Object extractValue(Object sourceDS, Object binding, Object partName, StrategyContext context)
        throws CafException;
}
