package com.galletro.adapters.services.json.resolvers;

import com.galletro.adapters.services.json.JSONResolverContext;
import com.galletro.adapters.services.json.JsonLastNodeInfo;
import com.galletro.adapters.services.json.JsonLastSequenceIndex;
import com.galletro.adapters.services.json.JsonResolverHelper;
import com.galletro.adapters.services.json.resolvers.exception.JSONELException;
import com.galletro.adapters.services.json.wrapper.WrappedArrayNode;
import com.galletro.adapters.services.json.wrapper.WrappedNullNode;
import com.galletro.adapters.services.json.wrapper.WrappedObjectNode;
import com.galletro.el.mapping.MappingContext;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.NullNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Walks expressions such as ${json.array['a']['b']} one step at a time. Intermediate steps return
 * the marker strings "json_array" or "json_inner_array" as the next base, and the current JsonNode
 * is carried in the EL context as JsonLastNodeInfo. A read returns the found array's JSON text. On
 * a write, the tree is built under "json_write_node".
 */
public class JSONArrayELResolver extends BaseJSONELResolver {

	private static final Log LOG = LogFactory.getLog(JSONArrayELResolver.class);

	public JSONArrayELResolver(boolean isNullConsideredResolved, JsonResolverHelper jsonResolverUtil) {
		super(isNullConsideredResolved, jsonResolverUtil);
	}

