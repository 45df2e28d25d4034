/*
 * Wraps one Jackson LongNode so a long value can sit in a JSON tree as a NumericNode with a
 * replaceable text form. Queries, conversions, serialization, equals and hashCode are all
 * forwarded to the node returned by getDelegateNode, so type flags and output are those of a bare
 * LongNode. The one piece of local state is childText. getValueAsText caches the delegate's text
 * there on first use, setChildText can overwrite or clear it, and toString reads through it. Both
 * the constructor and valueOf set the delegate, which every forwarding method needs to be
 * non-null.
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
import org.codehaus.jackson.node.LongNode;
import org.codehaus.jackson.node.NumericNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Being a NumericNode rather than a LongNode, it is matched by instanceof NumericNode or JsonNode
 * checks but not by instanceof LongNode. WrapperNode is satisfied through getChildText and
 * setChildText.
 */
public class WrappedLongNode extends NumericNode implements WrapperNode {
    /**
     * Wrapped long value, dereferenced by every forwarding method, so it must not be null. The
     * reference is stored as given.
     */
    private LongNode delegateNode;
    /**
     * Null until getValueAsText fills it or setChildText sets it. It is consulted only by
     * getValueAsText (and toString through it) and by getChildText.
     */
    private String childText;
  
    /**
     * Sets the delegate at construction so forwarding methods work at once; childText stays null
     * until first needed.
     */
    public WrappedLongNode(long v) {
        this.setDelegateNode(LongNode.valueOf(v));
    }
    
    /**
     * Allocates a new wrapper on each call, so no two callers share one childText. Equal longs
     * still give wrappers that are equal and hash alike.
     */
    public static WrappedLongNode valueOf(long value) {
        return new WrappedLongNode(value);
    }
      
    public LongNode getDelegateNode() {
        return delegateNode;
    }

