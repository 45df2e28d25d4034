package com.galletro.caf.idl;

import java.net.URI;

import javax.xml.namespace.QName;

/**
 * An element of the source document an IDL is read from.
 */
public interface XMLElement {
	QName getQName();

	/** Resolves a "prefix:local" value with the namespaces in scope of this element. */
	QName getQName(String prefixedValue) throws IDLCoreException;

	/**
	 * The reader compares this with the IDL namespace URI to tell IDL children from extensions.
	 */
	URI getNamespaceURI();

	String getLocalName();

	/** The value of an unqualified attribute, or null. */
	String getAttributeValue(String attrName);

	XMLElement[] getChildElements();

	/** The underlying node (an org.w3c.dom.Element). */
	Object getSource();
}
