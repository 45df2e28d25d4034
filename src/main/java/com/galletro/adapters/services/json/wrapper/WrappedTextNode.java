/*
 * Wraps a TextNode and forwards almost every JsonNode query, navigation and serialization call to
 * it. A separate child-text string changes only toString. Equality and hashing follow the wrapped
 * TextNode, so a wrapper matches another wrapper, or a plain TextNode, that holds the same string.
 * Every forwarding method reads delegateNode, so it must be set before any of them is called.
 */
package com.galletro.adapters.services.json.wrapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.Base64Variant;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.TypeSerializer;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.TextNode;
import org.codehaus.jackson.node.ValueNode;

public class WrappedTextNode extends ValueNode implements WrapperNode {

	private TextNode delegateNode;

	/**
	 * Read only by toString. serialize, equals, hashCode and getValueAsText all ignore it and use
	 * the delegate alone.
	 */
	private String childText;

	/**
	 * A null argument leaves delegateNode null until setDelegateNode supplies one.
	 */
	public WrappedTextNode(String v) {
		if (v != null)
			this.setDelegateNode(TextNode.valueOf(v));
	}
	/**
	 * Maps null input to a null result instead of building a wrapper without a delegate.
	 */
	public static WrappedTextNode valueOf(String v){
		if (v==null)
			return null;
		return new WrappedTextNode(v);
	}

	public TextNode getDelegateNode() {
		return delegateNode;
	}
	public void setDelegateNode(TextNode delegateNode) {
		this.delegateNode = delegateNode;
	}

