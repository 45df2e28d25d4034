package com.galletro.el.expression;

import java.beans.FeatureDescriptor;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELResolver;

/**
 * Base of the project's EL resolvers: a step is theirs when isResolvable says so. getType claims
 * such a step (without a type, so JUEL does not coerce) because JUEL asks it before every write.
 */
public abstract class BaseELResolver extends ELResolver {
    /**
     * Reported by isReadOnly for every step, whether or not this resolver claims it.
     */
    private final boolean readOnly;

    protected BaseELResolver() {
        this(false);
    }

    protected BaseELResolver(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Decides only getCommonPropertyType. The three-argument overload decides getType and
     * isReadOnly, and it claims nothing unless overridden.
     */
    protected abstract boolean isResolvable(Object base);

    protected boolean isResolvable(ELContext context, Object base, Object property) {
        return false;
    }

    @Override
    public Class<?> getType(ELContext context, Object base, Object property) {
        if (isResolvable(context, base, property)) {
            context.setPropertyResolved(true);
        }
        return null;
    }

    @Override
    public boolean isReadOnly(ELContext context, Object base, Object property) {
        if (isResolvable(context, base, property)) {
            context.setPropertyResolved(true);
        }
        // For a step not claimed, propertyResolved stays false, so a CompositeELResolver asks the
        // next resolver.
        return readOnly;
    }

    @Override
    public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
        // No descriptors are offered for any base.
        return null;
    }

    @Override
    public Class<?> getCommonPropertyType(ELContext context, Object base) {
        return isResolvable(base) ? Object.class : null;
    }
}