    /**
     * Swapping the delegate leaves childText as it was, so text cached from the old value keeps
     * being returned until setChildText(null) clears it. A null delegate makes every forwarding
     * call fail with NullPointerException.
     */
    public void setDelegateNode(LongNode delegateNode) {
        this.delegateNode = delegateNode;
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#isValueNode()
     */
    @Override
    public boolean isValueNode() {
        return this.getDelegateNode().isValueNode();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#asToken()
     */
    public JsonToken asToken() {
        // Several overrides here, this one included, carry no @Override mark. They still replace
        // the JsonNode methods of the same signature, but the compiler would stay silent if a
        // signature no longer matched, so keep names and parameter types exact.
        return this.getDelegateNode().asToken();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#findValue(java.lang.String)
     */
    @Override
    public JsonNode findValue(String fieldName) {
        return this.getDelegateNode().findValue(fieldName);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#serializeWithType(org.codehaus.jackson.JsonGenerator, org.codehaus.jackson.map.SerializerProvider, org.codehaus.jackson.map.TypeSerializer)
     */
    @Override
    public void serializeWithType(JsonGenerator jg, SerializerProvider provider,
            TypeSerializer typeSer) throws IOException,
            JsonProcessingException {
        // The delegate writes typed output too, so any text set through setChildText never shows
        // up here.
        this.getDelegateNode().serializeWithType(jg, provider, typeSer);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#getNumberType()
     */
    @Override
    public JsonParser.NumberType getNumberType() {
        // Reported by the delegate, so code switching on the number type treats this wrapper as a
        // long.
        return this.getDelegateNode().getNumberType();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#isIntegralNumber()
     */
    @Override
    public boolean isIntegralNumber() {
        return this.getDelegateNode().isIntegralNumber();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#path(java.lang.String)
     */
    @Override
    public JsonNode path(String fieldName) {
        return this.getDelegateNode().path(fieldName);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#isLong()
     */
    public boolean isLong() {
        // Answers for the stored long, so callers testing isLong before getLongValue get the
        // delegate's verdict rather than one based on the wrapper class.
        return this.getDelegateNode().isLong();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#getValueAsInt()
     */
    @Override
    public int getValueAsInt() {
        return this.getDelegateNode().getValueAsInt();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#getNumberValue()
     */
    @Override
    public Number getNumberValue() {
        return this.getDelegateNode().getNumberValue();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#getValueAsInt(int)
     */
    @Override
    public int getValueAsInt(int defaultValue) {
        return this.getDelegateNode().getValueAsInt(defaultValue);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#getIntValue()
     */
    @Override
    public int getIntValue() {
        // Narrowing is done by LongNode with a plain cast, so values outside the int range wrap
        // around: a node built from 4294967297L (2^32 + 1) returns 1 here.
        return this.getDelegateNode().getIntValue();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#findParent(java.lang.String)
     */
    @Override
    public ObjectNode findParent(String fieldName) {
        return this.getDelegateNode().findParent(fieldName);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#getValueAsLong()
     */
    @Override
    public long getValueAsLong() {
        // Conversions here read the delegate's long and never childText, so an overridden text
        // does not change the number returned.
        return this.getDelegateNode().getValueAsLong();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#getLongValue()
     */
    @Override
    public long getLongValue() {
        return this.getDelegateNode().getLongValue();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#path(int)
     */
    @Override
    public JsonNode path(int index) {
        return this.getDelegateNode().path(index);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#getValueAsLong(long)
     */
    @Override
    public long getValueAsLong(long defaultValue) {
        return this.getDelegateNode().getValueAsLong(defaultValue);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#getDoubleValue()
     */
    @Override
    public double getDoubleValue() {
        return this.getDelegateNode().getDoubleValue();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#findValues(java.lang.String, java.util.List)
     */
    @Override
    public List<JsonNode> findValues(String fieldName, List<JsonNode> foundSoFar) {
        // foundSoFar goes to the delegate unchanged and its result is returned as is, so list
        // building during a tree search follows LongNode's rules.
        return this.getDelegateNode().findValues(fieldName, foundSoFar);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#toString()
     */
    @Override
    public String toString() {
        // Goes through getValueAsText, so it shows childText when set and caches the delegate's
        // text on first call. For example, a node built from 12 with setChildText("12L") returns
        // "12L".
        return this.getValueAsText();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#getDecimalValue()
     */
    @Override
    public BigDecimal getDecimalValue() {
        return this.getDelegateNode().getDecimalValue();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#getValueAsDouble()
     */
    @Override
    public double getValueAsDouble() {
        return this.getDelegateNode().getValueAsDouble();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#findValuesAsText(java.lang.String, java.util.List)
     */
    @Override
    public List<String> findValuesAsText(String fieldName,
            List<String> foundSoFar) {
        // Strings gathered here come from the delegate, so childText is not used in this search.
        return this.getDelegateNode().findValuesAsText(fieldName, foundSoFar);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#getBigIntegerValue()
     */
    @Override
    public BigInteger getBigIntegerValue() {
        return this.getDelegateNode().getBigIntegerValue();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#getValueAsDouble(double)
     */
    @Override
    public double getValueAsDouble(double defaultValue) {
        return this.getDelegateNode().getValueAsDouble(defaultValue);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#getValueAsText()
     */
    @Override
    public String getValueAsText() {
        // Cache hit: a non-null childText is returned as it stands, whether it came from an
        // earlier call or from setChildText.
        if (childText != null)
            return childText;
        else {
            // Cache miss: the delegate's text, e.g. "-5" for a node built from -5L, is saved and
            // returned, so toString and later calls reuse that same string.
            childText = this.getDelegateNode().getValueAsText();
            return childText;
        }
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#findParents(java.lang.String, java.util.List)
     */
    @Override
    public List<JsonNode> findParents(String fieldName,
            List<JsonNode> foundSoFar) {
        return this.getDelegateNode().findParents(fieldName, foundSoFar);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#getValueAsBoolean(boolean)
     */
    @Override
    public boolean getValueAsBoolean(boolean defaultValue) {
        return this.getDelegateNode().getValueAsBoolean(defaultValue);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#traverse()
     */
    public JsonParser traverse() {
        // Also without @Override, like asToken. The parser it returns walks the delegate, so its
        // tokens carry the stored long and not childText.
        return this.getDelegateNode().traverse();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#serialize(org.codehaus.jackson.JsonGenerator, org.codehaus.jackson.map.SerializerProvider)
     */
    @Override
    public final void serialize(JsonGenerator jg, SerializerProvider provider)
            throws IOException, JsonProcessingException {
        // Final, so no subclass can alter the written form. The delegate writes its own long,
        // which keeps childText out of serialized JSON.
        this.getDelegateNode().serialize(jg, provider);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Only another WrappedLongNode is unwrapped. Any other object, such as a WrappedIntNode
        // holding the same number or a bare LongNode, reaches LongNode.equals exactly as it was
        // passed in.
        if (o instanceof WrappedLongNode) {
            o = ((WrappedLongNode) o).getDelegateNode();
        }
        return this.getDelegateNode().equals(o);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#isContainerNode()
     */
    @Override
    public boolean isContainerNode() {
        return this.getDelegateNode().isContainerNode();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#hashCode()
     */
    @Override
    public int hashCode() {
        // Matches equals by coming from the delegate: equal delegates give equal hashes, whatever
        // childText each wrapper holds.
        return this.getDelegateNode().hashCode();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.node.BaseJsonNode#isMissingNode()
     */
    @Override
    public boolean isMissingNode() {
        return this.getDelegateNode().isMissingNode();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#isArray()
     */
    @Override
    public boolean isArray() {
        return this.getDelegateNode().isArray();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#isObject()
     */
    @Override
    public boolean isObject() {
        return this.getDelegateNode().isObject();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#isPojo()
     */
    public boolean isPojo() {
        return this.getDelegateNode().isPojo();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#isFloatingPointNumber()
     */
    public boolean isFloatingPointNumber() {
        return this.getDelegateNode().isFloatingPointNumber();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#isInt()
     */
    public boolean isInt() {
        return this.getDelegateNode().isInt();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#isDouble()
     */
    public boolean isDouble() {
        return this.getDelegateNode().isDouble();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#isBigDecimal()
     */
    public boolean isBigDecimal() {
        return this.getDelegateNode().isBigDecimal();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#isBigInteger()
     */
    public boolean isBigInteger() {
        return this.getDelegateNode().isBigInteger();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#isTextual()
     */
    public boolean isTextual() {
        return this.getDelegateNode().isTextual();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#isBoolean()
     */
    public boolean isBoolean() {
        return this.getDelegateNode().isBoolean();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#isNull()
     */
    public boolean isNull() {
        return this.getDelegateNode().isNull();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#isBinary()
     */
    public boolean isBinary() {
        return this.getDelegateNode().isBinary();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#getTextValue()
     */
    public String getTextValue() {
        // Unlike getValueAsText, this asks the delegate directly and bypasses childText, so the
        // two may disagree after setChildText.
        return this.getDelegateNode().getTextValue();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#getBinaryValue()
     */
    public byte[] getBinaryValue() throws IOException {
        return this.getDelegateNode().getBinaryValue();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#getBooleanValue()
     */
    public boolean getBooleanValue() {
        return this.getDelegateNode().getBooleanValue();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#get(int)
     */
    public JsonNode get(int index) {
        return this.getDelegateNode().get(index);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#get(java.lang.String)
     */
    @Override
    public JsonNode get(String fieldName) {
        return this.getDelegateNode().get(fieldName);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#getValueAsBoolean()
     */
    @Override
    public boolean getValueAsBoolean() {
        return this.getDelegateNode().getValueAsBoolean();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#has(java.lang.String)
     */
    public boolean has(String fieldName) {
        return this.getDelegateNode().has(fieldName);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#has(int)
     */
    public boolean has(int index) {
        return this.getDelegateNode().has(index);
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#size()
     */
    public int size() {
        return this.getDelegateNode().size();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#getElements()
     */
    public Iterator<JsonNode> getElements() {
        return this.getDelegateNode().getElements();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#getFieldNames()
     */
    public Iterator<String> getFieldNames() {
        return this.getDelegateNode().getFieldNames();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#getFields()
     */
    public Iterator<Map.Entry<String, JsonNode>> getFields() {
        return this.getDelegateNode().getFields();
    }

    /* (non-Javadoc)
     * @see org.codehaus.jackson.JsonNode#with(java.lang.String)
     */
    public JsonNode with(String propertyName) {
        // Forwarded like get, has and size: the delegate is a scalar, so these behave as on a bare
        // LongNode.
        return this.getDelegateNode().with(propertyName);
    }

    /* (non-Javadoc)
     * @see com.galletro.adapters.services.json.wrapper.WrapperNode#getChildText()
     */
    @Override
    public String getChildText() {
        // Raw field with no fallback: returns null before any getValueAsText or setChildText call.
        return childText;
    }

    /* (non-Javadoc)
     * @see com.galletro.adapters.services.json.wrapper.WrapperNode#setChildText(java.lang.String)
     */
    @Override
    public void setChildText(String childText) {
        // Overrides only what getValueAsText and toString return; the delegate's number, equality,
        // hash and serialized form stay as they were. Passing null drops the cache, so the next
        // getValueAsText call reads the delegate again.
        this.childText = childText;
    }
}
