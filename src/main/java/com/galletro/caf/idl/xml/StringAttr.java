package com.galletro.caf.idl.xml;

/**
 * An extension attribute whose value is a string.
 */
public interface StringAttr extends XMLAttr {
	/**
	 * The attribute value as a string.
	 */
	String getString();
}
