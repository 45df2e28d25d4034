/*
 * Resolves form fields in two EL steps. For base "rest" and property "formparam" it returns the
 * marker; with the marker as base, it reads or writes the field named by the property. A
 * RestResolverHelper is used through its form-param methods, and any other helper through its
 * generic getValue and setValue with the marker as base.
 */
package com.galletro.adapters.services.rest.resolvers;

import com.galletro.adapters.rest.RestResolverHelper;
import com.galletro.adapters.services.resolver.helper.ResolverHelper;

import javax.el.ELContext;

/**
 * Resolves ${rest.formparam['f']}: ${rest.formparam} gives the marker "rest_formparam", whose
 * properties are the request's form fields.
 */
public class RestFormParamElResolver extends BaseRestELResolver {

    public RestFormParamElResolver(ResolverHelper resolverHelper) {
        // Defaults to treating a null result as resolved.
        this(true, resolverHelper);
    }

    public RestFormParamElResolver(boolean isNullConsideredResolved, ResolverHelper resolverHelper) {
        super(isNullConsideredResolved, resolverHelper);
    }

    @Override
    protected boolean isResolvable(ELContext context, Object base, Object property) {
        // Both steps need a String property. For ${rest.formparam['name']}, step one has base
        // "rest" and property "formparam", giving the marker; step two has base "rest_formparam"
        // and property "name", giving the field.
        return property instanceof String && ("rest".equals(base) && "formparam".equals(property)
                || "rest_formparam".equals(base));
    }

    @Override
    public Object getValue(ELContext context, Object base, Object property) {
        Object result = null;
        if (isResolvable(context, base, property)) {
            if ("rest".equals(base)) {
                result = "rest_formparam";
            } else if (getResolverHelper() instanceof RestResolverHelper) {
                result = ((RestResolverHelper) getResolverHelper()).getFormParam(getMappingContext(), property.toString());
            } else {
                result = getResolverHelper().getValue(getMappingContext(), base, property);
            }
            // A null field counts as resolved only when the flag is set; with the one-argument
            // constructor it is, so no later resolver is asked.
            if (result != null || isNullConsideredResolved()) {
                context.setPropertyResolved(true);
            }
        }
        return result;
    }

    @Override
    public void setValue(ELContext context, Object base, Object property, Object value) {
        if (isResolvable(context, base, property)) {
            if (getResolverHelper() instanceof RestResolverHelper) {
                ((RestResolverHelper) getResolverHelper()).setFormParam(getMappingContext(), property.toString(), value);
            } else {
                getResolverHelper().setValue(getMappingContext(), base, property, value);
            }
            // A write always marks the property resolved, whatever the null flag says.
            context.setPropertyResolved(true);
        }
    }
}
