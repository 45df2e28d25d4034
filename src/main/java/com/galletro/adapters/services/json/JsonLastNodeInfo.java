/*
 * Immutable holder of a Jackson node and an isLastNodeOneLevelUp flag, which stays false when the
 * one-argument constructor is used.
 */
package com.galletro.adapters.services.json;

import org.codehaus.jackson.JsonNode;

public class JsonLastNodeInfo {
	
	private JsonNode jsonNode;
	private boolean isLastNodeOneLevelUp;

	public JsonLastNodeInfo(JsonNode jsonNode) {
		this.jsonNode = jsonNode;
	}

	public JsonLastNodeInfo(JsonNode jsonNode, boolean isLastNodeOneLevelUp) {
		this.jsonNode = jsonNode;
		this.isLastNodeOneLevelUp = isLastNodeOneLevelUp;
	}

	public JsonNode getJsonNode() {
		return jsonNode;
	}

	public boolean isLastNodeOneLevelUp() {
		return isLastNodeOneLevelUp;
	}
}
