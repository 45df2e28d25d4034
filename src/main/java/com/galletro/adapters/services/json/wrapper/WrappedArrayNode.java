/*
 * Wraps a Jackson ArrayNode in a ContainerNode subclass that forwards most JsonNode and ArrayNode
 * operations to the wrapped array, so it can be placed in a tree as an ordinary JsonNode. An
 * optional childText replaces the array's text in getValueAsText and toString, while serialization
 * still writes the wrapped array. The addCAFArray and addCAFObject methods build nested wrapper
 * nodes with the same factory and append them, so trees built through them keep wrappers at each
 * container level. Equality follows the wrapped array's content, while the hash code is fixed per
 * instance.
 */
package com.galletro.adapters.services.json.wrapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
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
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ContainerNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

public class WrappedArrayNode extends ContainerNode implements WrapperNode {

    /**
     * Holds the actual elements; every read and mutation below goes through it, so changes made
     * through the wrapper and changes made directly on this ArrayNode are the same changes.
     */
    private ArrayNode delegateNode;

    /**
     * When non-null, overrides the array's own text in getValueAsText and toString; it starts null
     * and changes only through setChildText.
     */
    private String childText;
    /**
     * Factory kept for creating nested wrapper nodes in customObjectNode, addCAFArray and
     * addCAFObject, so children share this node's factory.
     */
    private JsonNodeFactory jnf;
    /**
     * Private per-instance object whose identity hash serves as this wrapper's hash code, keeping
     * the hash independent of the array's contents.
     */
    private Object hashCodeObject = new Object();

    /**
     * Starts with a fresh empty ArrayNode built by the given factory.
     */
    public WrappedArrayNode(JsonNodeFactory nc) {
        super(nc);
        jnf = nc;
        setDelegateNode(new ArrayNode(nc));
    }

    /**
     * Keeps a reference to the given ArrayNode rather than a copy, and uses the shared default
     * JsonNodeFactory for nested nodes created later.
     */
    public WrappedArrayNode(ArrayNode node) {
        super(JsonNodeFactory.instance);
        jnf = JsonNodeFactory.instance;
        setDelegateNode(node);
    }

    public ArrayNode getDelegateNode() {
        return delegateNode;
    }

    public void setDelegateNode(ArrayNode delegateNode) {
        this.delegateNode = delegateNode;
    }

    @Override
    public String getChildText() {
        return childText;
    }

    @Override
    public void setChildText(String childText) {
        this.childText = childText;
    }

    /**
     * Creates a WrappedObjectNode with this node's factory but does not attach it anywhere; the
     * caller must add it.
     */
    public WrappedObjectNode customObjectNode() {
        return new WrappedObjectNode(jnf);
    }

    public JsonToken asToken() {
        return getDelegateNode().asToken();
    }

    public boolean isContainerNode() {
        return getDelegateNode().isContainerNode();
    }

    public boolean isArray() {
        return getDelegateNode().isArray();
    }

    public int size() {
        return getDelegateNode().size();
    }

    /**
     * With childText "total" this returns "total" even for an array of three numbers; with
     * childText null it falls back to the ArrayNode's getValueAsText.
     */
    public String getValueAsText() {
        if (childText != null) {
            return childText;
        }
        return getDelegateNode().getValueAsText();
    }

    public Iterator<JsonNode> getElements() {
        return getDelegateNode().getElements();
    }

    public JsonNode get(int index) {
        return getDelegateNode().get(index);
    }

    public JsonNode get(String fieldName) {
        return getDelegateNode().get(fieldName);
    }

    public JsonNode path(String fieldName) {
        return getDelegateNode().path(fieldName);
    }

    public boolean isValueNode() {
        return getDelegateNode().isValueNode();
    }

    public JsonNode path(int index) {
        return getDelegateNode().path(index);
    }

    /**
     * Writes only the wrapped array's JSON, so an override set through setChildText never reaches
     * serialized output.
     */
    public final void serialize(JsonGenerator jg, SerializerProvider provider)
            throws IOException, JsonProcessingException {
        getDelegateNode().serialize(jg, provider);
    }

    public JsonParser traverse() {
        return getDelegateNode().traverse();
    }

    public boolean isMissingNode() {
        return getDelegateNode().isMissingNode();
    }

    public JsonParser.NumberType getNumberType() {
        return getDelegateNode().getNumberType();
    }

    public void serializeWithType(JsonGenerator jg, SerializerProvider provider, TypeSerializer typeSer)
            throws IOException, JsonProcessingException {
        getDelegateNode().serializeWithType(jg, provider, typeSer);
    }

    public JsonNode findValue(String fieldName) {
        return getDelegateNode().findValue(fieldName);
    }

    public boolean isObject() {
        return getDelegateNode().isObject();
    }

