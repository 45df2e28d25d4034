/*
 * Resolves EL expressions that read or write JSON decimal fields in Jackson trees, in two steps.
 * First, the property "boolean" is read on base "json", or on another string base while the
 * ELContext's last JSON node is an object or array, and this yields a marker string. Second, a
 * property read on that marker names the field. getValue reads the field from the root tree or
 * from the last node and returns a Boolean or null. setValue creates or reuses the container
 * stored under "json_write_node" in the resolver context. It writes the coerced value there, into
 * the last node, or into an array element picked by JsonLastSequenceIndex.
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
import org.codehaus.jackson.node.BooleanNode;
import org.codehaus.jackson.node.NullNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Maintains the logic related to resolution of the JSON Boolean type
 */

public class JSONBooleanELResolver extends BaseJSONELResolver {

    private static final Log LOG = LogFactory.getLog(JSONBooleanELResolver.class);

    /**
     * The flag is consulted at the end of getValue: when true, a null result still marks the
     * property resolved, so an EL composite resolver stops at this resolver instead of trying the
     * next one.
     */
    public JSONBooleanELResolver(boolean isNullConsideredResolved, JsonResolverHelper jsonResolverUtil) {
        super(isNullConsideredResolved, jsonResolverUtil);
    }

    /**
     * Accepts three shapes, each needing a String base and a String property. The first is base
     * "json" with property "boolean", both case-insensitive. The second is any other string base
     * with "boolean" while the last JSON node is an ObjectNode, WrappedArrayNode or ArrayNode. The
     * third is either marker base with any property. Everything else returns false, and then
     * getValue returns null and setValue does nothing.
     */
    @Override
    protected boolean isResolvable(ELContext context, Object base, Object property) {
        if (base instanceof String && ((String) base).equalsIgnoreCase("json")
                && property instanceof String && ((String) property).equalsIgnoreCase("boolean")) {
            return true;
        }
        else if (base instanceof String && !((String) base).equalsIgnoreCase("json")
                && (getLastJsonNodeFromELContext(context) instanceof ObjectNode

                        || getLastJsonNodeFromELContext(context) instanceof WrappedArrayNode
                        || getLastJsonNodeFromELContext(context) instanceof ArrayNode)

                && property instanceof String
                && ((String) property).equalsIgnoreCase("boolean")) {
            return true;
        }
        else if (base instanceof String
                && ("json_boolean".equals(base) || "json_inner_boolean"
                        .equals(base)) && property instanceof String) {
            return true;
        }
        return false;

    }