	@Override
	protected boolean isResolvable(ELContext context, Object base, Object property) {

		// Only this first branch ignores case. The marker bases are matched exactly, because they
		// come from getValue below.
		if (base instanceof String && ((String) base).equalsIgnoreCase("json") && property instanceof String
				&& ((String) property).equalsIgnoreCase("array")) {
			return true;
		} else if (base instanceof String && (((String) base).equals("json_array") || ((String) base).equals("json_inner_array"))
				&& property instanceof String) {
			return true;

		} else if ((base instanceof String && !((String) base).equalsIgnoreCase("json") && "array"
				.equals(property))
				&& ((getLastJsonNodeFromELContext(context) instanceof ObjectNode)
						|| (getLastJsonNodeFromELContext(context) instanceof WrappedArrayNode) 
						|| (getLastJsonNodeFromELContext(context) instanceof ArrayNode) )) {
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

			if (base.equals("json") && "array".equalsIgnoreCase((String) property)) {
				result = "json_array";
				context.setPropertyResolved(true);
			} else if ((base.equals("json_array") || base.equals("json_inner_array")) && (property instanceof String)) {

				// Handle ${json.array['person_name'] wherein the person name could be at the root json node or
				// intermediate nodes.
				JsonNode nodeToLookup = null;

				// "json_array" looks up from the root tree; "json_inner_array" looks up from the
				// node left by the previous step. With neither available, this read resolves
				// nothing.
				if (base.equals("json_array")) {
					nodeToLookup = rootNode;
				} else if (lastNode != null) {
					nodeToLookup = lastNode;
				}

				if (nodeToLookup != null) {
					JsonNode propertyNode = nodeToLookup.get(property.toString());
					// Only array-valued properties resolve. The array is stored as the last node
					// so the next bracket step can descend into it.
					if (propertyNode != null && propertyNode.isArray()) {
						JsonLastNodeInfo lastNodeInfo = new JsonLastNodeInfo(propertyNode);
						context.putContext(JsonLastNodeInfo.class, lastNodeInfo);
						result = propertyNode.toString();
						context.setPropertyResolved(true);
						// No need to continue any further as it is a read operation
					}
				}
			} else if (!((String) base).equalsIgnoreCase("json") && "array".equals(property)
					&& ((lastNode instanceof ObjectNode) || (lastNode instanceof WrappedArrayNode) || (lastNode instanceof ArrayNode)) ) {
				result = "json_inner_array";
				context.setPropertyResolved(true);
			}

			// the following is the code for building the JSON tree model
			// for writing a property
			if (!context.isPropertyResolved() && isCreateJsonFlagOn(mappingContext)) {
				JsonNode writeNode = (JsonNode) jsonResolverContext.getObject("json_write_node");

				// First write of the expression: the root becomes an object holding the property
				// as an empty array.
				if (writeNode == null) {
					ObjectNode objectNode = getJsonNodeFactory().objectNode();
					WrappedArrayNode createdNode = addArrayNode(property.toString(), objectNode);
					// setting the root JsonNode in JSONWriteContext
					jsonResolverContext.setObject("json_write_node", objectNode);

					// the last JsonNode pertaining to the base is also set in the EL context as we need it for
					// ${json.array[person_data][address][country]} type of expressions wherein address and person_data need
					// to be arrays and country needs to be a String
					JsonLastNodeInfo lastNodeInfo = new JsonLastNodeInfo(createdNode);
					context.putContext(JsonLastNodeInfo.class, lastNodeInfo);

					// this ensures that no other resolver in the chain resolves the same property
					context.setPropertyResolved(true);

					result = createdNode.toString();
				} else {

					JsonNode nodeToWrite = null;

					if (base.equals("json_array")) {
						nodeToWrite = writeNode;
					} else if (lastNode != null) {
						nodeToWrite = lastNode;
					}

					JsonLastNodeInfo lastNodeInfo = null;

					if (nodeToWrite != null) {

						// Right now you can have just ${json.array['Sam']['details']['address'] etc where everything is a list.
						// If on the last JSON Node there is a 'set' that is happening for the corresponding base expression,
						// then it can be based on whatever type indicated by that.
						// So just adding an ArrayNode here and the actual write happens at time of set
						if (nodeToWrite.isArray()) {
							// Array write nodes are expected to be WrappedArrayNode; a plain
							// ArrayNode here would throw ClassCastException.
							WrappedArrayNode arrayNodeToWrite = (WrappedArrayNode) nodeToWrite;
							// A sequence index left by a preceding step picks the array element to
							// extend instead of appending a new one.
							JsonLastSequenceIndex lastIndex = (JsonLastSequenceIndex) context.getContext(JsonLastSequenceIndex.class);
							if (lastIndex != null) {
								int lastIndexVal = lastIndex.getLastIndex();
								JsonNode lastIndexNode = arrayNodeToWrite.get(lastIndexVal);
								// A null slot at that index is replaced by a new object, which
								// holds the property as an empty array.
								if ((lastIndexNode instanceof NullNode) || (lastIndexNode instanceof WrappedNullNode)) {
									// Missing node to be added
									ObjectNode objNodeToInsert = arrayNodeToWrite.objectNode();
									arrayNodeToWrite.set(lastIndexVal, objNodeToInsert);
									WrappedArrayNode writtenArrayNode = addArrayNode(property.toString(), objNodeToInsert);
									lastNodeInfo = new JsonLastNodeInfo(writtenArrayNode);
								} else 
								if (lastIndexNode!=null){
									// A scalar or array element at the index is overwritten by a
									// new object that carries the property.
									if (!(lastIndexNode instanceof ObjectNode)) {
										ObjectNode objNode = arrayNodeToWrite.objectNode();
										WrappedArrayNode writtenArrayNode = addArrayNode(property.toString(), objNode);
										arrayNodeToWrite.set(lastIndexVal, objNode);
										lastNodeInfo = new JsonLastNodeInfo(writtenArrayNode);
									} else if (lastIndexNode instanceof ObjectNode) {
										// Could be two entries with the same name (different array
										// elements). ${json.array['emp_name'] used twice for example.
										// Hence look for and add another ArrayNode
										WrappedArrayNode writtenArrayNode = addArrayNode(property.toString(), (ObjectNode) lastIndexNode);
										lastNodeInfo = new JsonLastNodeInfo(writtenArrayNode);
									}
								}
								// The index is consumed so it applies to this step only.
								context.putContext(JsonLastSequenceIndex.class, null);
							} else {
								// Without an index, a new object element is appended, e.g. []
								// becomes [{"name":[]}].
								ObjectNode objNode = arrayNodeToWrite.objectNode();
								arrayNodeToWrite.add(objNode);
								WrappedArrayNode writtenArrayNodeToWrite = addArrayNode(property.toString(), objNode);
								lastNodeInfo = new JsonLastNodeInfo(writtenArrayNodeToWrite);
							}
						} else if (nodeToWrite.isObject()) {
							ObjectNode objNodeToWrite = (ObjectNode) nodeToWrite;

							// An existing entry under the property is reused whatever its type;
							// only a missing key gets a new array.
							if (objNodeToWrite.get(property.toString()) == null) {
								WrappedArrayNode putArrayNode = addArrayNode(property.toString(), objNodeToWrite);
								lastNodeInfo = new JsonLastNodeInfo(putArrayNode);
							} else {
								lastNodeInfo = new JsonLastNodeInfo(objNodeToWrite.get(property.toString()));
							}
						}

						// setting the last JsonNode for this iteration of base = property
						context.putContext(JsonLastNodeInfo.class, lastNodeInfo);
						// lastNodeInfo stays null when the target is neither array nor object. The
						// last node has then just been cleared, and the property stays unresolved.
						if (lastNodeInfo != null) {
							context.setPropertyResolved(true);

							result = lastNodeInfo.getJsonNode().toString();
						}

					}

				}

			}

			// A null result stops the chain only when nulls count as resolved; otherwise later
			// resolvers get a chance.
			if (result == null && isNullConsideredResolved()) {
				context.setPropertyResolved(true);
			}
		}

		return result;
	}

