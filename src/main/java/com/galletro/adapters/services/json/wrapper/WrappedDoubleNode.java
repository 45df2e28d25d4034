/*
 * Wraps a double as a Jackson numeric node around a DoubleNode delegate, which answers almost
 * every JsonNode query. Through the WrapperNode accessors it also carries a child text that can
 * stand in for the number's text. getValueAsText and toString return that text if present;
 * otherwise they read the delegate's text once and keep it. Serialization, equals and hashCode
 * consult only the delegate.
 */
package com.galletro.adapters.services.json.wrapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.TypeSerializer;
import org.codehaus.jackson.node.DoubleNode;
import org.codehaus.jackson.node.NumericNode;
import org.codehaus.jackson.node.ObjectNode;

public class WrappedDoubleNode extends NumericNode implements WrapperNode {
	/**
	 * setDelegateNode can replace this without resetting childText.
	 */
	private DoubleNode delegateNode;
	/**
	 * Null on construction; filled either by setChildText or by the first getValueAsText call,
	 * after which it is returned without asking the delegate.
	 */
	private String childText;
	
	/**
	 * The delegate is set through setDelegateNode in the constructor, so every forwarding method
	 * has a delegate from the start.
	 */
	public WrappedDoubleNode(double v) {
		setDelegateNode(DoubleNode.valueOf(v));
	}
	
	/**
	 * Allocates a new wrapper per call, so identity comparison between two calls never matches;
	 * equals compares their delegates instead.
	 */
	public static WrappedDoubleNode valueOf(double v) {
		return new WrappedDoubleNode(v);
	}

	public DoubleNode getDelegateNode() {
		return delegateNode;
	}

	/**
	 * A swap here does not refresh childText: once getValueAsText has run, the old text persists
	 * until setChildText(null).
	 */
	public void setDelegateNode(DoubleNode delegateNode) {
		this.delegateNode = delegateNode;
	}

	/**
	 * The overrides that follow all look up getDelegateNode() each time, so answers such as
	 * isDouble or isIntegralNumber are the DoubleNode's own.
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
	public void serializeWithType(JsonGenerator jg, SerializerProvider provider, TypeSerializer typeSer) throws IOException, JsonProcessingException {
		getDelegateNode().serializeWithType(jg, provider, typeSer);
	}
	
	@Override
	public JsonToken asToken() {
		return getDelegateNode().asToken();
	}
	
	@Override
	public JsonParser.NumberType getNumberType() {
		return getDelegateNode().getNumberType();
	}
	
	@Override
	public JsonNode path(String fieldName) {
		return getDelegateNode().path(fieldName);
	}	

	@Override
	public int getValueAsInt() {
		return getDelegateNode().getValueAsInt();
	}
	
	@Override
	public boolean isFloatingPointNumber() {
		return getDelegateNode().isFloatingPointNumber();
	}
	
	@Override
	public int getValueAsInt(int defaultValue) {
		return getDelegateNode().getValueAsInt(defaultValue);
	}
	
	@Override
	public ObjectNode findParent(String fieldName) {
		return getDelegateNode().findParent(fieldName);
	}

	@Override
	public long getValueAsLong() {
		return getDelegateNode().getValueAsLong();
	}
	
	@Override
	public JsonNode path(int index) {
		return getDelegateNode().path(index);
	}
	
	@Override
	public long getValueAsLong(long defaultValue) {
		return getDelegateNode().getValueAsLong(defaultValue);
	}
	
	@Override
	public List<JsonNode> findValues(String fieldName, List<JsonNode> foundSoFar) {
		return getDelegateNode().findValues(fieldName, foundSoFar);
	}
	
	@Override
	public boolean isDouble() {
		return getDelegateNode().isDouble();
	}
	
	/**
	 * Routed through getValueAsText, so the child text shows up here, and a first call caches the
	 * delegate's text as a side effect.
	 */
	@Override
	public String toString() {
		return getValueAsText();
	}
	
	@Override
	public Number getNumberValue() {
		return getDelegateNode().getNumberValue();
	}
	
	@Override
	public double getValueAsDouble() {
		return getDelegateNode().getValueAsDouble();
	}
	
