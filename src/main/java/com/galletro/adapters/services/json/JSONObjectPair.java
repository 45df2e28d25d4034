/*
 * Pairs a Jackson container node with a JSON node kind; both fields are mutable, the constructor
 * sets them through the setters, and nulls are accepted.
 */
package com.galletro.adapters.services.json;

import com.galletro.adapters.services.json.JSONELConstants.JSONNodeType;

import org.codehaus.jackson.node.ContainerNode;

public class JSONObjectPair {
	private ContainerNode parentNode;
	private JSONNodeType nodeType;
	
	public JSONObjectPair(ContainerNode parent, JSONNodeType jsonNodeType) {
		setParentNode(parent);
		setNodeType(jsonNodeType);
	}

	public ContainerNode getParentNode() {
		return parentNode;
	}

	public void setParentNode(ContainerNode parentNode) {
		this.parentNode = parentNode;
	}

	public JSONNodeType getNodeType() {
		return nodeType;
	}

	public void setNodeType(JSONNodeType nodeType) {
		this.nodeType = nodeType;
	}
}
