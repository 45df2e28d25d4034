/*
 * Builds a Jackson tree of wrapped nodes and tries to store on each string, number, object and
 * array the slice of the original JSON it came from. deserialize starts at depth 0 and each object
 * or array entered adds one, so the root container is at depth 1. A container at the depth limit
 * is not descended into. The slices use the parser's character offsets against the string held in
 * the shared JsonDeserializerContext, which must match the parsed text.
 */
package com.galletro.adapters.services.json;

import com.galletro.adapters.services.json.wrapper.WrappedArrayNode;
import com.galletro.adapters.services.json.wrapper.WrappedJsonNodeFactory;
import com.galletro.adapters.services.json.wrapper.WrappedJsonProcessingException;
import com.galletro.adapters.services.json.wrapper.WrappedObjectNode;
import com.galletro.adapters.services.json.wrapper.WrappedTextNode;
import com.galletro.adapters.services.json.wrapper.WrapperNode;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.deser.JsonNodeDeserializer;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.NumericNode;
import org.codehaus.jackson.node.ObjectNode;

public class WrappedJSONNodeDeserilizer extends JsonNodeDeserializer {

	/**
	 * Shared with LevelBasedJsonResolverHelper, which refreshes its string before each parse; when
	 * it is null, no text is stored.
	 */
	private JsonDeserializerContext ctx = null;

	@SuppressWarnings("unchecked")
	public static JsonDeserializer<? extends JsonNode> getDeserializer(
			Class<?> nodeClass, JsonDeserializerContext ctx, int level) {

		// Only a request for exactly JsonNode gets this deserializer; subtypes such as ObjectNode
		// get Jackson's stock one and carry no source text.
		if (nodeClass != JsonNode.class) {
			return JsonNodeDeserializer.getDeserializer(nodeClass);
		}
		return new WrappedJSONNodeDeserilizer(ctx, level);
	}

	private int maxLevel = -1;

	public WrappedJSONNodeDeserilizer(JsonDeserializerContext ctx, int level) {
		this.ctx = ctx;
		this.maxLevel = level;
	}

