/*
 * Reads and writes int values in a Jackson JSON tree through EL steps. A step named 'integervalue'
 * under the base "json" or under a container node yields the marker "json_integervalue" or
 * "json_inner_intvalue", and the next step uses that marker as its base to read or write the named
 * field. Reads take the field from the root tree or from the last container node kept in the
 * ELContext. Writes accumulate into a node stored under "json_write_node" in the JSON resolver
 * context, created on the first write.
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
import javax.el.ELException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.NullNode;
import org.codehaus.jackson.node.NumericNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Simple Int Value resolver. Resolves properties of the form
 *  
 * json.integervalue.'someRegularPropertyName'
 * <p>
 * json.object.element.integervalue.'someProperty'.element.integervalue.'someProperty'.1.element.string
 */
public class JSONIntegerELResolver extends BaseJSONELResolver {
    private static final Log    LOG       = LogFactory.getLog(JSONIntegerELResolver.class);
    
    /**
     * nullConsideredAsResolved controls whether a null read still ends resolution for the step in
     * the EL chain.
     */
    public JSONIntegerELResolver(final boolean nullConsideredAsResolved, final JsonResolverHelper jsonResolverUtil) {
        super(nullConsideredAsResolved, jsonResolverUtil);
    }
    
       
    /**
     * Acts as a guard for both getValue and setValue.
     */
    @Override
    protected boolean isResolvable(final ELContext context, final Object base, final Object property) {
        boolean resolved = false;
        if (base instanceof String && ((String) base).equalsIgnoreCase("json") && property instanceof String
                && ((String) property).equalsIgnoreCase("integervalue")) {
            // Step 'integervalue' directly under the string base "json", matched in any case.
            resolved = true;
        } else if (base instanceof String && !(((String) base).equalsIgnoreCase("json")) 
                && (getLastJsonNodeFromELContext(context) instanceof ObjectNode || getLastJsonNodeFromELContext(context) instanceof WrappedArrayNode
                		|| getLastJsonNodeFromELContext(context) instanceof ArrayNode)
                && property instanceof String && ((String) property).equalsIgnoreCase("integervalue")) {
            // Step 'integervalue' under another string base, accepted only while the last JSON
            // node in the ELContext is an object or array.
            resolved = true;
        } else if (base instanceof String && ("json_integervalue".equals(base) || "json_inner_intvalue".equals(base)) && property instanceof String) {
            // Second step on a marker; the marker must match exactly and the property is the field
            // name to read or write.
            resolved = true;
        }
        return resolved;
    }
    
