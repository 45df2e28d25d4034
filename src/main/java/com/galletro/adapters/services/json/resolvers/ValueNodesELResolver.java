/*
 * Resolves the step that follows a JSONObjectPair base, which carries a parent container and a
 * node type. The SEQUENCE type reads an element by numeric index from a WrappedArrayNode. Every
 * other type reads a named field from a WrappedObjectNode. A found value passes through coerceTo,
 * which returns it unchanged here, and the property is then marked resolved. Writes throw.
 */
package com.galletro.adapters.services.json.resolvers;

import com.galletro.adapters.services.json.JSONELConstants;
import com.galletro.adapters.services.json.JSONObjectPair;
import com.galletro.adapters.services.json.JsonResolverHelper;
import com.galletro.adapters.services.json.resolvers.exception.JSONELException;
import com.galletro.adapters.services.json.wrapper.WrappedArrayNode;
import com.galletro.adapters.services.json.wrapper.WrappedObjectNode;

import javax.el.ELContext;

import org.codehaus.jackson.node.ContainerNode;

public class ValueNodesELResolver extends AbstractJsonELResolver {
	
	public ValueNodesELResolver(boolean isNullConsideredResolved, JsonResolverHelper jsonResolverUtil) {
		super(isNullConsideredResolved, jsonResolverUtil);
	}

	@Override
	protected boolean isResolvable(ELContext context, Object base,
			Object property) {
		// Any string property is accepted. Whether it is valid for the parent is checked only in
		// getValue.
		if((base instanceof JSONObjectPair) && (property instanceof String)){
			return true;
		}
		return false;
	}

	@Override
	public Object getValue(ELContext context, Object base, Object property) {
		Object result = null;
		if(isResolvable(context, base, property)) {
			ContainerNode parentNode = ((JSONObjectPair)base).getParentNode();
			JSONELConstants.JSONNodeType nodeType = ((JSONObjectPair)base).getNodeType();
			if(nodeType == JSONELConstants.JSONNodeType.SEQUENCE) {
				if(!(parentNode instanceof WrappedArrayNode)){
					throw new JSONELException("Invalid usage of the expression of type " +
							"${json.array['<arr>'].sequence['<index>']} for the json text under" +
							" evaluation. The json Node is not an Array type node");
				}
				try {
					// The property must be a decimal integer. For example, "2" reads the third
					// element, while "two" throws a JSONELException.
					int index = Integer.parseInt((String)property);
					result = parentNode.get(index);
				}
				catch(NumberFormatException nfe) {
					throw new JSONELException("json.sequence['<index>']" +
							" expects an integer as index.");
				}   
			} else {
				// Non-sequence types need an object parent, and the error message names the type
				// in lower case, such as json.object['fieldName'].
				if(!(parentNode instanceof WrappedObjectNode)){
					throw new JSONELException(
							"Invalid usage of expression:: json." +
							nodeType.toString().toLowerCase() + 
							"['fieldName'] can operate " +
							"only on JSON object as a parent. The current parent is not JSON Object Node."
							);
				}
				result = parentNode.get((String) property);
			}
			// A missing field or element leaves the property unresolved, and this resolver does
			// not consult the null flag.
			if(result != null){
				result = coerceTo(result, nodeType);
				context.setPropertyResolved(true);
			}
		}	
		return result;
	}
	
	/**
	 * Returns the node as found, for whatever the node type.
	 */
	protected Object coerceTo(Object jsonNode, JSONELConstants.JSONNodeType nodeType){
		return jsonNode;
	}
	
	@Override
	public void setValue(ELContext context, Object base, Object property,
			Object value) {
		// Any resolvable write throws, so JSON cannot be changed through this resolver.
		if(isResolvable(context, base, property)){
			throw new UnsupportedOperationException("These resolvers do not handle the JSON manipulation as of now.");
		}		
	}
}
