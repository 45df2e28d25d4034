/*
 * Resolves ${rest.context.httpservletresponse}: base "rest_context" with property
 * "httpservletresponse", matched ignoring case. The value comes from
 * RestResolverHelper.getRestContextParamsHttpServletResponse when the helper is of that type, and
 * otherwise from the helper's generic getValue with the thread's mapping context. When
 * isNullConsideredResolved is true, a null response is still marked resolved and no later resolver
 * runs. The expression is read-only.
 */
package com.galletro.adapters.services.rest.resolvers;

import com.galletro.adapters.rest.RestResolverHelper;
import com.galletro.adapters.services.resolver.helper.ResolverHelper;
import com.galletro.adapters.services.rest.RestElConstants;
import com.galletro.adapters.services.rest.RestElException;

import javax.el.ELContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestContextHttpServletResponse  extends BaseRestELResolver {
	private static final Log LOG = LogFactory.getLog(RestFormParamElResolver.class);

	/**
	 * A null response still counts as resolved by default.
	 */
	public RestContextHttpServletResponse(ResolverHelper resolverHelper) {
		this(true, resolverHelper);
	}

	public RestContextHttpServletResponse(boolean isNullConsideredResolved, ResolverHelper resolverHelper) {
 		super(isNullConsideredResolved, resolverHelper);
	}

	protected boolean isResolvable(ELContext context, Object base, Object property) {
		boolean isInstance = false;

		// Both the base and the property must be Strings; case is ignored in each comparison.
		if(base instanceof String && ((String)base).equalsIgnoreCase(RestElConstants.REST_CONTEXT) 
				&&	property instanceof String && ((String) property).equalsIgnoreCase(RestElConstants.HTTP_SERVLET_RESPONSE))
			isInstance = true;

		return isInstance;
	}

	@Override
	public Object getValue(ELContext context, Object base, Object property) {

		Object result = null;
		if (isResolvable(context, base, property)) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("getValue() called for property'" + property + "' on base '" + base + "'");
			}
			if (base.equals(RestElConstants.REST_CONTEXT) && RestElConstants.HTTP_SERVLET_RESPONSE.equalsIgnoreCase((String) property)) {
				
				// The helper's type decides between the dedicated response accessor and the
				// generic lookup by base and property.
				if (getResolverHelper() instanceof RestResolverHelper ){
					RestResolverHelper restResolverHelper = (RestResolverHelper)this.getResolverHelper();
					result = restResolverHelper.getRestContextParamsHttpServletResponse(getMappingContext());
				} else {
					result = this.getResolverHelper().getValue(getMappingContext(), base, property);
				}
				
				if (result != null) {
					context.setPropertyResolved(true);
				}
			}
			
			// The flag decides the null case: true keeps the null as the answer, while false lets
			// the chain keep looking.
			if (result == null && isNullConsideredResolved())
				context.setPropertyResolved(true);
		}
		return result;
		
	}

	/**
	 * The expression is read-only; using it as a target throws a RestElException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setValue(ELContext context, Object base, Object property, Object value) {

		// Only the matching expression is rejected; other targets fall through silently.
		if (isResolvable(context, base, property))
			throw new RestElException("Invalid usage of expression of type ${" + RestElConstants.REST + "." + RestElConstants.CONTEXT + "." + RestElConstants.HTTP_SERVLET_RESPONSE + "} as target expression");
	}
}