	@Override
	public void setValue(ELContext context, Object base, Object property, Object value) {

		if (isResolvable(context, base, property)) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("setValue() called for property'" + property + "' on base '" + base + "' with value '" + value + "'");
			}

			JSONResolverContext jsonResolverContext = getJSONResolverContext();
			JsonNode writeNode = (JsonNode) jsonResolverContext.getObject("json_write_node");

			// Value which is null or of list, array, map, String, number or boolean type, anything else throw exception
			if (value == null || value instanceof List || value.getClass().isArray() || value instanceof String || value instanceof Map
					|| value instanceof Number || value instanceof Boolean) {

				// ${json.array} = value writes into the root itself. An existing root must already
				// be an array, otherwise JSONELException is thrown.
				if (base.equals("json") && ((String) property).equalsIgnoreCase("array")) {

					// no intermediate json nodes are present ,
					// hence we have to create an JSONArrayNode for this ${json.array}
					WrappedArrayNode nodeToWrite = null;
					if (writeNode == null) {
						nodeToWrite = new WrappedArrayNode(getJsonNodeFactory());
						jsonResolverContext.setObject("json_write_node", nodeToWrite);

					} else {
						// this is a redundant sub-expression, json.array . The genuine json expression could have been json....array
						JsonNode nodeToWriteTo = writeNode;
						if (nodeToWriteTo != null && nodeToWriteTo.isArray()) {
							nodeToWrite = (WrappedArrayNode) nodeToWriteTo;
						} else {
							throw new JSONELException(
									"Invalid usage of JSON Expressions while doing a SET for expression of type ${json.array}. The already constructed Json Payload is non conformant with this expression. Expected intermediate (already constructed ) JSON node type to be 'Array'  but was "
											+ nodeToWriteTo.getClass().getName());
						}

					}
					writeValueBasedOnType(value, nodeToWrite);

					// The last node is cleared so a finished SET does not steer later expressions.
					context.putContext(JsonLastNodeInfo.class, null);
					context.setPropertyResolved(true);

				} else if ((base.equals("json_array") || base.equals("json_inner_array")) && property instanceof String) {
					String propName = (String) property;

					JsonNode nodeToWriteTo = null;
					boolean arrayNodeWrittenWhenWriteNodeNull = false;

					if (writeNode == null) {
						// Add the intermediate root object node to the JsonWriteContext
						ObjectNode objectNode = getJsonNodeFactory().objectNode();
						WrappedArrayNode arrayNode = addToNode(propName, objectNode, value);
						// setting the root JsonNode in JSONWriteContext
						jsonResolverContext.setObject("json_write_node", objectNode);

						nodeToWriteTo = arrayNode;
						// The flag keeps the array branch below from appending a further wrapper
						// object to the array that was just created. The value then goes straight
						// into it.
						arrayNodeWrittenWhenWriteNodeNull = true;

					} else if (base.equals("json_array")) {
						nodeToWriteTo = writeNode;

					} else {
						// Check in EL context if last JsonNode is set , then we have
						// to add a new JSON Node having key as propName
						nodeToWriteTo = getLastJsonNodeFromELContext(context);
					}
					// Gets the array node. An array node could hold multiple objects with the same key as well.

					WrappedArrayNode arrayNodeToWrite = null;

					if (nodeToWriteTo != null && nodeToWriteTo.isObject()) {
						ObjectNode objectNodeToWrite = (ObjectNode) nodeToWriteTo;
						JsonNode nodeFromObjectNode = objectNodeToWrite.get(propName);
						// A non-array entry under propName is replaced by a new array. A null
						// value stores JSON null instead, and arrayNodeToWrite is then null.
						if (nodeFromObjectNode == null || ((nodeFromObjectNode != null) && (!nodeFromObjectNode.isArray()))) {
							arrayNodeToWrite = addToNode(propName, objectNodeToWrite, value);
						} else if (nodeFromObjectNode.isArray()) {
							arrayNodeToWrite = (WrappedArrayNode) nodeFromObjectNode;
						}
					} else if (nodeToWriteTo != null && nodeToWriteTo.isArray()) {
						arrayNodeToWrite = (WrappedArrayNode) nodeToWriteTo;
						// The index here is read but not cleared, unlike the read path.
						JsonLastSequenceIndex lastIndex = (JsonLastSequenceIndex) context.getContext(JsonLastSequenceIndex.class);
						if (lastIndex != null) {
							int lastIndexVal = lastIndex.getLastIndex();
							JsonNode lastIndexNode = arrayNodeToWrite.get(lastIndexVal);
							if ((lastIndexNode instanceof NullNode) || (lastIndexNode instanceof WrappedNullNode)) {
								// Missing node to be added
								ObjectNode objNodeToInsert = arrayNodeToWrite.objectNode();
								arrayNodeToWrite.set(lastIndexVal, objNodeToInsert);
								arrayNodeToWrite = addToNode(propName, objNodeToInsert, value);
							} else if (lastIndexNode!=null) {
								if (!(lastIndexNode instanceof ObjectNode)) {
									ObjectNode objNode = arrayNodeToWrite.objectNode();
									arrayNodeToWrite.set(lastIndexVal, objNode);
									arrayNodeToWrite = addToNode(propName, objNode, value);
								} else if (lastIndexNode instanceof ObjectNode) {
									// Could be two entries with the same name (different array elements). ${json.array['emp_name']
									// used twice for example. Hence look for and add another ArrayNode . Or could be
									// same / contiguous fragments too.
									arrayNodeToWrite = addToNode(propName, (ObjectNode) lastIndexNode, value);
								}
							}
						} else if (!arrayNodeWrittenWhenWriteNodeNull) {
							{
								ObjectNode objNode = arrayNodeToWrite.objectNode();
								arrayNodeToWrite.add(objNode);
								arrayNodeToWrite = addToNode(propName, objNode, value);
							}
						}
					}
					// can be null in case the value to be SET is null
					writeValueBasedOnType(value, arrayNodeToWrite);

					// we do not want this last ElMappedNode info to propagate to further resolvers , hence have set it to
					// null
					context.putContext(JsonLastNodeInfo.class, null);
					context.setPropertyResolved(true);
				}

			} else {
				// value is non-null here, because null is accepted by the check above.
				throw new JSONELException(
						"Invalid SET value for the target JSON expression of type ${json.array} or ${json....array}. The value to be SET was expected to be of type 'List' , 'Map' , 'Array' ,'String','Number','Boolean' but it was "
								+ value.getClass().getName());
			}

		}

	}

	/**
	 * A null value writes JSON null under the name and returns null, so no array content is
	 * written afterwards.
	 */
	private WrappedArrayNode addToNode(String name, ObjectNode objectNode, Object value) {
		if (value == null) {
			objectNode.putNull(name);
			return null;
		} else {
			return addArrayNode(name, objectNode);
		}
	}

	/**
	 * WrappedObjectNode creates the array itself. Otherwise a new WrappedArrayNode is put under
	 * the name, replacing any existing entry with that key.
	 */
	private WrappedArrayNode addArrayNode(String name, ObjectNode objectNode) {
		WrappedArrayNode node;
		if (objectNode instanceof WrappedObjectNode) {
			node = ((WrappedObjectNode) objectNode).cafPutArray(name);
		} else {
			node = new WrappedArrayNode(getJsonNodeFactory());
			objectNode.put(name, node);
		}
		return node;
	}

	/**
	 * writes the value to the ArrayNode
	 */
	private void writeValueBasedOnType(Object value, WrappedArrayNode nodeToWrite) {

		if (nodeToWrite == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("The ArrayNode to write is null.");
			}
			return;
		}

		if (value != null) {
			if (value instanceof List) {
				List valueList = (List) value;
				// Both branches add each element in order. A list [1,2] appends 1 then 2, and a
				// one-element list adds one element, not a nested array.
				if (valueList.size()==1) {
					writeValueToArrayNode(nodeToWrite, valueList.get(0));
				} else {
					for (int i = 0; i < valueList.size(); i++) {
						writeValueToArrayNode(nodeToWrite, valueList.get(i));
					}
				}
			} else if (value.getClass().isArray()) {
				if (Array.getLength(value)==1) {
					writeValueToArrayNode(nodeToWrite, Array.get(value, 0));
				} else {
					for (int i = 0; i < Array.getLength(value); i++) {
						writeValueToArrayNode(nodeToWrite, Array.get(value, i));
					}
				}
			} else if (value instanceof String) {
				// Strings starting with "{" or "[" are parsed as JSON. A parsed array is spliced
				// in element by element, anything else becomes one element, and a null parse
				// result writes nothing. Leading whitespace makes " [1]" a plain string.
				if ((value.toString().startsWith("{") || value.toString().startsWith("["))) {
					JsonNode jsonNodeVal = readStringAsJsonNode(value.toString(), JsonNode.class);
					if (jsonNodeVal != null) {
						if (jsonNodeVal instanceof WrappedArrayNode) {
							nodeToWrite.addAll((WrappedArrayNode) jsonNodeVal);
						} else {
							nodeToWrite.add(jsonNodeVal);
						}
					}
				}

				else {
					writeValueToArrayNode(nodeToWrite, value);
				}
			} else if (value instanceof Number || value instanceof Boolean) {
				writeValueToArrayNode(nodeToWrite, value);
			}

			else if (value instanceof Map) {
				// A Map becomes a single object element. Entries with null keys are skipped.
				ObjectNode objNode = nodeToWrite.addCAFObject();
				Map<String, Object> mapVal = (Map<String, Object>) value;
				for (String mapKey : mapVal.keySet()) {
					if (mapKey != null) {
						Object mapValue = mapVal.get(mapKey);
						writeValueToObjectNode(objNode, mapKey, mapValue);
					}
				}

			}
		}
	}

}
