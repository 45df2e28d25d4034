/*
 * Reads and writes long values in a Jackson JSON tree for EL expressions such as
 * json.longvalue['l'] or a container path followed by .longvalue['l']. Resolution takes two
 * lookups: asking for "longvalue" on "json", or on a base reached while the EL context's last node
 * is an object or array, returns a marker string, and the next lookup uses that marker as its base
 * with the field name as property. The "json_longvalue" marker reads from the root tree, and
 * "json_inner_longvalue" reads from the last visited node. Writes build a container on the first
 * call, keep it under "json_write_node" in the resolver context, and add fields to it or to the
 * current node on later calls.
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

public class JSONLongELResolver extends BaseJSONELResolver {

	private static final Log LOG = LogFactory.getLog(JSONLongELResolver.class);

	public JSONLongELResolver(boolean isNullConsideredResolved, JsonResolverHelper jsonResolverUtil) {
		super(isNullConsideredResolved, jsonResolverUtil);
	}

	@Override
	protected boolean isResolvable(ELContext context, Object base, Object property) {
		// Matches the first step on the root, comparing both names case-insensitively.
		if ((base instanceof String && ((String) base).equalsIgnoreCase("json") && property instanceof String && ((String) property)
				.equalsIgnoreCase("longvalue"))) {
			return true;
		} else if ((base instanceof String && ((!((String) base).equalsIgnoreCase("json"))))
				&& (((getLastJsonNodeFromELContext(context) instanceof ObjectNode))||(getLastJsonNodeFromELContext(context) instanceof WrappedArrayNode)||(getLastJsonNodeFromELContext(context) instanceof ArrayNode))&& (property instanceof String && ((String) property)
				.equalsIgnoreCase("longvalue"))) {
			// Any string base other than "json" counts here, but only while the EL context's last
			// node is an object or array, so a scalar at the end of a path is not resolved as a
			// long holder.
			return true;
		} else if ((base instanceof String && ("json_longvalue".equals(base) || "json_inner_longvalue".equals(base)) && property instanceof String)) {
			// Second step: with a marker as base, any String property is taken as the field name
			// to read or write.
			return true;
		}
		return false;
	}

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
			// The marker returned here becomes the base of the next lookup, which reaches the
			// branch below with the bracketed field name.
			if (base.equals("json") && "longvalue".equalsIgnoreCase((String) property)) {
				result = "json_longvalue";
				context.setPropertyResolved(true);
			}
			else if (((lastNode instanceof ObjectNode) ||(lastNode instanceof WrappedArrayNode)
					|| (lastNode instanceof ArrayNode)) && "longvalue".equalsIgnoreCase((String) property)) {
				result = "json_inner_longvalue";
				context.setPropertyResolved(true);
			}

			else if (base instanceof String && ("json_longvalue".equals(base) || "json_inner_longvalue".equals(base))) {
				// Root-marker reads use the full tree, while inner-marker reads use the last node
				// recorded in the EL context.
				JsonNode nodeToLookup = null;
				if ("json_longvalue".equals(base)) {
					nodeToLookup = rootNode;
				} else if (lastNode != null) {
					nodeToLookup = lastNode;
				}
				JsonNode propertyNode = nodeToLookup.get(property.toString());
				// An explicit JSON null and a missing field (get returns null) both leave result
				// null.
				if ((propertyNode instanceof NullNode) || (propertyNode instanceof WrappedNullNode)) {
					result = null;
				} else if (propertyNode instanceof NumericNode) {
					context.putContext(JsonLastNodeInfo.class, null);
					NumericNode longNode = (NumericNode) propertyNode;
					// Floating-point nodes are truncated by getValueAsLong, so 3.9 yields 3.
					result = longNode.getValueAsLong();
				} else if (propertyNode != null) {
					if (LOG.isWarnEnabled()) {
						LOG.warn("During source JSON expression resolution of type ${json.object...object['o'].longvalue['l']} the value for the long field 'l' should be a valid JSON Long type. It was expected to be a NumericNode but it is of type "
								+ propertyNode.getClass() + ".Conversion to long may result in loss of value.");
					}
					// not a NumericNode, so coerce the node to a Long
					result = coerceTo(propertyNode, Long.class);
				}
				// A null result is not marked resolved here, so the final check below decides
				// whether other resolvers may still try.
				if (result != null) {
					context.setPropertyResolved(true);
				}
			}
			if (result == null && isNullConsideredResolved()) {
				context.setPropertyResolved(true);
			}
		}

		return result;
	}

	@Override
	protected Object processValueInException(ELException e) {
		if (LOG.isWarnEnabled()) {
			LOG.warn("Returning default value as coercing failed ", e);
		}
		// Supplies 0 as the long value in place of a coercion that raised an ELException.
		return 0L;
	}

	@Override
	public void setValue(ELContext context, Object base, Object property, Object value) {
		if (isResolvable(context, base, property)) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("setValue() called for property'" + property + "' on base '" + base + "' with value '" + value + "'");
			}
			JSONResolverContext jsonResolverContext = getJSONResolverContext();
			// Only the marker bases write, so json.longvalue on its own is never assigned.
			if ((base.equals("json_longvalue") || base.equals("json_inner_longvalue")) && property instanceof String) {
				JsonNode writeNode = (JsonNode) jsonResolverContext.getObject("json_write_node");
				// First write: the "ContainerNodeType" mapping property picks the container, where
				// the OBJECTNODE name or no setting gives an object and any other value gives an
				// array. For an array the property name is ignored and the value is appended.
				if (writeNode == null) {
					String containerNodeType = null;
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
						addToNode(arrayNode, value);
						jsonResolverContext.setObject("json_write_node", arrayNode);
					}

				}
				else {
					JsonNode nodeToWriteTo = null;
					// Root-marker writes go to the shared write node, while inner-marker writes go
					// to the last node visited in the EL context.
					if (base.equals("json_longvalue")) {
						nodeToWriteTo = writeNode;
					} else {
						nodeToWriteTo = getLastJsonNodeFromELContext(context);
					}
					if (!nodeToWriteTo.isContainerNode()) {
						throw new JSONELException(
								"Invalid usage of target JSON Expressions for setting a 'Long' value . Cannot write Long to Non Container node i.e. either a json object or a json array. Expected type was 'ObjectNode' or 'ArrayNode' but was "
										+ nodeToWriteTo.getClass().getName());
					}
					if (nodeToWriteTo.isObject()) {
						addToNode((ObjectNode) nodeToWriteTo, property.toString(), value);
					} else {
						// With a last sequence index the write targets that array entry. For
						// example, with index 2 and a null entry at 2, it becomes a new object
						// {"l": value}. A non-object entry is replaced the same way, and an
						// existing object gets the field added.
						JsonLastSequenceIndex jsonLastSequenceIndex = (JsonLastSequenceIndex) context.getContext(JsonLastSequenceIndex.class);
						if (jsonLastSequenceIndex != null) {
							int lastIndex = jsonLastSequenceIndex.getLastIndex();
							WrappedArrayNode arrayNodeFromWriteNode = (WrappedArrayNode) nodeToWriteTo;
							JsonNode lastIndexNode = arrayNodeFromWriteNode.get(lastIndex);

							if ((lastIndexNode instanceof NullNode) || (lastIndexNode instanceof WrappedNullNode)) {
								// an ObjectNode that can host the Long needs
								// to be created here
								ObjectNode objNodeToInsert = arrayNodeFromWriteNode.objectNode();
								addToNode(objNodeToInsert, property.toString(), value);
								arrayNodeFromWriteNode.set(lastIndex, objNodeToInsert);

							} else if (lastIndexNode != null) {
								if (!(lastIndexNode instanceof ObjectNode)) {
									// replace the entry with an ObjectNode
									// that can host the Long
									ObjectNode objNodeToInsert = arrayNodeFromWriteNode.objectNode();
									addToNode(objNodeToInsert, property.toString(), value);
									arrayNodeFromWriteNode.set(lastIndex, objNodeToInsert);

								} else {
									addToNode((ObjectNode) lastIndexNode, property.toString(), value);
								}
							}
						} else {
							// Without a sequence index, a new object is appended to the array to
							// hold the field.
							ObjectNode objNode = ((WrappedArrayNode) nodeToWriteTo).addCAFObject();
							addToNode(objNode, property.toString(), value);
						}
					}
				}
				// Clears the last-node info after every write, whichever branch wrote.
				context.putContext(JsonLastNodeInfo.class, null);
				context.setPropertyResolved(true);
			}
		}
	}

	/**
	 * A null value is stored as a JSON null under the name, and any other value is converted with
	 * coerceToLong first.
	 */
	protected void addToNode(ObjectNode node, String name, Object value) {
		if (value == null) {
			node.putNull(name);
		} else {
			Long valueLong = coerceToLong(value);
			node.put(name, valueLong.longValue());
		}
	}

	/**
	 * Array variant: appends rather than setting a named field, and likewise writes JSON null for
	 * a null value.
	 */
	protected void addToNode(WrappedArrayNode node, Object value) {
		if (value == null) {
			node.addNull();
		} else {
			Long valueLong = coerceToLong(value);
			node.add(valueLong.longValue());
		}
	}
}
