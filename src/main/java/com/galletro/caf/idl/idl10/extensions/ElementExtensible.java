package com.galletro.caf.idl.idl10.extensions;

import java.net.URI;

import javax.xml.namespace.QName;

/**
 * An IDL element that carries extension elements.
 */
public interface ElementExtensible {
	/** Adds a child extension element; null (a rejected one) is ignored. */
	void addExtensionElement(ExtensionElement extEl);

	void removeExtensionElement(ExtensionElement extEl);

	/**
	 * Every child extension element, whatever its type; getExtensionElementsOfType filters by
	 * type.
	 */
	ExtensionElement[] getExtensionElements();

	/** The children of that extension type, never null. */
	ExtensionElement[] getExtensionElementsOfType(QName extType);

	boolean hasExtensionElementsForNamespace(URI namespace);
}