	@Override
	public JsonNode deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		return deserializeWrappedAny(jp, ctxt, 0);
	}

	/**
	 * Method called to deserialize JSON Object into ObjectNode.
	 */
	protected ObjectNode deserializeWrappedObject(JsonParser jp,
			DeserializationContext ctxt, int level) throws IOException,
			JsonProcessingException {
		final WrappedObjectNode node = (WrappedObjectNode) getNodeFactory(ctxt)
				.objectNode();
		JsonToken token = jp.getCurrentToken();

		long startIndex = jp.getCurrentLocation().getCharOffset();
		ctx.getOriginalString();

		// When entered on a FIELD_NAME token this branch is skipped, so the depth limit is not
		// checked and the object is read field by field.
		if (token == JsonToken.START_OBJECT) {
			// At the maximum depth the children are skipped; only the raw text is kept
			if (level == maxLevel) {
				// With a limit of 2, in {"a":{"b":1}} the root is at depth 1 and the object under
				// a is at depth 2, so that inner object gets no fields, only its raw text.
				jp.skipChildren();
				long endIndex = jp.getCurrentLocation().getCharOffset() + 1;
				setTextOnWrappedNode(jp, node, startIndex, endIndex);
				return node;
			}

			token = jp.nextToken();
		}
		// Each pass reads one name, steps to its value and recurses at this object's depth,
		// stopping at END_OBJECT.
		for (; token == JsonToken.FIELD_NAME; token = jp.nextToken()) {
			String fieldName = jp.getCurrentName();
			jp.nextToken();
			JsonNode value = deserializeWrappedAny(jp, ctxt, level);
			// By the time the duplicate hook runs, put has already replaced the earlier value.
			JsonNode old = node.put(fieldName, value);
			if (old != null) {
				_handleDuplicateField(fieldName, node, old, value);
			}
		}
		long endIndex = jp.getCurrentLocation().getCharOffset() + 1;
		setTextOnWrappedNode(jp, node, startIndex, endIndex);
		return node;
	}

	/**
	 * Method called to deserialize JSON Array into WrappedArrayNode.
	 */
	protected WrappedArrayNode deserializeWrappedArray(JsonParser jp,
			DeserializationContext ctxt, int level) throws IOException,
			JsonProcessingException {

		final WrappedArrayNode node = getNodeFactory(ctxt).wrappedArrayNode();

		long startIndex = jp.getCurrentLocation().getCharOffset();

		// At the limit the elements are skipped and the array stays empty apart from its raw text.
		if (level == maxLevel) {
			jp.skipChildren();
		} else {
			while (jp.nextToken() != JsonToken.END_ARRAY) {
				node.add(deserializeWrappedAny(jp, ctxt, level));
			}
		}
		long endIndex = jp.getCurrentLocation().getCharOffset() + 1;
		setTextOnWrappedNode(jp, node, startIndex, endIndex);
		return node;
	}

	protected JsonNode deserializeWrappedAny(JsonParser jp,
			DeserializationContext ctxt, int level) throws IOException,
			JsonProcessingException {
		final WrappedJsonNodeFactory nodeFactory = getNodeFactory(ctxt);
		switch (jp.getCurrentToken()) {
		case START_OBJECT:
		case FIELD_NAME:
			return deserializeWrappedObject(jp, ctxt, level + 1);
		case START_ARRAY:
			return deserializeWrappedArray(jp, ctxt, level + 1);
		case VALUE_STRING: {

			// The offsets are read around getText because fetching a string's text can advance the
			// parser.
			long startIndex = jp.getCurrentLocation().getCharOffset();

			final WrappedTextNode textNode = nodeFactory
					.wrappedTextNode(jp.getText());
			long endIndex = jp.getCurrentLocation().getCharOffset() + 1;

			setTextOnWrappedNode(jp, textNode, startIndex, endIndex);

			return textNode;
		}
		case VALUE_NUMBER_INT: { // Integers...
			NumericNode node = null;
			JsonParser.NumberType numberType = jp.getNumberType();
			// Big integers, or every integer when USE_BIG_INTEGER_FOR_INTS is on, become
			// BigInteger nodes; otherwise int-sized values stay int and the rest become long.
			if (numberType == JsonParser.NumberType.BIG_INTEGER
					|| ctxt.isEnabled(DeserializationConfig.Feature.USE_BIG_INTEGER_FOR_INTS)) {
				node = nodeFactory.numberNode(jp.getBigIntegerValue());
			} else if (numberType == JsonParser.NumberType.INT) {
				node = nodeFactory.numberNode(jp.getIntValue());
			} else { // Defaults to "as small as possible"
				node = nodeFactory.numberNode(jp.getLongValue());
			}

			// The start is counted back from the end by the token's length: with an offset of 9
			// and text 123, the end is 10 and the start is 7.
			long endIndex = jp.getCurrentLocation().getCharOffset() + 1;
			long startIndex = endIndex - jp.getTextLength();
			setTextOnWrappedNode(jp, node, startIndex, endIndex);
			return node;
		}
		case VALUE_NUMBER_FLOAT: { // Floating point...
			NumericNode node = null;
			JsonParser.NumberType numberType = jp.getNumberType();

			if (numberType == JsonParser.NumberType.BIG_DECIMAL
					|| ctxt.isEnabled(DeserializationConfig.Feature.USE_BIG_DECIMAL_FOR_FLOATS)) {
				node = nodeFactory.numberNode(jp.getDecimalValue());
			} else { // Defaults to Double
				node = nodeFactory.numberNode(jp.getDoubleValue());
			}
			long endIndex = jp.getCurrentLocation().getCharOffset() + 1;
			long startIndex = endIndex - jp.getTextLength();
			setTextOnWrappedNode(jp, node, startIndex, endIndex);
			return node;
		}
		// Booleans, nulls and embedded objects get no source text.
		case VALUE_TRUE:
			return nodeFactory.wrappedBooleanNode(true);
		case VALUE_FALSE:
			return nodeFactory.wrappedBooleanNode(false);

		case VALUE_NULL:
			return nodeFactory.wrappedNullNode();
		case VALUE_EMBEDDED_OBJECT:
			return nodeFactory.POJONode(jp.getEmbeddedObject());
		}
		// Tokens not handled above end in a mapping exception.
		throw ctxt.mappingException(getValueClass());
	}

	// Stores the node's source text, cut from the original JSON string
	private void setTextOnWrappedNode(JsonParser jp, JsonNode node,
			long startIndex, long endIndex) throws IOException,
			JsonParseException {

		// Only WrapperNode instances take text, so numeric nodes get it only if the factory
		// returns such nodes.
		if ((node instanceof WrapperNode) && (ctx != null)) {
			String originalString = ctx.getOriginalString();

			// A start of -1 or a missing source string skips the slice; the offsets are cast to
			// int for substring.
			if ((startIndex != -1) && (originalString != null)) {
				String substring = originalString.substring((int) startIndex,
						(int) endIndex);
				((WrapperNode) node).setChildText(substring);
			}
		}
	}

	/**
	 * LevelBasedJsonResolverHelper installs WrappedJsonNodeFactory.instance on its mapper; any
	 * other factory fails here before a node is built.
	 */
	private WrappedJsonNodeFactory getNodeFactory(DeserializationContext ctxt)
			throws WrappedJsonProcessingException {

		JsonNodeFactory baseFactory = ctxt.getNodeFactory();
		WrappedJsonNodeFactory nodeFactory = null;
		if (baseFactory instanceof WrappedJsonNodeFactory) {
			nodeFactory = (WrappedJsonNodeFactory) baseFactory;
		} else {
			throw new WrappedJsonProcessingException(
					"This JsonNodeDeserializer supports only WrappedJsonNodeFactory.");
		}
		return nodeFactory;
	}
}
