/*
 * Resolves the property "list" on a Jackson container node to a collection view of that node. The
 * view is cached in the RuleContext taken from the ELContext, keyed by the node, so repeated
 * evaluations on the same node return the same view. Writes through this resolver throw.
 */
package com.galletro.adapters.services.json.resolvers;

import com.galletro.adapters.services.json.JsonResolverHelper;
import com.galletro.adapters.services.json.wrapper.ArrayNodeCollection;
import com.galletro.adapters.services.json.wrapper.ObjectNodeCollection;
import com.galletro.adapters.services.json.wrapper.WrappedArrayNode;
import com.galletro.adapters.services.json.wrapper.WrappedObjectNode;
import com.galletro.el.mapping.RuleContext;

import javax.el.ELContext;
import javax.el.ELException;

import org.codehaus.jackson.node.ContainerNode;

public class JsonNodeCollectionResolver extends AbstractJsonELResolver {
	
	public JsonNodeCollectionResolver(boolean isNullConsideredResolved, JsonResolverHelper jsonResolverUtil) {
		super(isNullConsideredResolved, jsonResolverUtil);
	}

	@Override
	protected boolean isResolvable(ELContext context, Object base,
			Object property) {
		// The property match ignores case, and any ContainerNode passes, but views are only built
		// for the wrapped node types.
		if((base instanceof ContainerNode) && (property instanceof String) && ((String)property).equalsIgnoreCase("list")){
			return true;
		}
		return false;
	}

	@Override
	public Object getValue(ELContext context, Object base, Object property) {
		Object result = null;
		if(isResolvable(context, base, property)){
			RuleContext ruleCtx = (RuleContext) context.getContext(RuleContext.class);
			// Without a RuleContext, null is returned and the property stays unresolved, whatever
			// the null flag is.
			if(ruleCtx != null){
				ContainerNode jsonNode = (ContainerNode) base;
				result = ruleCtx.getContextObject(jsonNode);
				if(result == null){
					// A WrappedObjectNode gets an ObjectNodeCollection and a WrappedArrayNode gets
					// an ArrayNodeCollection. Plain Jackson containers get no view.
					if(jsonNode instanceof WrappedObjectNode){
						result = new ObjectNodeCollection((WrappedObjectNode)jsonNode);
						ruleCtx.addContextObject(jsonNode, result);
					}
					else if(jsonNode instanceof WrappedArrayNode){
						result = new ArrayNodeCollection((WrappedArrayNode)jsonNode);
						ruleCtx.addContextObject(jsonNode, result);
					}
				}
				if(result != null){
					context.setPropertyResolved(true);
				}
				else {
					// When no view exists, an ELException is thrown unless null counts as
					// resolved; in that case null is returned without marking the property
					// resolved.
					if(!isNullConsideredResolved()){
						throw new ELException("Could not resolve list for Node ::"+jsonNode);
					}
				}
			}
		}		
		return result;
	}

	@Override
	public void setValue(ELContext context, Object base, Object property,
			Object value) {
		if(isResolvable(context, base, property)){
			throw new UnsupportedOperationException("These resolvers do not handle the JSON manipulation as of now.");
		}		
	}
}
