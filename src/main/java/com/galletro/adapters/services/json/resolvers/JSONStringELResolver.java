/*
 * Resolves EL steps that read or write a JSON string field, using the marker strings "json_string"
 * and "json_inner_string" as the base of the next step. The step ("json", "string") yields
 * "json_string", and a "string" step over an object or array last node yields "json_inner_string".
 * The following step takes a marker as base and the field name as property. Reads look the field
 * up in the root tree for "json_string" or in the ELContext's last node for "json_inner_string".
 * Writes go into the node kept under "json_write_node" in the JSONResolverContext, which the first
 * write creates.
 */
package com.galletro.adapters.services.json.resolvers;

import com.galletro.adapters.services.json.ContainerNodeType;
import com.galletro.adapters.services.json.JSONResolverContext;
import com.galletro.adapters.services.json.JsonLastNodeInfo;
import com.galletro.adapters.services.json.JsonLastSequenceIndex;
import com.galletro.adapters.services.json.JsonResolverHelper;
import com.galletro.adapters.services.json.resolvers.exception.JSONELException;
import com.galletro.adapters.services.json.wrapper.WrappedArrayNode;
import com.galletro.adapters.services.json.wrapper.WrappedNullNode;
import com.galletro.el.mapping.MappingContext;

import java.util.Properties;

import javax.el.ELContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.NullNode;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.TextNode;

public class JSONStringELResolver extends BaseJSONELResolver {
	
	private static final Log LOG = LogFactory.getLog(JSONStringELResolver.class);

	public JSONStringELResolver(boolean isNullConsideredResolved , JsonResolverHelper jsonResolverUtil){
		super(isNullConsideredResolved , jsonResolverUtil );
	}
	