	@Override
	public List<String> findValuesAsText(String fieldName, List<String> foundSoFar) {
		return getDelegateNode().findValuesAsText(fieldName, foundSoFar);
	}
	
	@Override
	public int getIntValue() {
		return getDelegateNode().getIntValue();
	}
	
	@Override
	public double getValueAsDouble(double defaultValue) {
		return getDelegateNode().getValueAsDouble(defaultValue);
	}
	
	@Override
	public long getLongValue() {
		return getDelegateNode().getLongValue();
	}
	
	@Override
	public List<JsonNode> findParents(String fieldName, List<JsonNode> foundSoFar) {
		return getDelegateNode().findParents(fieldName, foundSoFar);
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
	public JsonParser traverse() {
		return getDelegateNode().traverse();
	}
	
	@Override
	public BigInteger getBigIntegerValue() {
		return getDelegateNode().getBigIntegerValue();
	}
	
	@Override
	public String getValueAsText() {
		// an explicitly set child text wins; otherwise the delegate's text is cached
		if(childText != null) {
			return childText;
		}
		
		// Caches the delegate's text in childText. Trace: getChildText() is null on a new wrapper,
		// the first getValueAsText() stores the delegate text, and getChildText() then returns
		// that string.
		return childText = getDelegateNode().getValueAsText();
	}

	/**
	 * Final; the delegate writes its double, so text set through setChildText never reaches the
	 * JSON output.
	 */
	@Override
	public final void serialize(JsonGenerator jg, SerializerProvider provider) throws IOException, JsonProcessingException {
		getDelegateNode().serialize(jg, provider);
	}
	
	@Override
	public boolean isContainerNode() {
		return getDelegateNode().isContainerNode();
	}
	
	/**
	 * Unwraps another WrappedDoubleNode so the comparison is delegate against delegate. The child
	 * texts are not compared, so wrappers showing different text can still be equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof WrappedDoubleNode) {
			o = ((WrappedDoubleNode) o).getDelegateNode();
		}
		return getDelegateNode().equals(o);
	}
	
	@Override
	public boolean isMissingNode() {
		return getDelegateNode().isMissingNode();
	}
	
	@Override
	public int hashCode() {
		// Uses the delegate's hash only, matching equals, which likewise ignores childText.
		return getDelegateNode().hashCode();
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
	public boolean isIntegralNumber() {
		return getDelegateNode().isIntegralNumber();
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
	public boolean isBigDecimal() {
		return getDelegateNode().isBigDecimal();
	}
	
	@Override
	public boolean isBigInteger() {
		return getDelegateNode().isBigInteger();
	}
	
	@Override
	public boolean isTextual() {
		return getDelegateNode().isTextual();
	}
	
	@Override
	public boolean isBoolean() {
		return getDelegateNode().isBoolean();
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
	public String getTextValue() {
		return getDelegateNode().getTextValue();
	}
	
	@Override
	public byte[] getBinaryValue() throws IOException {
		return getDelegateNode().getBinaryValue();
	}
	
	@Override
	public boolean getBooleanValue() {
		return getDelegateNode().getBooleanValue();
	}
	

	/**
	 * Lookups by index or name reach the scalar delegate, so they give the results of a
	 * non-container node.
	 */
	@Override
	public JsonNode get(int index) {
		return getDelegateNode().get(index);
	}
	
	@Override
	public JsonNode get(String fieldName) {
		return getDelegateNode().get(fieldName);
	}
	
	@Override
	public boolean getValueAsBoolean() {
		return getDelegateNode().getValueAsBoolean();
	}
	
	@Override
	public boolean getValueAsBoolean(boolean defaultValue) {
		return getDelegateNode().getValueAsBoolean(defaultValue);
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

	/**
	 * Plain field read: null until text is set or computed, with no fallback to the delegate.
	 */
	@Override
	public String getChildText() {
		return childText;
	}

	/**
	 * Setting null drops the override, so the next getValueAsText reads and caches the delegate
	 * text again.
	 */
	@Override
	public void setChildText(String childText) {
		this.childText = childText;
	}
}
