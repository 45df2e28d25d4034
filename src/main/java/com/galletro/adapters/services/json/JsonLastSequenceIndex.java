/*
 * Immutable holder of one int index, set by the constructor.
 */
package com.galletro.adapters.services.json;

public class JsonLastSequenceIndex {

	private int lastIndex = 0;

	public JsonLastSequenceIndex(int lastIndex) {
		this.lastIndex = lastIndex;
	}

	public int getLastIndex() {
		return lastIndex;
	}
}
