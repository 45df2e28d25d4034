/*
 * Supplies the shared base for the HTTP expression resolvers. It holds whether a null lookup still
 * counts as resolved, and an optional ResolverHelper. It also exposes the rule and mapping
 * contexts stored for the current thread. Subclasses override isResolvable, getValue and setValue,
 * because the defaults here resolve nothing, return null and ignore writes.
 */
package com.galletro.caf.services.http;

import com.galletro.adapters.services.resolver.helper.ResolverHelper;
import com.galletro.caf.service.expression.el.CafELResolver;
import com.galletro.el.mapping.MappingContext;
import com.galletro.el.mapping.RuleContext;
import com.galletro.el.mapping.context.ThreadLocalContexts;

import javax.el.ELContext;

public class BaseHttpELResolver extends CafELResolver {

	/**
	 * When true, subclasses mark the property resolved even when the looked-up value is null, so
	 * the EL resolver chain stops at this resolver.
	 */
	private boolean isNullConsideredResolved = true;
	/**
	 * When null, subclasses fall back to reading the Exchange or ParameterMap from the mapping
	 * context.
	 */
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

	public BaseHttpELResolver(boolean readOnly, boolean isNullConsideredResolved, ResolverHelper resolverHelper) {
		super(readOnly);
		this.isNullConsideredResolved = isNullConsideredResolved;
		this.resolverHelper = resolverHelper;
	}

	public BaseHttpELResolver(ResolverHelper resolverHelper) {
		// Defaults to writable, with null counting as resolved.
		this(false, true, resolverHelper);
	}

	public RuleContext getRuleContext() {
		// Read per thread, so the result depends on what the calling thread stored under this key.
		// Nothing is set here.
		return (RuleContext) ThreadLocalContexts.getThreadLocalContext("RULE_CONTEXT", RuleContext.class);
	}

	public MappingContext getMappingContext() {
		return (MappingContext) ThreadLocalContexts.getThreadLocalContext("MAPPING_CONTEXT", MappingContext.class);
	}

	protected boolean isResolvable(ELContext context, Object base, Object property) {
		return false;
	}

	protected boolean isResolvable(Object base) {
		return false;
	}

	@Override
	public Object getValue(ELContext context, Object base, Object property) {
		return null;
	}

	@Override
	public void setValue(ELContext context, Object base, Object property, Object value) {
	}

}
