package com.galletro.caf.idl.idl10.extensions;

import com.galletro.caf.idl.xml.XMLAttr;

import java.net.URI;

import javax.xml.namespace.QName;

/**
 * An IDL element that carries extension attributes.
 */
public interface AttributeExtensible {
	/**
	 * The reader stores each attribute under its namespace-qualified name, which is the key for
	 * getExtensionAttribute.
	 */
	void setExtensionAttribute(QName attrType, XMLAttr attr);

	/** The attribute of that name, or null. */
	XMLAttr getExtensionAttribute(QName attrType);

	XMLAttr[] getExtensionAttributes();

	XMLAttr[] getExtensionAttributesForNamespace(URI namespace);

	boolean hasExtensionAttributesForNamespace(URI namespace);
}