	/**
	 * Accepts three shapes: "json" with "string", both case-insensitive; any other string base
	 * with "string" when the last node is an ObjectNode or ArrayNode; and an exact marker base
	 * with any string property. For example, base "JSON" with property "String" returns true.
	 */
	@Override
	protected boolean isResolvable(ELContext context, Object base,
			Object property) {

		if(base instanceof String && ((String)base).equalsIgnoreCase("json") &&
				property instanceof String && 	((String) property).equalsIgnoreCase("string")){
			return true;
		}
		else if((base instanceof String && !((String)base).equalsIgnoreCase("json")) && 
				( getLastJsonNodeFromELContext(context) instanceof ObjectNode ||
				  getLastJsonNodeFromELContext(context) instanceof WrappedArrayNode ||
				  getLastJsonNodeFromELContext(context) instanceof ArrayNode ) &&
				property instanceof String && ((String) property).equalsIgnoreCase("string")){
			return true;
		}
		else if(base instanceof String && ("json_string".equals(base) || 
                                                   "json_inner_string".equals(base)) && 
                property instanceof String) {
        return true;	    
	    }
		return false;
	}

	
	@Override
	public Object getValue(ELContext context, Object base, Object property) {
		Object result = null;
		if(isResolvable(context, base, property)) {
			if(LOG.isDebugEnabled()) {
				LOG.debug("getValue() called for property'" + property + "' on base '" + base + "'");
			}
			MappingContext mappingContext = getMappingContext();
			JSONResolverContext jsonResolverContext = getJSONResolverContext();
			JsonNode lastNode = getLastJsonNodeFromELContext(context);
			// The tree model is built on the first resolvable get if it is absent, even when the
			// call only returns a marker.
			JsonNode rootNode = checkIfTreeModelExistsElseBuild(jsonResolverContext, mappingContext);
			if(base.equals("json") && "string".equalsIgnoreCase((String) property)) {
				result = "json_string";
			    context.setPropertyResolved(true);
			}
			else if(!(((lastNode instanceof ObjectNode) || (lastNode instanceof WrappedArrayNode) || (lastNode instanceof ArrayNode))
					 && "string".equalsIgnoreCase((String) property))){
			    // This branch is the step after a marker, where the property is the field name.
			    // For example, ${json.string['s']} first gives "json_string", then root.get("s").
			    if( (base instanceof String) && (
			        (((String)base).equals("json_string")) 
			         || (((String)base).equals("json_inner_string")))) {
			        JsonNode nodeToLookup = null;
			        // "json_string" reads from the root of the parsed tree, while
			        // "json_inner_string" reads from the node that the previous steps left in the
			        // ELContext.
			        if(("json_string".equals(base))) {
			            nodeToLookup = rootNode;
			        }
			        else {
			            if(lastNode != null) {
			                nodeToLookup = lastNode;
			            }   
			        }
			        // A missing field gives null here, so the result stays null.
			        JsonNode propertyNode = nodeToLookup.get(property.toString());
			        // A JSON null value resolves to a Java null, not to the text "null".
			        if((propertyNode instanceof NullNode) || (propertyNode instanceof WrappedNullNode)) {
		                result = null;
		            }
			        else {
			            if(propertyNode instanceof TextNode) {
			                // The last-node entry is cleared only when a text value is read.
			                context.putContext(JsonLastNodeInfo.class, null);
			                TextNode textNode = (TextNode)propertyNode;
			                result = textNode.getTextValue();
                        }
			            else {
                            if(propertyNode != null) {
                                if(LOG.isWarnEnabled()) {
                                    LOG.warn("During source JSON expression resolution of type " +
                                          "${json.object...object['o'].string['s']} the value for "+
                                          "the string field 's' should be a valid JSON String type. " +
                                          "It was expected to be a TextNode but it is of type " +
                                          propertyNode.getClass());}
                                // Values that are not text are still returned as text after a
                                // warning, so a number node 42 yields "42".
                                result = propertyNode.getValueAsText();}
                        }
                    }
                    // A null result is only marked resolved by the isNullConsideredResolved check
                    // further down.
                    if(result != null) {
                        //we do this special processing here, so no adding of last seq info
                        //is required in JsonLastNodeContext
                        context.setPropertyResolved(true);
                    }
                }
            }
			else {
				// The property is "string" and the last node is an object or array, so the marker
				// for an inner lookup is returned.
				result = "json_inner_string";
				context.setPropertyResolved(true);
			}
			// When the flag is off, a null result leaves the property unresolved, so other
			// resolvers in the chain can still try it.
			if(result == null && isNullConsideredResolved()) {
				context.setPropertyResolved(true);
			}
		}
		return result;
	}
	