	/**
	 * The type tests answer exactly as the inner TextNode does, so the wrapper reports itself as a
	 * textual value node, not a container, number or boolean.
	 */
	@Override
	public boolean isValueNode() {
		return getDelegateNode().isValueNode();
	}
	@Override
	public JsonNode findValue(String fieldName) {
		return getDelegateNode().findValue(fieldName);
	}
	@Override
	public void serializeWithType(JsonGenerator jg, SerializerProvider provider, TypeSerializer typeSer)
			throws IOException, JsonProcessingException {
		getDelegateNode().serializeWithType(jg, provider, typeSer);
	}
	@Override
	public JsonNode path(String fieldName) {
		return getDelegateNode().path(fieldName);
	}
	@Override
	public JsonToken asToken() {
		return getDelegateNode().asToken();
	}
	@Override
	public ObjectNode findParent(String fieldName) {
		return getDelegateNode().findParent(fieldName);
	}
	@Override
	public boolean isTextual() {
		return getDelegateNode().isTextual();
	}
	@Override
	public JsonNode path(int index) {
		return getDelegateNode().path(index);
	}
	@Override
	public List<JsonNode> findValues(String fieldName, List<JsonNode> foundSoFar) {
		return getDelegateNode().findValues(fieldName, foundSoFar);
	}
	@Override
	public String getTextValue() {
		return getDelegateNode().getTextValue();
	}
	public byte[] getBinaryValue(Base64Variant b64variant) throws IOException {
		return getDelegateNode().getBinaryValue(b64variant);
	}
	@Override
	public List<String> findValuesAsText(String fieldName, List<String> foundSoFar) {
		return getDelegateNode().findValuesAsText(fieldName, foundSoFar);
	}
	@Override
	public List<JsonNode> findParents(String fieldName, List<JsonNode> foundSoFar) {
		return getDelegateNode().findParents(fieldName, foundSoFar);
	}
	@Override
	public JsonParser traverse() {
		return getDelegateNode().traverse();
	}
	@Override
	public boolean isContainerNode() {
		return getDelegateNode().isContainerNode();
	}
	@Override
	public boolean isMissingNode() {
		return getDelegateNode().isMissingNode();
	}
	@Override
	public JsonParser.NumberType getNumberType() {
		return getDelegateNode().getNumberType();
	}
	@Override
	public boolean isArray() {
		return getDelegateNode().isArray();
	}
	@Override
	public boolean isObject() {
		return getDelegateNode().isObject();
	}
	@Override
	public boolean isPojo() {
		return getDelegateNode().isPojo();
	}
	@Override
	public boolean isNumber() {
		return getDelegateNode().isNumber();
	}
	@Override
	public boolean isIntegralNumber() {
		return getDelegateNode().isIntegralNumber();
	}
	@Override
	public boolean isFloatingPointNumber() {
		return getDelegateNode().isFloatingPointNumber();
	}
	@Override
	public boolean isInt() {
		return getDelegateNode().isInt();
	}
	@Override
	public boolean isLong() {
		return getDelegateNode().isLong();
	}
	@Override
	public boolean isDouble() {
		return getDelegateNode().isDouble();
	}
	@Override
	public boolean isBigDecimal() {
		return getDelegateNode().isBigDecimal();
	}
	@Override
	public boolean isBigInteger() {
		return getDelegateNode().isBigInteger();
	}
	@Override
	public byte[] getBinaryValue() throws IOException {
		return getDelegateNode().getBinaryValue();
	}
	@Override
	public boolean isBoolean() {
		return getDelegateNode().isBoolean();
	}
	@Override
	public String getValueAsText() {
		return getDelegateNode().getValueAsText();
	}
	@Override
	public boolean isNull() {
		return getDelegateNode().isNull();
	}
	@Override
	public boolean isBinary() {
		return getDelegateNode().isBinary();
	}
	@Override
	public boolean getValueAsBoolean(boolean defaultValue) {
		return getDelegateNode().getValueAsBoolean(defaultValue);
	}
	/**
	 * TextNode parses its text. For example, "42" gives 42, while "abc" gives defaultValue.
	 */
	@Override
	public int getValueAsInt(int defaultValue) {
		return getDelegateNode().getValueAsInt(defaultValue);
	}
	@Override
	public long getValueAsLong(long defaultValue) {
		return getDelegateNode().getValueAsLong(defaultValue);
	}
	@Override
	public double getValueAsDouble(double defaultValue) {
		return getDelegateNode().getValueAsDouble(defaultValue);
	}
	/**
	 * Final, so subclasses cannot change the output. Child text never reaches the serialized JSON;
	 * only the delegate's string is written.
	 */
	@Override
	public final void serialize(JsonGenerator jg, SerializerProvider provider)
			throws IOException, JsonProcessingException {
		getDelegateNode().serialize(jg, provider);
	}
	/**
	 * Another wrapper is unwrapped first, so two wrappers holding "x" compare equal through their
	 * TextNodes. A non-wrapper argument goes straight to TextNode.equals.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof WrappedTextNode) {
			o = ((WrappedTextNode) o).getDelegateNode();
		}
		return getDelegateNode().equals(o);
	}
	/**
	 * Uses the delegate's hash so that it stays consistent with equals.
	 */
	@Override
	public int hashCode() {
		return getDelegateNode().hashCode();
	}
	/**
	 * With no child text, the delegate renders quoted JSON: a value of abc prints as "abc" with
	 * the quotes included.
	 */
	@Override
	public String toString() {
		if (this.childText != null)
			return this.childText;
		return getDelegateNode().toString();
	}
	@Override
	public boolean getBooleanValue() {
		return getDelegateNode().getBooleanValue();
	}
	@Override
	public Number getNumberValue() {
		return getDelegateNode().getNumberValue();
	}
	@Override
	public int getIntValue() {
		return getDelegateNode().getIntValue();
	}
	@Override
	public long getLongValue() {
		return getDelegateNode().getLongValue();
	}
	@Override
	public double getDoubleValue() {
		return getDelegateNode().getDoubleValue();
	}
	@Override
	public BigDecimal getDecimalValue() {
		return getDelegateNode().getDecimalValue();
	}
	@Override
	public BigInteger getBigIntegerValue() {
		return getDelegateNode().getBigIntegerValue();
	}
	@Override
	public JsonNode get(int index) {
		return getDelegateNode().get(index);
	}
	@Override
	public JsonNode get(String fieldName) {
		return getDelegateNode().get(fieldName);
	}
	@Override
	public int getValueAsInt() {
		return getDelegateNode().getValueAsInt();
	}
	@Override
	public long getValueAsLong() {
		return getDelegateNode().getValueAsLong();
	}
	@Override
	public double getValueAsDouble() {
		return getDelegateNode().getValueAsDouble();
	}
	@Override
	public boolean getValueAsBoolean() {
		return getDelegateNode().getValueAsBoolean();
	}
	@Override
	public boolean has(String fieldName) {
		return getDelegateNode().has(fieldName);
	}
	@Override
	public boolean has(int index) {
		return getDelegateNode().has(index);
	}
	@Override
	public int size() {
		return getDelegateNode().size();
	}
	@Override
	public Iterator<JsonNode> getElements() {
		return getDelegateNode().getElements();
	}
	@Override
	public Iterator<String> getFieldNames() {
		return getDelegateNode().getFieldNames();
	}
	@Override
	public Iterator<Map.Entry<String, JsonNode>> getFields() {
		return getDelegateNode().getFields();
	}
	@Override
	public JsonNode with(String propertyName) {
		return getDelegateNode().with(propertyName);
	}

	@Override
	public String getChildText() {
		return childText;
	}

	@Override
	public void setChildText(String childText) {
		this.childText = childText;
	}
}
