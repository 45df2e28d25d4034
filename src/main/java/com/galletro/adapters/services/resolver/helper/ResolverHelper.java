package com.galletro.adapters.services.resolver.helper;

import com.galletro.el.mapping.MappingContext;

/**
 * Reads and writes the values behind an EL step (base, property) for the resolvers.
 */
public interface ResolverHelper {
    /**
     * Implementations may reject a direction they do not support by throwing.
     */
    Object getValue(MappingContext mappingContext, Object base, Object property);

    void setValue(MappingContext mappingContext, Object base, Object property, Object value);
}
