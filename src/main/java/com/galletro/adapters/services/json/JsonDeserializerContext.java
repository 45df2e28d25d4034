package com.galletro.adapters.services.json;

/**
 * The JSON text being parsed, from which each wrapped node cuts its source text.
 */
public class JsonDeserializerContext {
	/**
	 * The factory and its deserializers hold this object by reference, so text set here later is
	 * still seen by them.
	 */
	private String originalString;

	public String getOriginalString() {
		return originalString;
	}

	public void setOriginalString(String originalString) {
		this.originalString = originalString;
	}
}
