package com.galletro.caf.service.mapping;

/**
 * The parameter maps of one message.
 */
public interface ParameterMaps {
    /**
     * HttpELResolver writes headers into this map when the mapping context holds a ParameterMaps.
     */
    ParameterMap getBindingParameterMap();
}
