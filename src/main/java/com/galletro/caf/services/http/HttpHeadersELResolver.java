/*
 * Resolves the http.headers expression as a whole. A read returns the full header map of the out
 * message, or the ResolverHelper's value when a helper is set. A write either goes to the helper
 * or updates a parameter in the ParameterMap from the mapping context, inserting one if needed.
 * Any other base/property pair is ignored in both directions.
 */
package com.galletro.caf.services.http;

import com.galletro.adapters.services.resolver.helper.ResolverHelper;
import com.galletro.caf.service.mapping.DefaultParameter;
import com.galletro.caf.service.mapping.Parameter;
import com.galletro.caf.service.mapping.ParameterMap;
import com.galletro.caf.util.MessageFormatter;
import com.galletro.el.mapping.MappingContext;
import com.galletro.el.util.MappingConstants;

import javax.el.ELContext;

import org.apache.camel.Exchange;

public class HttpHeadersELResolver extends BaseHttpELResolver {

    public HttpHeadersELResolver() {
        this((ResolverHelper) null);
    }

    public HttpHeadersELResolver(boolean readOnly, boolean isNullConsideredResolved,
            ResolverHelper resolverHelper) {
        super(readOnly, isNullConsideredResolved, resolverHelper);
    }

    public HttpHeadersELResolver(ResolverHelper resolverHelper) {
        this(false, true, resolverHelper);
    }

    @Override
    protected boolean isResolvable(ELContext context, Object base,
            Object property) {
        // Matches the plural "headers" only. The pair ("http", "header") for single headers is
        // matched by HttpELResolver.
        if (base != null && base.equals("http") && property != null
                && property.equals("headers")) {
            return true;
        }
        return false;
    }

    @Override
    public Object getValue(ELContext context, Object base, Object property) {
        
        if (LOG.isDebugEnabled()) {
            String[] params = new String[] {
                    (property == null ? null : property.toString()),
                    (base == null ? null : base.toString()) };
            LOG.debug(MessageFormatter.formatMessage(null, "MAP010", params,
                    MappingConstants.MAP_MESSAGES));
        }

        Object result = null;
        Exchange exchange = null;

        // Fetched before the resolvable check, so the thread-local lookup happens on every call.
        MappingContext mappingContext = this.getMappingContext();

        if (isResolvable(context, base, property)) {
            ResolverHelper resolverHelper = this.getResolverHelper();
            if (resolverHelper != null) {
                // The helper receives the pair ("http", "headers").
                result = resolverHelper.getValue(mappingContext, base, property);
            } else {
                exchange = (Exchange) mappingContext
                        .getObject(Exchange.class);
                // Returns the entire header map of the out message, not a single header. Without a
                // helper the mapping context must supply an Exchange.
                result = exchange.getOut().getHeaders();
            }

            if (result != null) {
                context.setPropertyResolved(true);
            }
            // With the default flag a null map still stops the chain here. When the flag is false,
            // a null map lets later resolvers try.
            if (result == null && this.isNullConsideredResolved()) {
                context.setPropertyResolved(true);
            }
        }
        return result;
    }

    /**
     * Can set headers values on the ParameterMap
     */
    @Override
    public void setValue(ELContext context, Object base, Object property,
            Object value) {
        if (LOG.isDebugEnabled()) {
            String[] params = new String[] {
                    (property == null ? null : property.toString()),
                    (base == null ? null : base.toString()),
                    (value == null ? null : value.toString()) };
            LOG.debug(MessageFormatter.formatMessage(null, "MAP012", params,
                    MappingConstants.MAP_MESSAGES));
        }

        // Pairs other than ("http", "headers") return without being marked resolved.
        if (!this.isResolvable(context, base, property)) {
            return;
        }

        MappingContext mapContext = this.getMappingContext();
        ResolverHelper resolverHelper = this.getResolverHelper();
        ParameterMap paramMap = null;
        
        if (resolverHelper != null) {
            resolverHelper.setValue(mapContext, base, property, value);
            context.setPropertyResolved(true);
        } else {
            // Only a plain ParameterMap is consulted. There is no ParameterMaps lookup as in
            // HttpELResolver, and a missing map fails on the next call.
            paramMap = (ParameterMap) mapContext.getObject(ParameterMap.class);

            // Because isResolvable admits only "headers", the parameter name is always "headers".
            // Assigning a map to http.headers stores one parameter named "headers" holding that
            // map, and a later write replaces its value.
            String name = (String) property;
            Parameter param = paramMap.getParameter(name);
            if (param == null) {
                param = new DefaultParameter();
                param.setParameterName(name);
                param.setParameterValue(value);
                paramMap.addParameter(param);
            } else {
                param.setParameterValue(value);
            }
            context.setPropertyResolved(true);
        }

    }

	@Override
	protected boolean isResolvable(Object base) {
		// Always false. Matching in this class goes through the three-argument isResolvable.
		return false;
	}


}