    /**
     * Two calls per read, e.g. json.integervalue.count: the first returns "json_integervalue", the
     * second reads root field count as an Integer, or null.
     */
    @Override
    public Object getValue(final ELContext context, final Object base, final Object property) {
        Object result = null;
        if (isResolvable(context, base, property)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("getValue() called for property'" + property + "' on base '" + base + "'");
            }
            
            final MappingContext mappingContext = getMappingContext();
            final JSONResolverContext jsonResolverContext = getJSONResolverContext();
            // Captured before this call can clear JsonLastNodeInfo; the root tree is fetched or
            // built on every accepted call, even one that only returns a marker.
            final JsonNode lastNode = getLastJsonNodeFromELContext(context);
            
            // Now must get the main model from context
            final JsonNode rootNode = checkIfTreeModelExistsElseBuild(jsonResolverContext, mappingContext);
            
            if (base.equals("json") && "integervalue".equalsIgnoreCase((String) property)) {
                // The marker string becomes the base of the following step.
                result = "json_integervalue";
                context.setPropertyResolved(true);
            } else if ((lastNode instanceof ObjectNode || lastNode instanceof WrappedArrayNode
            		|| lastNode instanceof ArrayNode)
            		&& "integervalue".equalsIgnoreCase((String) property)) {
                // Marker whose next step reads from the node saved in the ELContext, not from the
                // root.
                result = "json_inner_intvalue";
                context.setPropertyResolved(true);
            } else if (base instanceof String && ("json_integervalue".equals(base) || "json_inner_intvalue".equals(base))) {
            	JsonNode nodeToLookup = null;
                // Get the ObjectNode property
            	if("json_integervalue".equals(base)) {
            		nodeToLookup = rootNode;
            	} else {
            		// this is a fall back. This may result in  error . But we can't log here
            		// as the OBJECT,ARRAY Info would be consumed as the context is different.
            		if(lastNode != null) {
            			nodeToLookup = lastNode;
            		}
            	}
                // An absent field gives null from Jackson, so result stays null, as it does for a
                // JSON null.
                final JsonNode propertyNode = nodeToLookup.get(property.toString());
                if (propertyNode instanceof NullNode || propertyNode instanceof WrappedNullNode) {
                    result = null;
                } else if (propertyNode instanceof NumericNode) {
                	// reset so the context wouldn't be used for value
                	context.putContext(JsonLastNodeInfo.class, null);
                    final NumericNode intNode = (NumericNode) propertyNode;
                    // Jackson narrows a floating value to int, so 3.7 reads as 3; the last-node
                    // info is cleared first so this container is not reused.
                    result = intNode.getValueAsInt();
                } else if (propertyNode != null) {
                    if (LOG.isWarnEnabled()) { 
                    	LOG.warn("During source JSON expression resolution of type ${json.object...object['o'].integervalue['i']} "
                    			+ "the value for the integer field 'i' should be a valid JSON Integer type. It was expected to be a "
                            + "NumericNode but it is of type "
                            + propertyNode.getClass() + "." + "Conversion to integer may result in loss of value.");
                    }
                    // Non-numeric nodes are handed to the inherited coerceTo after the warning
                    // about possible loss of value.
                    result = coerceTo(propertyNode, Integer.class);
                }
                if (result != null) {
                    context.setPropertyResolved(true);
                }
                
            }
            // With nullConsideredAsResolved set, a null result also ends the chain for this step.
            if (result == null && isNullConsideredResolved()) {
                context.setPropertyResolved(true);
            }
        }
        return result;
    }
    
    @Override
    protected Object processValueInException(final ELException e) {
    	if(LOG.isWarnEnabled())
    		LOG.warn("Returning default value as coercing failed ", e);
        // Fallback of 0 returned when coercion fails, as the log line states.
        return Integer.valueOf(0);
    }

    /**
     * Writes only when the base is one of the two markers, that is, on the final step of a target
     * expression.
     */
    @Override
    public void setValue(final ELContext context, final Object base, final Object property, final Object value)  {
        if (isResolvable(context, base, property)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("setValue() called for property'" + property + "' on base '" + base + "' with value '" + value
                        + "'");
            }
            
            final JSONResolverContext jsonResolverContext = getJSONResolverContext();
            /**
             * The Base will be json_integervalue or json_inner_intvalue
             */
            if ((base.equals("json_integervalue") || base.equals("json_inner_intvalue")) && property instanceof String) {
                
                // Shared across setValue calls through the JSON resolver context, so each
                // assignment adds to the same output tree.
                JsonNode writeNode = (JsonNode) jsonResolverContext.getObject("json_write_node");
                
                // First write: ContainerNodeType from the mapping Properties picks the container;
                // OBJECTNODE or no setting gives an ObjectNode, any other value a
                // WrappedArrayNode.
                if (writeNode == null) { // We know we are starting at the value below the root
                	String containerNodeType = null;
                	// the CNT must be pre-set by now
                	   Properties props = (Properties) getMappingContext().getObject(Properties.class);
                    
                    if (props != null) {
                        containerNodeType = props.getProperty("ContainerNodeType");
                    }
                    ObjectNode objectNode = null;
                    WrappedArrayNode arrayNode = null;
                    if (containerNodeType != null) {
                    	if (containerNodeType.equals(ContainerNodeType.OBJECTNODE.name())) {
                    		objectNode = getJsonNodeFactory().objectNode();
                        } else {
                        	arrayNode = new WrappedArrayNode(getJsonNodeFactory());
                        } 
                    } else {
                    	objectNode = getJsonNodeFactory().objectNode();
                    }
                    if (objectNode != null) {
                        addToNode(objectNode, property.toString(), value);
                        jsonResolverContext.setObject("json_write_node", objectNode);
                    } else if (arrayNode != null) {
                    	// For an array container the property name is ignored and the value is
                    	// appended.
                    	addToNode(arrayNode, value);
                        jsonResolverContext.setObject("json_write_node", arrayNode);
                    }
                } else {
                	JsonNode nodeToWriteTo = null;
                	// The root marker writes into the stored write node, the inner marker into the
                	// ELContext's last node.
                	if(base.equals("json_integervalue")) {
                		nodeToWriteTo = writeNode;
                	} else {
                		nodeToWriteTo = getLastJsonNodeFromELContext(context);
                	}
                	// Guards the writes below, which need an object or array.
                	if (!nodeToWriteTo.isContainerNode()) {
                		// this is a validation as we should be writing to a containerNode
                        throw new JSONELException("Invalid usage of target JSON Expressions for setting a 'Integer' " +
                				"value . Cannot write Integer to Non Container node i.e. either a json object or a json array. "
                				+ "Expected type was 'ObjectNode' or 'ArrayNode' but was " + nodeToWriteTo.getClass().getName());
                	}
                    // Object target: the field is set, replacing a field of the same name.
                    if (nodeToWriteTo.isObject()) {
                    	addToNode((ObjectNode)nodeToWriteTo, property.toString(), value);
                    } else {
                    	// getLast SequenceIndex
                    	JsonLastSequenceIndex jsonLastSequenceIndex = (JsonLastSequenceIndex) context.getContext(JsonLastSequenceIndex.class);
                    	// With a known sequence index, e.g. index 0 of [null], writing count 7
                    	// turns that element into {"count": 7}.
                    	if(jsonLastSequenceIndex != null) {
                    		int lastIndex = jsonLastSequenceIndex.getLastIndex();
                    		WrappedArrayNode arrayNodeFromWriteNode = (WrappedArrayNode)nodeToWriteTo;
                    		// Past the end of the array Jackson's get returns null, and then
                    		// neither branch below writes.
                    		JsonNode lastIndexNode = arrayNodeFromWriteNode.get(lastIndex);
                    		if (lastIndexNode instanceof NullNode || lastIndexNode instanceof WrappedNullNode) {
                    			ObjectNode objNodeToInsert = arrayNodeFromWriteNode.objectNode();
                    			addToNode(objNodeToInsert, property.toString(), value);
                    			arrayNodeFromWriteNode.set(lastIndex, objNodeToInsert);
                    		} else if (lastIndexNode != null) {
                    			// A non-object element is replaced by a new object holding only
                    			// this field.
                    			if(!(lastIndexNode instanceof ObjectNode)) {
                    				// We try our best to accomodate.
                    				ObjectNode objNodeToInsert = arrayNodeFromWriteNode.objectNode();
                        			addToNode(objNodeToInsert, property.toString(), value);
                        			arrayNodeFromWriteNode.set(lastIndex, objNodeToInsert);
                    			} else {
                    				// An existing object element gains or overwrites the field.
                    				addToNode((ObjectNode)lastIndexNode, property.toString(), value);
                    			}
                    		}
                    	} else {
                    		/**
                    		 * No sequence index known: add a new object to the array and write into it.
                    		 */
                    		ObjectNode objNode = ((WrappedArrayNode)nodeToWriteTo).addCAFObject();
                    		addToNode(objNode, property.toString(), value);
                    	}
                    } 
                }
                // Reset CONTEXT here so further EL resolution starts fresh
                context.putContext(JsonLastNodeInfo.class, null);
                context.setPropertyResolved(true);

            }
        }
        
    }
    /**
     * Null writes a JSON null field; otherwise the value is converted by the inherited
     * coerceToInteger and stored as an int.
     */
    protected void addToNode(final ObjectNode node, final String name, final Object value) {
        if (value == null) {
        	node.putNull(name);
        } else {
        	Integer valueInt = coerceToInteger(value);
        	node.put(name, valueInt.intValue());        	
        }
    }

    /**
     * Appends a null or the coerced int as the array's last element.
     */
    protected void addToNode(final WrappedArrayNode node, final Object value) {
    	if (value == null) {
        	node.addNull();
        } else {
        	Integer valueInt = coerceToInteger(value);
        	node.add(valueInt.intValue());
        }
    }
    
}
