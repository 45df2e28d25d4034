package com.galletro.caf.idl.xml;

import javax.xml.namespace.QName;

/**
 * An extension attribute read from an IDL document.
 */
public interface XMLAttr {
	/**
	 * The name with its prefix; the writer prints that prefix.
	 */
	QName getAttributeType();

	/** The value as written in the document. */
	String toExternalForm();
}
