package com.galletro.caf.idl.types;

/**
 * An XML non-colonized name, e.g. a message label.
 */
public class NCName {
	private final String value;

	/**
	 * The value is kept as given, and toString returns it.
	 */
	public NCName(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
