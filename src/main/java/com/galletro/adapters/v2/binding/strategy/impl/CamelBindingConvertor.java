package com.galletro.adapters.v2.binding.strategy.impl;

import com.galletro.caf.v2.binding.strategy.cafProcessor.BindingConvertor;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyContext;

/**
 * Converts the names of the Camel bindings; any other name gives null.
 */
public class CamelBindingConvertor implements BindingConvertor {

    /** Values of the Camel exchange: a header or the body of its message, or an exchange property. */
    public enum CamelBindingType {
        EXCHANGE_HEADER, EXCHANGE_PROPERTY, EXCHANGE_BODY
    }

    /**
     * An enum value is returned as is. Any other input matches by exact, case-sensitive constant
     * name, so null, which becomes "null", or a differently cased name gives null.
     */
    public Object convertBinding(Object originalBinding, StrategyContext context) {
        if (originalBinding instanceof CamelBindingType) {
            return originalBinding;
        }
        for (CamelBindingType type : CamelBindingType.values()) {
            if (type.name().equals(String.valueOf(originalBinding))) {
                return type;
            }
        }
        return null;
    }
}
