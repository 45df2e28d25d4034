/*
 * Resolves the first two segments of a ${rest.context...} expression into fixed marker strings. A
 * null base with "rest" gives "rest", and base "rest" with "context" gives "rest_context". These
 * strings then act as the base for the subclass resolvers. The helper and the null-handling flag
 * are stored here for subclasses, and the context accessors read per-thread state, so they return
 * what was set on the calling thread. Assignments are ignored.
 */
package com.galletro.adapters.services.rest.resolvers;

import com.galletro.adapters.services.resolver.helper.ResolverHelper;
import com.galletro.el.expression.BaseELResolver;
import com.galletro.el.mapping.MappingContext;
import com.galletro.el.mapping.RuleContext;
import com.galletro.el.mapping.context.ThreadLocalContexts;

import javax.el.ELContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseRestELResolver extends BaseELResolver {
	private static final Log LOG = LogFactory.getLog(BaseRestELResolver.class);

	/**
	 * Defaults to true, and the one-argument constructor keeps that default. Subclasses read it to
	 * decide whether a null result still counts as resolved.
	 */
	private boolean isNullConsideredResolved = true;

	private ResolverHelper resolverHelper = null;

	
	/**
	 * @return the resolverHelper
	 */
	public ResolverHelper getResolverHelper() {
		return resolverHelper;
	}
	
	/**
	 * @return the isNullConsideredResolved
	 */
	public boolean isNullConsideredResolved() {
		return isNullConsideredResolved;
	}

	public BaseRestELResolver(ResolverHelper resolverHelper) {
		super();
		this.resolverHelper = resolverHelper;
	}

	public BaseRestELResolver(boolean isNullConsideredResolved, ResolverHelper resolverHelper) {
 		this.isNullConsideredResolved = isNullConsideredResolved;
 		this.resolverHelper = resolverHelper;
	}

	/**
	 * Looks up the rule context stored for the current thread under the key "RULE_CONTEXT".
	 */
	public RuleContext getRuleContext() {
	    return (RuleContext) ThreadLocalContexts
		    .getThreadLocalContext("RULE_CONTEXT", RuleContext.class);
	}

	/**
	 * Subclasses pass this per-thread mapping context to the resolver helper.
	 */
	public MappingContext getMappingContext() {
		return (MappingContext) ThreadLocalContexts.getThreadLocalContext(
				"MAPPING_CONTEXT", MappingContext.class);
	}

	/*
	 * A base alone is never considered resolvable
	 */
	protected boolean isResolvable(Object base) {

		return false;
	}


	/*
	 * Tell if the expression with context, base and property considered to be resolvable
	 */
	protected boolean isResolvable(ELContext context, Object base, Object property) {
		// Names are compared ignoring case, so a null base with "REST" matches, and so does base
		// "rest" with "Context".
		boolean isInstance = false;

		if(base==null && property instanceof String && ((String) property).equalsIgnoreCase("rest"))
			isInstance = true;
		else if (base instanceof String && ((String)base).equalsIgnoreCase("rest") 
				&&	property instanceof String && ((String) property).equalsIgnoreCase("context"))
			isInstance = true;
		return isInstance;
	}

	/**
	 * Resolves ${rest} to "rest" and ${rest.context} to "rest_context".
	 */
	@Override
	public Object getValue(ELContext context, Object base, Object property) {

		Object result = null;
		if (isResolvable(context, base, property)) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("getValue() called for property'" + property + "' on base '" + base + "'");
			}
			// The result is a plain marker string, not a context object. For
			// ${rest.context.application}, evaluation goes from null to "rest", then to
			// "rest_context", and a subclass resolves "application".
			if (base == null && ((String) property).equalsIgnoreCase("rest"))
				result = "rest";
			else if (base.equals("rest") && ((String) property).equalsIgnoreCase("context"))
				result = "rest_context";

			// Only a non-null result marks the property resolved. The null flag is not consulted
			// here, so unmatched input leaves the rest of the resolver chain free to try.
			if (result != null) {
				context.setPropertyResolved(true);
			}
		}
		return result;
		
	}

	/**
	 * Assignments are ignored.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setValue(ELContext context, Object base, Object property, Object value) {
	}
}
