/*
 * Wraps a Jackson BigIntegerNode in a NumericNode subclass that forwards its JsonNode operations
 * to the wrapped value. Text goes through childText, which getValueAsText fills lazily from the
 * delegate and setChildText can replace, while setDelegateNode clears it so the next read
 * recomputes. toString and getValueAsText therefore share that cached or overridden text, but
 * serialize and traverse still use the wrapped number. Equality and hashing follow the wrapped
 * node, unwrapping another wrapper before comparing.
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
import org.codehaus.jackson.node.BigIntegerNode;
import org.codehaus.jackson.node.NumericNode;
import org.codehaus.jackson.node.ObjectNode;

public class WrappedBigIntegerNode extends NumericNode implements WrapperNode {

    /**
     * Holds the actual numeric value; replaced only through setDelegateNode, which the constructor
     * also uses.
     */
    private BigIntegerNode delegateNode;

    /**
     * Cached or caller-supplied text for the value; null means not yet computed, and the next
     * getValueAsText fills it from the delegate.
     */
    private String childText;

    /**
     * Builds the delegate from the given BigInteger, and going through setDelegateNode leaves
     * childText null.
     */
    public WrappedBigIntegerNode(BigInteger v) {
        setDelegateNode(BigIntegerNode.valueOf(v));
    }

    /**
     * Creates a new wrapper on every call; instances are not shared or cached.
     */
    public static WrappedBigIntegerNode valueOf(BigInteger v) {
        return new WrappedBigIntegerNode(v);
    }

    public BigIntegerNode getDelegateNode() {
        return delegateNode;
    }

    /**
     * Clearing childText keeps cached text from describing a previous value; text set through
     * setChildText is dropped as well.
     */
    public void setDelegateNode(BigIntegerNode delegateNode) {
        this.delegateNode = delegateNode;
        this.childText = null;
    }

    public boolean isValueNode() {
        return delegateNode.isValueNode();
    }

    public JsonToken asToken() {
        return delegateNode.asToken();
    }

    public JsonNode findValue(String fieldName) {
        return delegateNode.findValue(fieldName);
    }

    public void serializeWithType(JsonGenerator jg, SerializerProvider provider, TypeSerializer typeSer)
            throws IOException, JsonProcessingException {
        delegateNode.serializeWithType(jg, provider, typeSer);
    }

    public JsonParser.NumberType getNumberType() {
        return delegateNode.getNumberType();
    }

    public JsonNode path(String fieldName) {
        return delegateNode.path(fieldName);
    }

    public boolean isIntegralNumber() {
        return delegateNode.isIntegralNumber();
    }

    public int getValueAsInt() {
        return delegateNode.getValueAsInt();
    }

    public boolean isBigInteger() {
        return delegateNode.isBigInteger();
    }

    public int getValueAsInt(int defaultValue) {
        return delegateNode.getValueAsInt(defaultValue);
    }

    public Number getNumberValue() {
        return delegateNode.getNumberValue();
    }

    public ObjectNode findParent(String fieldName) {
        return delegateNode.findParent(fieldName);
    }

    public long getValueAsLong() {
        return delegateNode.getValueAsLong();
    }

    public int getIntValue() {
        return delegateNode.getIntValue();
    }

    public JsonNode path(int index) {
        return delegateNode.path(index);
    }

    public long getLongValue() {
        return delegateNode.getLongValue();
    }

    public long getValueAsLong(long defaultValue) {
        return delegateNode.getValueAsLong(defaultValue);
    }

    public List<JsonNode> findValues(String fieldName, List<JsonNode> foundSoFar) {
        return delegateNode.findValues(fieldName, foundSoFar);
    }

    public BigInteger getBigIntegerValue() {
        return delegateNode.getBigIntegerValue();
    }

    /**
     * Shares getValueAsText, so calling toString also fills the childText cache.
     */
    public String toString() {
        return getValueAsText();
    }

    public double getValueAsDouble() {
        return delegateNode.getValueAsDouble();
    }

    public List<String> findValuesAsText(String fieldName, List<String> foundSoFar) {
        return delegateNode.findValuesAsText(fieldName, foundSoFar);
    }

    public double getDoubleValue() {
        return delegateNode.getDoubleValue();
    }

    public double getValueAsDouble(double defaultValue) {
        return delegateNode.getValueAsDouble(defaultValue);
    }

    public BigDecimal getDecimalValue() {
        return delegateNode.getDecimalValue();
    }

    public List<JsonNode> findParents(String fieldName, List<JsonNode> foundSoFar) {
        return delegateNode.findParents(fieldName, foundSoFar);
    }

    /**
     * For a value 12345 the first call stores and returns "12345" and later calls return the
     * stored string; after setChildText("n/a") both this and toString return "n/a" until
     * setDelegateNode clears it.
     */
    public String getValueAsText() {
        if (childText != null) {
            return childText;
        }
        return (childText = delegateNode.getValueAsText());
    }

    public JsonParser traverse() {
        return delegateNode.traverse();
    }

    public boolean getValueAsBoolean(boolean defaultValue) {
        return delegateNode.getValueAsBoolean(defaultValue);
    }

    /**
     * Writes the wrapped BigIntegerNode, so a childText override does not reach serialized JSON.
     */
    public final void serialize(JsonGenerator jg, SerializerProvider provider)
            throws IOException, JsonProcessingException {
        delegateNode.serialize(jg, provider);
    }

    public boolean isContainerNode() {
        return delegateNode.isContainerNode();
    }

    /**
     * A wrapper argument is replaced by its delegate, so a wrapper equals another wrapper or a
     * bare node whenever BigIntegerNode.equals accepts the unwrapped pair.
     */
    public boolean equals(Object o) {
        if (o instanceof WrappedBigIntegerNode) {
            o = ((WrappedBigIntegerNode) o).getDelegateNode();
        }
        return delegateNode.equals(o);
    }

    public boolean isMissingNode() {
        return delegateNode.isMissingNode();
    }

    /**
     * Taken from the wrapped node, so wrappers that are equal through their delegates also share a
     * hash code.
     */
    public int hashCode() {
        return delegateNode.hashCode();
    }

    public boolean isArray() {
        return delegateNode.isArray();
    }

    public boolean isObject() {
        return delegateNode.isObject();
    }

    public boolean isPojo() {
        return delegateNode.isPojo();
    }

    public boolean isFloatingPointNumber() {
        return delegateNode.isFloatingPointNumber();
    }

    public boolean isInt() {
        return delegateNode.isInt();
    }

    public boolean isLong() {
        return delegateNode.isLong();
    }

    public boolean isDouble() {
        return delegateNode.isDouble();
    }

    public boolean isBigDecimal() {
        return delegateNode.isBigDecimal();
    }

    public boolean isTextual() {
        return delegateNode.isTextual();
    }

    public boolean isBoolean() {
        return delegateNode.isBoolean();
    }

    public boolean isNull() {
        return delegateNode.isNull();
    }

    public boolean isBinary() {
        return delegateNode.isBinary();
    }

    public String getTextValue() {
        return delegateNode.getTextValue();
    }

    public byte[] getBinaryValue()
            throws IOException {
        return delegateNode.getBinaryValue();
    }

    public boolean getBooleanValue() {
        return delegateNode.getBooleanValue();
    }

    /**
     * Container-style lookups (get, has, size, getElements, getFields, with) are answered by the
     * wrapped scalar node, so they behave as on a plain numeric JSON value.
     */
    public JsonNode get(int index) {
        return delegateNode.get(index);
    }

    public JsonNode get(String fieldName) {
        return delegateNode.get(fieldName);
    }

    public boolean getValueAsBoolean() {
        return delegateNode.getValueAsBoolean();
    }

    public boolean has(String fieldName) {
        return delegateNode.has(fieldName);
    }

    public boolean has(int index) {
        return delegateNode.has(index);
    }

    public int size() {
        return delegateNode.size();
    }

    public Iterator<JsonNode> getElements() {
        return delegateNode.getElements();
    }

    public Iterator<String> getFieldNames() {
        return delegateNode.getFieldNames();
    }

    public Iterator<Map.Entry<String, JsonNode>> getFields() {
        return delegateNode.getFields();
    }

    public JsonNode with(String propertyName) {
        return delegateNode.with(propertyName);
    }

    /**
     * Returns null until getValueAsText or toString has run or setChildText has been called, since
     * the cache is filled lazily.
     */
    public String getChildText() {
        return childText;
    }

    public void setChildText(String childText) {
        this.childText = childText;
    }
}
