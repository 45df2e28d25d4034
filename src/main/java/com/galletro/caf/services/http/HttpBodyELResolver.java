/*
 * Resolves the http.body expression. On a read it returns the body through the ResolverHelper if
 * one is set, or else from the out message of the Exchange held in the mapping context. On a write
 * it either delegates to the helper or updates a parameter in the ParameterMap, inserting one if
 * needed. Both directions first check the base/property pair with isResolvable and ignore any
 * other pair.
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

public class HttpBodyELResolver extends BaseHttpELResolver{
	
	public HttpBodyELResolver() {
		this((ResolverHelper)null);
	}
	
	public HttpBodyELResolver(boolean readOnly, boolean isNullConsideredResolved, ResolverHelper resolverHelper) {
		super(readOnly, isNullConsideredResolved, resolverHelper);
	}
	
	public HttpBodyELResolver(ResolverHelper resolverHelper) {
		this(false, true, resolverHelper);
	}

	/**
	 * This method should return true if the resolver is to resolve the base,property combo
	 */
	@Override
	protected boolean isResolvable(ELContext context, Object base, Object property) {
		// Matches only base "http" with property "body". The null checks come first because equals
		// is called on the arguments themselves.
		if (base != null && base.equals("http") && property != null && property.equals("body")) {
			return true;
		}
		return false;
	}

	/**
	 * Not used; resolution is decided by isResolvable(ELContext, Object, Object).
	 */
	@Override
	protected boolean isResolvable(Object base) {
		return false;
	}

	@Override
	public Object getValue(ELContext context, Object base, Object property) {
		if(LOG.isDebugEnabled()){
			// Converts base and property without dereferencing null, so debug logging works for
			// missing segments.
			String[] params = new String[]{(property == null ? null : property.toString()), (base == null ? null : base.toString())};
			LOG.debug(MessageFormatter.formatMessage(null, "MAP010", params, MappingConstants.MAP_MESSAGES));
		}
		
		Object result = null;
		Exchange exchange = null;
		
		// Fetched before the resolvable check, so the thread-local lookup runs even for
		// expressions this resolver ignores.
		MappingContext mappingContext = this.getMappingContext();
		
		if (isResolvable(context, base, property)) {
			ResolverHelper resolverHelper = this.getResolverHelper();
			if(resolverHelper != null){
				// The helper receives the raw pair ("http", "body") and decides where the value
				// comes from.
				result = resolverHelper.getValue(mappingContext, base, property);
			} else {
				// Without a helper the mapping context must hold an Exchange. If getObject yields
				// null, the next line throws a NullPointerException.
				exchange = (Exchange)mappingContext.getObject(Exchange.class);
				// The value comes from the out message, not the in message.
				result = exchange.getOut().getBody();
			}
			
			// Example: with isNullConsideredResolved false and a null body, neither branch marks
			// the property resolved, so later resolvers are still tried while this call returns
			// null.
			if (result != null) {
				context.setPropertyResolved(true);
			}
			if (result == null && this.isNullConsideredResolved()) {
				context.setPropertyResolved(true);
			}
		}
		return result;
	}

	/**
	 * Can set parameters on the ParameterMap
	 */
	@Override
	public void setValue(ELContext context, Object base, Object property, Object value) {
		if(LOG.isDebugEnabled()){
			String[] params = new String[]{(property == null ? null : property.toString()), (base == null ? null : base.toString()), (value == null ? null : value.toString())};
			LOG.debug(MessageFormatter.formatMessage(null, "MAP012", params, MappingConstants.MAP_MESSAGES));
		}
		
		// Other expressions return without being marked resolved, leaving them to other resolvers.
		if(!this.isResolvable(context, base, property)){
			return;
		}
		
		MappingContext mapContext = this.getMappingContext();
		ParameterMap paramMap = null;
		Parameter param = null;
		
		ResolverHelper resolverHelper = this.getResolverHelper();
		if(resolverHelper != null){
			resolverHelper.setValue(mapContext, base, property, value);
			context.setPropertyResolved(true);

		} else {
			// The ParameterMap must be present in the mapping context when no helper is set.
			paramMap = (ParameterMap)mapContext.getObject(ParameterMap.class);
			
			// The parameter is named after the property, which isResolvable has already limited to
			// "body".
			String name = (String)property;
			
			// Update-or-insert: an existing parameter keeps its place and only its value changes,
			// so repeated writes do not add a second "body" entry.
			param = paramMap.getParameter(name);
			if(param == null){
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

}
