/*
 * Node factory whose numberNode and objectNode overrides make trees built through it hold wrapped
 * nodes instead of plain Jackson ones. Boolean, null, text and array wrappers come only from the
 * separately named wrapped* methods, so the base factory's own booleanNode, nullNode, textNode and
 * arrayNode still yield plain nodes.
 */
package com.galletro.adapters.services.json.wrapper;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.NumericNode;
import org.codehaus.jackson.node.ObjectNode;

public class WrappedJsonNodeFactory extends JsonNodeFactory {
    
    /**
     * Reach this shared factory as WrappedJsonNodeFactory.instance; the base class's static of the
     * same name is a plain JsonNodeFactory.
     */
    public static final WrappedJsonNodeFactory instance = new WrappedJsonNodeFactory();
    
    public WrappedBooleanNode wrappedBooleanNode(boolean b) {
        return WrappedBooleanNode.valueOf(b);
    }
    
    public WrappedNullNode wrappedNullNode() {
        return WrappedNullNode.getInstance();
    }
    
    /**
     * Byte and short widen to int, so numberNode((byte) 5) yields a WrappedIntNode holding 5.
     */
    public NumericNode numberNode(byte v) {
        return WrappedIntNode.valueOf(v);
    }
    public NumericNode numberNode(short v) {
        return WrappedIntNode.valueOf(v);
    }
    public NumericNode numberNode(int v) {
        return WrappedIntNode.valueOf(v);
    }
    public NumericNode numberNode(long v) {
        return WrappedLongNode.valueOf(v);
    }
    public NumericNode numberNode(BigInteger v) {
        return WrappedBigIntegerNode.valueOf(v);
    }
    /**
     * A float widens to double, so 1.5f becomes a WrappedDoubleNode.
     */
    public NumericNode numberNode(float v) {
        return WrappedDoubleNode.valueOf(v);
    }
    public NumericNode numberNode(double v) {
        return WrappedDoubleNode.valueOf(v);
    }
    public NumericNode numberNode(BigDecimal v) {
        return WrappedDecimalNode.valueOf(v);
    }
    
    public WrappedTextNode wrappedTextNode(String text) {
        return WrappedTextNode.valueOf(text);
    }
    
    public WrappedArrayNode wrappedArrayNode() {
        return new WrappedArrayNode(this);
    }
    
    public ObjectNode objectNode() {
        return new WrappedObjectNode(this);
    }
}
