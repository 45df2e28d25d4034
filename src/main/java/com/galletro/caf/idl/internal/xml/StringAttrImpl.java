/*
 * Immutable pair of an attribute type and its string value; the external form is that same string,
 * unchanged.
 */
package com.galletro.caf.idl.internal.xml;

import com.galletro.caf.idl.xml.StringAttr;

import javax.xml.namespace.QName;

/**
 * A string-valued extension attribute.
 */
public class StringAttrImpl implements StringAttr {
	private final QName attrType;
	private final String value;

	public StringAttrImpl(QName attrType, String value) {
		this.attrType = attrType;
		this.value = value;
	}

	public QName getAttributeType() {
		return attrType;
	}

	public String getString() {
		return value;
	}

	public String toExternalForm() {
		return value;
	}
}
