/*
 * Builds a JSON object node whose text form can be replaced by a child-text string, and which
 * creates nested wrapper nodes from its own factory. When child text is set, toString and
 * getValueAsText return it instead of the generated JSON.
 */
package com.galletro.adapters.services.json.wrapper;

import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

public class WrappedObjectNode extends ObjectNode implements WrapperNode{

	private String childText;

	/**
	 * Kept so that nested nodes made by cafPutArray and putCAFObject use the same factory this
	 * node was built with.
	 */
	private JsonNodeFactory factory;

	public WrappedObjectNode(JsonNodeFactory nc) {
		super(nc);
		this.factory = nc;
	}

	public String getChildText() {
		return this.childText;
	}
	public void setChildText(String childText) {
		this.childText = childText;
	}

	public String toString() {
		if (this.childText != null)
			return this.childText;
		return super.toString();
	}

	/**
	 * Any value already under fieldName is replaced. The new empty child is returned so the caller
	 * can fill it in place.
	 */
	public WrappedArrayNode cafPutArray(String fieldName) {
		WrappedArrayNode n = new WrappedArrayNode(this.factory);
		put(fieldName, n);
		return n;
	}

	public WrappedObjectNode putCAFObject(String fieldName) {
		WrappedObjectNode n = new WrappedObjectNode(this.factory);
		this.put(fieldName, n);
		return n;
	}

	@Override
	public String getValueAsText() {

		if (childText!= null)
			return childText;
		return super.getValueAsText();

	}

    /**
     * Created once per instance, so the hash stays the same as fields are added or removed.
     */
    private Object hashCodeObj = new Object();
	// Hash on a per-instance object rather than on the node's contents
	@Override
	public int hashCode() {
		return this.hashCodeObj.hashCode();
	}

}