    /**
     * Works over two EL steps. For ${json.boolean['b']}, the first call (base "json", property
     * "boolean") returns "json_boolean". The second call (base "json_boolean", property "b")
     * returns the value of root field b as a Boolean. The root tree is fetched or built before any
     * branch runs, including the calls that only produce a marker.
     */
    @Override
    public Object getValue(ELContext context, Object base, Object property) {
        Object result = null;
        if (isResolvable(context, base, property)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("getValue() called for property'" + property + "' on base '" + base + "'");
            }
            MappingContext mappingContext = getMappingContext();
            JSONResolverContext jsonResolverContext = getJSONResolverContext();
            JsonNode lastNode = getLastJsonNodeFromELContext(context);
            JsonNode rootNode = checkIfTreeModelExistsElseBuild(jsonResolverContext, mappingContext);

            // Every case except exact base "json" with property "boolean" lands here, as either a
            // nested marker or a field lookup on a marker base.
            if (!base.equals("json") || !"boolean".equalsIgnoreCase((String) property)) {
                // Checked before the marker-base lookup, so a field literally named "boolean" read
                // on a marker base while the last node is a container yields "json_inner_boolean"
                // again instead of a field value.
                if ((lastNode instanceof ObjectNode || lastNode instanceof WrappedArrayNode
                        || lastNode instanceof ArrayNode) && "boolean".equalsIgnoreCase((String) property)) {
                    // means nested json inside json e.g. ${json.inventorydata.marketing.publisher.pricerange.min}
                    // created a marker string so that next sequence can be determined
                    result = "json_inner_boolean";
                    context.setPropertyResolved(true);
                } else {
                    if (base instanceof String
                            && ("json_boolean".equals(base) || "json_inner_boolean"
                                    .equals(base))) {
                        JsonNode nodeToLookup = null;
                        // The outer marker reads from the root tree, and the inner marker reads
                        // from the last node recorded in the ELContext.
                        if ("json_boolean".equals(base)) {
                            nodeToLookup = rootNode;
                        }
                        else if (lastNode != null) {
                            nodeToLookup = lastNode;
                        }
                        // Jackson's get returns null for an absent field, so a missing field
                        // leaves result null.
                        JsonNode propertyNode = nodeToLookup.get(property.toString());
                        // An explicit JSON null also gives null, so the caller cannot tell a null
                        // field from an absent one.
                        if ((propertyNode instanceof NullNode || propertyNode instanceof WrappedNullNode)) {
                            result = null;
                        }
                        else {
                            if (propertyNode instanceof BooleanNode) {
                                // The last-node info is cleared only on this path; the coerced
                                // branch below leaves it in place.
                                context.putContext(JsonLastNodeInfo.class, null);
                                BooleanNode booleanNode = (BooleanNode) propertyNode;
                                result = booleanNode.getBooleanValue();
                            }
                            else if (propertyNode != null) {
                                if (LOG.isWarnEnabled()) {
                                    LOG.warn("During source JSON expression resolution of type ${json.object...object['o'].boolean['b']} the value for the boolean field 'b' should be a valid JSON Boolean type. It was expected to be a BooleanNode but it is of type "
                                            + propertyNode.getClass()
                                            + ".Conversion to Boolean may result in insignificant data.");
                                }
                                // After the warning, any other node type is converted leniently by
                                // Jackson's getValueAsBoolean rather than raising an error.
                                result = propertyNode.getValueAsBoolean();
                            }
                        }
                        // A null result reaches resolution only through the
                        // isNullConsideredResolved check further down.
                        if (result != null) {
                            context.setPropertyResolved(true);
                        }
                    }
                }
            }
            else {
                // base equals json and property equals boolean
                result = "json_boolean";
                context.setPropertyResolved(true);
            }
            if (result == null && isNullConsideredResolved()) {
                context.setPropertyResolved(true);
            }
        }
        return result;
    }

    /**
     * Writes happen only on the second step, when base is a marker string. A call with base "json"
     * passes isResolvable but writes nothing and leaves the property unresolved.
     */
    @Override
    public void setValue(ELContext context, Object base, Object property, Object value) {
        if (isResolvable(context, base, property)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("setValue() called for property'" + property + "' on base '" + base + "' with value '" + value
                        + "'");
            }
            JSONResolverContext jsonResolverContext = getJSONResolverContext();

            if ((base.equals("json_boolean") || base
                    .equals("json_inner_boolean")) && property instanceof String) {
                // The write tree is kept in the resolver context under "json_write_node", so
                // successive setValue calls share it, and the first write creates it.
                JsonNode writeNode = (JsonNode) jsonResolverContext.getObject("json_write_node");

                if (writeNode == null) {
                    String containerNodeType = null;
                    // The container kind comes from the Properties in the mapping context. A value
                    // equal to OBJECTNODE's name gives an object, any other value gives a
                    // WrappedArrayNode, and no setting gives an object.
                    Properties props = (Properties) getMappingContext().getObject(Properties.class);
                    if (props != null) {
                        containerNodeType = props.getProperty("ContainerNodeType");
                    }
                    ObjectNode objectNode = null;
                    WrappedArrayNode arrayNode = null;
                    if (containerNodeType != null) {
                        if (containerNodeType.equals(ContainerNodeType.OBJECTNODE.name())) {
                            objectNode = getJsonNodeFactory().objectNode();
                        }
                        else {
                            arrayNode = new WrappedArrayNode(getJsonNodeFactory());
                        }
                    }
                    else {
                        objectNode = getJsonNodeFactory().objectNode();
                    }
                    if (objectNode != null) {
                        addToNode(objectNode, property.toString(), value);
                        jsonResolverContext.setObject("json_write_node", objectNode);
                    }
                    else if (arrayNode != null) {
                        // An array root receives the bare value, and the property name is not
                        // used.
                        addToNode(arrayNode, value);
                        jsonResolverContext.setObject("json_write_node", arrayNode);
                    }
                }
                else {
                    JsonNode nodeToWriteTo = null;
                    // The outer marker writes into the stored write node, and the inner marker
                    // writes into the last node reached through the expression.
                    if (base.equals("json_boolean")) {
                        nodeToWriteTo = writeNode;
                    }
                    else {
                        nodeToWriteTo = getLastJsonNodeFromELContext(context);
                    }
                    if (nodeToWriteTo.isContainerNode()) {
                        if (nodeToWriteTo.isObject()) {
                            addToNode((ObjectNode) nodeToWriteTo, property.toString(), value);
                        }
                        else {
                            // For arrays, a JsonLastSequenceIndex in the ELContext selects the
                            // element to fill. Example: for elements [true, {"a":1}], index 0
                            // replaces true with {"b":value}, while index 1 adds b beside a in the
                            // existing object.
                            JsonLastSequenceIndex jsonLastSequenceIndex =
                                    (JsonLastSequenceIndex) context.getContext(JsonLastSequenceIndex.class);

                            if (jsonLastSequenceIndex != null) {
                                int lastIndex = jsonLastSequenceIndex.getLastIndex();
                                WrappedArrayNode arrayNodeFromWriteNode = (WrappedArrayNode) nodeToWriteTo;
                                JsonNode lastIndexNode = arrayNodeFromWriteNode.get(lastIndex);
                                if (lastIndexNode instanceof NullNode || lastIndexNode instanceof WrappedNullNode) {
                                    ObjectNode objNodeToInsert = arrayNodeFromWriteNode.objectNode();
                                    addToNode(objNodeToInsert, property.toString(), value);
                                    arrayNodeFromWriteNode.set(lastIndex, objNodeToInsert);
                                }
                                else if (lastIndexNode != null) {
                                    if (!(lastIndexNode instanceof ObjectNode)) {
                                        ObjectNode objNodeToInsert = arrayNodeFromWriteNode.objectNode();
                                        addToNode(objNodeToInsert, property.toString(), value);
                                        arrayNodeFromWriteNode.set(lastIndex, objNodeToInsert);
                                    }
                                    else {
                                        addToNode((ObjectNode) lastIndexNode, property.toString(), value);
                                    }
                                }
                            }
                            else {
                                // Without a recorded index, the field goes into the ObjectNode
                                // that addCAFObject returns from the array.
                                ObjectNode objNode = ((WrappedArrayNode) nodeToWriteTo).addCAFObject();
                                addToNode(objNode, property.toString(), value);
                            }
                        }
                    }
                    else {
                        // Only objects and arrays can hold a field, so a write aimed at any other
                        // node fails with the node's class name in the message.
                        throw new JSONELException(
                                "Invalid usage of target JSON Expressions for setting a 'Boolean' value . Cannot write Boolean to Non Container node i.e. either a json object or a json array. Expected type was 'ObjectNode' or 'ArrayNode' but was "
                                        + nodeToWriteTo.getClass().getName());
                    }
                }
                // Every completed write clears the last-node info and marks the property resolved,
                // including the case where nothing was written at an index.
                context.putContext(JsonLastNodeInfo.class, null);
                context.setPropertyResolved(true);
            }
        }
    }

    /**
     * Null is stored as JSON null. Any other value passes through the base class's coerceToBoolean
     * and then replaces any existing field of the same name.
     */
    protected void addToNode(ObjectNode node, String name, Object value) {
        if (value == null) {
            node.putNull(name);
        }
        else {
            boolean boolVal = coerceToBoolean(value);
            node.put(name, boolVal);
        }
    }

    /**
     * The array variant appends at the end, and a null value becomes a JSON null element.
     */
    protected void addToNode(WrappedArrayNode node, Object value) {
        if (value == null) {
            node.addNull();
        }
        else {
            boolean boolVal = coerceToBoolean(value);
            node.add(boolVal);
        }
    }
}