	@Override
	public void setValue(ELContext context, Object base, Object property,
			Object value) {
		if(isResolvable(context, base, property)){	
			if(LOG.isDebugEnabled()) {
				LOG.debug("setValue() called for property'" + property + "' on base '" + base + "' with value '" + value + "'");
			}
			JSONResolverContext jsonResolverContext = getJSONResolverContext();
			// Only marker bases write; the steps that produce a marker write nothing.
			if((base.equals("json_string") 
					|| (base.equals("json_inner_string")))  
			  &&
				property instanceof String)
			{
				// The write node is shared across setValue calls through the resolver context, so
				// successive writes build one tree.
				JsonNode writeNode = (JsonNode) jsonResolverContext.getObject("json_write_node");
				String valueString = coerceToString(value);
				// The first write creates the root, whichever marker is the base. It is an
				// ObjectNode unless the mapping Properties has a ContainerNodeType other than
				// OBJECTNODE's name. In that case a WrappedArrayNode is used, and the value is
				// appended as an element without its property name. For example, with no
				// Properties, setting s to "x" gives {"s":"x"}.
				if(writeNode == null) {
					String containerNodeType = null;
					Properties props = (Properties) getMappingContext().getObject(Properties.class);
					if(props != null) {
						containerNodeType = props.getProperty("ContainerNodeType");
					}
					ObjectNode objectNode= null;
					WrappedArrayNode arrayNode = null;
					if(containerNodeType != null) {
						if(containerNodeType.equals(ContainerNodeType.OBJECTNODE.name())) {
							objectNode = getJsonNodeFactory().objectNode();
						}
						else {
							arrayNode = new WrappedArrayNode(getJsonNodeFactory());
						}
					}
					else {
						objectNode = getJsonNodeFactory().objectNode();
					}
					if(objectNode != null) {
						objectNode.put(property.toString(), valueString);
						jsonResolverContext.setObject("json_write_node", objectNode);
					} else if (arrayNode != null){
						arrayNode.add(valueString);
						jsonResolverContext.setObject("json_write_node", arrayNode);
					}
				}
				else {
					JsonNode nodeToWriteTo = null;
					// "json_string" writes to the root write node, and "json_inner_string" writes
					// to the last node reached by the expression.
					if(base.equals("json_string")) {
						nodeToWriteTo = writeNode;
					}
					else {
						nodeToWriteTo = getLastJsonNodeFromELContext(context);
					}
					//An exception to the rule, a string can be written to both an objectNode and an arrayNode
					if(!nodeToWriteTo.isContainerNode()){
						throw new JSONELException("Invalid usage of target JSON Expressions for setting a '" + 
								"String" + "' value . Cannot write " +
								"String" + " field to Non Container node i.e. " +
								"either a json object or a json array. Expected type was " +
								"'" + "ObjectNode" +"' or '" + "ArrayNode" +"'" +
								" but was " + nodeToWriteTo.getClass().getName()
							);
					}
					// A put on an object replaces any existing value under the same field name.
					if(nodeToWriteTo.isObject()) {
						((ObjectNode)nodeToWriteTo).put(property.toString(), valueString);
					} else {
						// For arrays, a JsonLastSequenceIndex in the ELContext selects the element
						// to write into. Without one, a new object is appended.
						JsonLastSequenceIndex jsonLastSequenceIndex = (JsonLastSequenceIndex) context.getContext(JsonLastSequenceIndex.class); 
						if(jsonLastSequenceIndex != null){
							//if last written node is ArrayNode, at present this can only be a wrapped 
							//array node !
							//The last sequence index requires special processing..
							//there are two possibilities, either the index is pre-existing, or 
							//the index is one more than the array size in which case a new node has to be inserted.
							int lastIndex = jsonLastSequenceIndex.getLastIndex();
							final WrappedArrayNode arrayNodeFromWriteNode = (WrappedArrayNode)nodeToWriteTo;
							JsonNode lastIndexNode = arrayNodeFromWriteNode.get(lastIndex);
							// A null slot at the index is replaced by a new object that holds only
							// this field.
							if((lastIndexNode instanceof NullNode) || (lastIndexNode instanceof WrappedNullNode)){
								 ObjectNode objNodeToInsert = arrayNodeFromWriteNode.objectNode();
		                         objNodeToInsert.put(property.toString(), valueString);
		                         arrayNodeFromWriteNode.set(lastIndex, objNodeToInsert);
							}
							else {							
								if(lastIndexNode != null){
									// An existing object at the index gains or overwrites the
									// field. Any other non-null value is replaced by a new object.
									if((lastIndexNode instanceof ObjectNode)){
										((ObjectNode)lastIndexNode).put(property.toString(), valueString);
									} else{
										ObjectNode objNodeToInsert = arrayNodeFromWriteNode.objectNode();
		                                objNodeToInsert.put(property.toString(), valueString);
		                                arrayNodeFromWriteNode.set(lastIndex, objNodeToInsert);
									}
								}
							}
						} else {
							//no last sequence index: append a new object to the array
							ObjectNode objNode = ((WrappedArrayNode)nodeToWriteTo).addCAFObject(); 
							// addCAFObject appends an empty object to the array, and the field is
							// set on it.
							objNode.put(property.toString(), valueString);
						}
					}	
				}
				// Every write through a marker clears the last-node entry and marks the property
				// resolved.
				context.putContext(JsonLastNodeInfo.class, null);
				context.setPropertyResolved(true);
			}
		}
	}
}
