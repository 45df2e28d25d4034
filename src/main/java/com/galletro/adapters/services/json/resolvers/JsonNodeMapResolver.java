/*
 * Resolves the property "map" on a WrappedObjectNode to a Map view of its fields, keyed by field
 * name. The view is cached in the RuleContext under a two-element list key, so repeated lookups on
 * the same node share one view. Writes through the resolver throw.
 */
package com.galletro.adapters.services.json.resolvers;

import com.galletro.adapters.services.json.JsonResolverHelper;
import com.galletro.adapters.services.json.wrapper.WrappedObjectNode;
import com.galletro.el.mapping.RuleContext;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.el.ELContext;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ContainerNode;

public class JsonNodeMapResolver extends AbstractJsonELResolver {

	public JsonNodeMapResolver(boolean isNullConsideredResolved, JsonResolverHelper jsonResolverUtil) {
		super(isNullConsideredResolved, jsonResolverUtil);
	}

	@Override
	protected boolean isResolvable(ELContext context, Object base,
			Object property) {
		if((base instanceof WrappedObjectNode) && (property instanceof String) && ((String)property).equalsIgnoreCase("map")){
			return true;
		}
		return false;
	}

	@Override
	public Object getValue(ELContext context, Object base, Object property) {
		Object result = null;
		if(isResolvable(context, base, property)){
			RuleContext ruleCtx = (RuleContext) context.getContext(RuleContext.class);
			// Without a RuleContext, null is returned and the property stays unresolved.
			if(ruleCtx != null){
				WrappedObjectNode jsonNode = (WrappedObjectNode) base;
				// the node itself is the key of its list (JsonNodeCollectionResolver)
				List<Object> key = Arrays.<Object>asList(jsonNode, "map");
				// The lookup works because List equality compares elements, and pairing the node
				// with "map" keeps this key apart from the node-only key used for lists.
				result = ruleCtx.getContextObject(key);
				if(result == null){
					result = new WrappedObjectNodeAsMap(jsonNode);
					ruleCtx.addContextObject(key, result);
				}
				context.setPropertyResolved(true);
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
	
	/**
	 * Only entrySet is implemented, so AbstractMap's get and containsKey walk the node's fields
	 * one by one, and put throws UnsupportedOperationException.
	 */
	class WrappedObjectNodeAsMap  extends AbstractMap<String, JsonNode> {

		private WrappedObjectNode delegateNode;
		
		private EntrySet entrySet;
		
		public WrappedObjectNodeAsMap (WrappedObjectNode node){
			setDelegateNode(node);
		}

		public ContainerNode getDelegateNode() {
			return delegateNode;
		}

		/**
		 * A node that is not a WrappedObjectNode is ignored, which keeps the previous delegate and
		 * entry set.
		 */
		public void setDelegateNode(ContainerNode delegateNode) {
			if(delegateNode instanceof WrappedObjectNode){
				this.delegateNode = (WrappedObjectNode) delegateNode;
				entrySet = new EntrySet(this.delegateNode);
			}
		}

		@Override
		public Set<Map.Entry<String,JsonNode>> entrySet() {
			return entrySet;
		}

		/**
		 * The entry set is backed directly by the node, so iteration and size reflect the node's
		 * current fields rather than a copy.
		 */
		class EntrySet extends AbstractSet<Map.Entry<String, JsonNode>> {
		
			private WrappedObjectNode delegateNode;
			
			EntrySet(WrappedObjectNode delegateNode){
				this.delegateNode = delegateNode;
			}
			
			@Override
			public Iterator<Map.Entry<String, JsonNode>> iterator() {
				// The iterator comes straight from the node's field iterator.
				return delegateNode.getFields();
			}

			@Override
			public int size() {
				return delegateNode.size();
			}
		}
	}
}
