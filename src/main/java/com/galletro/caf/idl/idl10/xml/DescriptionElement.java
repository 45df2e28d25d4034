package com.galletro.caf.idl.idl10.xml;

import com.galletro.caf.idl.idl10.extensions.ExtensionRegistry;

import java.net.URI;
import java.util.Map;

/**
 * The element view of an IDL description.
 */
public interface DescriptionElement {
	/**
	 * Comes from the targetNamespace attribute, without which reading fails.
	 */
	URI getTargetNamespace();

	/**
	 * Null when the reader was given no base URI.
	 */
	URI getDocumentBaseURI();

	/** The namespaces declared on the description: prefix ("" for the default) to namespace URI. */
	Map<String, String> getNamespaces();

	/** The registry the description was read with. */
	ExtensionRegistry getExtensionRegistry();
}