    public boolean isPojo() {
        return getDelegateNode().isPojo();
    }

    public List<JsonNode> findValues(String fieldName, List<JsonNode> foundSoFar) {
        return getDelegateNode().findValues(fieldName, foundSoFar);
    }

    public boolean isNumber() {
        return getDelegateNode().isNumber();
    }

    public boolean isIntegralNumber() {
        return getDelegateNode().isIntegralNumber();
    }

    public List<String> findValuesAsText(String fieldName, List<String> foundSoFar) {
        return getDelegateNode().findValuesAsText(fieldName, foundSoFar);
    }

    public boolean isFloatingPointNumber() {
        return getDelegateNode().isFloatingPointNumber();
    }

    public boolean isInt() {
        return getDelegateNode().isInt();
    }

    public ObjectNode findParent(String fieldName) {
        return getDelegateNode().findParent(fieldName);
    }

    public boolean isLong() {
        return getDelegateNode().isLong();
    }

    public boolean isDouble() {
        return getDelegateNode().isDouble();
    }

    public List<JsonNode> findParents(String fieldName, List<JsonNode> foundSoFar) {
        return getDelegateNode().findParents(fieldName, foundSoFar);
    }

    public boolean isBigDecimal() {
        return getDelegateNode().isBigDecimal();
    }

    public boolean isBigInteger() {
        return getDelegateNode().isBigInteger();
    }

    public boolean isTextual() {
        return getDelegateNode().isTextual();
    }

    public boolean isBoolean() {
        return getDelegateNode().isBoolean();
    }

    /**
     * Mutators such as set, add, insert and remove act on the wrapped array in place; the wrapper
     * holds no element state of its own.
     */
    public JsonNode set(int index, JsonNode value) {
        return getDelegateNode().set(index, value);
    }

    public boolean isNull() {
        return getDelegateNode().isNull();
    }

    public boolean isBinary() {
        return getDelegateNode().isBinary();
    }

    public void add(JsonNode value) {
        getDelegateNode().add(value);
    }

    /**
     * Hands back the delegate's own return value, not this wrapper.
     */
    public JsonNode addAll(ArrayNode other) {
        return getDelegateNode().addAll(other);
    }

    /**
     * Appends the elements of another wrapper's underlying array; a null argument adds nothing and
     * returns this wrapper instead of the delegate's result.
     */
    public JsonNode addAll(WrappedArrayNode other) {
        if (other != null) {
            return getDelegateNode().addAll(other.getDelegateNode());
        }
        return this;
    }

    public String getTextValue() {
        return getDelegateNode().getTextValue();
    }

    public JsonNode addAll(Collection<JsonNode> nodes) {
        return getDelegateNode().addAll(nodes);
    }

    public byte[] getBinaryValue()
            throws IOException {
        return getDelegateNode().getBinaryValue();
    }

    public void insert(int index, JsonNode value) {
        getDelegateNode().insert(index, value);
    }

    public boolean getBooleanValue() {
        return getDelegateNode().getBooleanValue();
    }

    public JsonNode remove(int index) {
        return getDelegateNode().remove(index);
    }

    public Number getNumberValue() {
        return getDelegateNode().getNumberValue();
    }

    /**
     * Empties the wrapped array and returns the delegate's result rather than this wrapper.
     */
    public ArrayNode removeAll() {
        return getDelegateNode().removeAll();
    }

    /**
     * Unlike addCAFArray, appends and returns a plain Jackson ArrayNode, so anything nested
     * through it has no childText support.
     */
    public ArrayNode addArray() {
        return getDelegateNode().addArray();
    }

    /**
     * Builds a new empty wrapper with this node's factory, appends the wrapper itself to the array
     * and returns it, so elements the caller adds to the returned node appear inside this array.
     */
    public WrappedArrayNode addCAFArray() {
        WrappedArrayNode node = new WrappedArrayNode(jnf);
        getDelegateNode().add(node);
        return node;
    }

    public int getIntValue() {
        return getDelegateNode().getIntValue();
    }

    /**
     * Appends and returns a plain Jackson ObjectNode; addCAFObject keeps a wrapper at the nested
     * level instead.
     */
    public ObjectNode addObject() {
        return getDelegateNode().addObject();
    }

    /**
     * Same pattern as addCAFArray: appends a new WrappedObjectNode built with this node's factory
     * and returns it for the caller to fill.
     */
    public WrappedObjectNode addCAFObject() {
        WrappedObjectNode node = new WrappedObjectNode(jnf);
        getDelegateNode().add(node);
        return node;
    }

    public long getLongValue() {
        return getDelegateNode().getLongValue();
    }

    public double getDoubleValue() {
        return getDelegateNode().getDoubleValue();
    }

    public BigDecimal getDecimalValue() {
        return getDelegateNode().getDecimalValue();
    }

    public BigInteger getBigIntegerValue() {
        return getDelegateNode().getBigIntegerValue();
    }

    public void addPOJO(Object value) {
        getDelegateNode().addPOJO(value);
    }

    public void addNull() {
        getDelegateNode().addNull();
    }

    public void add(int v) {
        getDelegateNode().add(v);
    }

    public void add(long v) {
        getDelegateNode().add(v);
    }

    public void add(float v) {
        getDelegateNode().add(v);
    }

    public void add(double v) {
        getDelegateNode().add(v);
    }

    public void add(BigDecimal v) {
        getDelegateNode().add(v);
    }

    public void add(String v) {
        getDelegateNode().add(v);
    }

    public void add(boolean v) {
        getDelegateNode().add(v);
    }

    public void add(byte[] v) {
        getDelegateNode().add(v);
    }

    /**
     * insertArray and insertObject place and return plain Jackson nodes, not wrappers.
     */
    public ArrayNode insertArray(int index) {
        return getDelegateNode().insertArray(index);
    }

    public int getValueAsInt() {
        return getDelegateNode().getValueAsInt();
    }

    public ObjectNode insertObject(int index) {
        return getDelegateNode().insertObject(index);
    }

    public void insertPOJO(int index, Object value) {
        getDelegateNode().insertPOJO(index, value);
    }

    public int getValueAsInt(int defaultValue) {
        return getDelegateNode().getValueAsInt(defaultValue);
    }

    public void insertNull(int index) {
        getDelegateNode().insertNull(index);
    }

    public void insert(int index, int v) {
        getDelegateNode().insert(index, v);
    }

    public void insert(int index, long v) {
        getDelegateNode().insert(index, v);
    }

    public void insert(int index, float v) {
        getDelegateNode().insert(index, v);
    }

    public long getValueAsLong() {
        return getDelegateNode().getValueAsLong();
    }

    public void insert(int index, double v) {
        getDelegateNode().insert(index, v);
    }

    public void insert(int index, BigDecimal v) {
        getDelegateNode().insert(index, v);
    }

    public void insert(int index, String v) {
        getDelegateNode().insert(index, v);
    }

    public long getValueAsLong(long defaultValue) {
        return getDelegateNode().getValueAsLong(defaultValue);
    }

    public void insert(int index, boolean v) {
        getDelegateNode().insert(index, v);
    }

    public void insert(int index, byte[] v) {
        getDelegateNode().insert(index, v);
    }

    public double getValueAsDouble() {
        return getDelegateNode().getValueAsDouble();
    }

    /**
     * Unwraps a WrappedArrayNode argument first, then accepts only an ArrayNode, so a wrapper
     * equals another wrapper or a bare ArrayNode whenever ArrayNode.equals accepts the pair;
     * anything else gives false.
     */
    public boolean equals(Object o) {
        if (o instanceof WrappedArrayNode) {
            o = ((WrappedArrayNode) o).getDelegateNode();
        }
        if (!(o instanceof ArrayNode)) {
            return false;
        }
        return getDelegateNode().equals(o);
    }

    public double getValueAsDouble(double defaultValue) {
        return getDelegateNode().getValueAsDouble(defaultValue);
    }

    /**
     * Uses the identity hash of hashCodeObject, so the value stays the same for this instance
     * while elements are added or removed.
     */
    public int hashCode() {
        return hashCodeObject.hashCode();
    }

    public boolean getValueAsBoolean() {
        return getDelegateNode().getValueAsBoolean();
    }

    /**
     * Same rule as getValueAsText: a non-null childText wins, otherwise the ArrayNode's JSON text
     * is returned.
     */
    public String toString() {
        if (childText != null) {
            return childText;
        }
        return getDelegateNode().toString();
    }

    public boolean getValueAsBoolean(boolean defaultValue) {
        return getDelegateNode().getValueAsBoolean(defaultValue);
    }

    public JsonNode _set(int index, JsonNode value) {
        return getDelegateNode()._set(index, value);
    }



    /**
     * Field-oriented queries (has by name, getFieldNames, getFields, with) go to the ArrayNode and
     * so behave as they do on a plain JSON array.
     */
    public boolean has(String fieldName) {
        return getDelegateNode().has(fieldName);
    }

    public boolean has(int index) {
        return getDelegateNode().has(index);
    }

    public Iterator<String> getFieldNames() {
        return getDelegateNode().getFieldNames();
    }

    public Iterator<Map.Entry<String, JsonNode>> getFields() {
        return getDelegateNode().getFields();
    }

    public JsonNode with(String propertyName) {
        return getDelegateNode().with(propertyName);
    }

}
