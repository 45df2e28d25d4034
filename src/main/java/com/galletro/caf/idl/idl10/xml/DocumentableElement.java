package com.galletro.caf.idl.idl10.xml;

/**
 * An IDL element that can carry documentation elements.
 */
public interface DocumentableElement extends IDLElement {
	/** Creates, adds and returns a new documentation element. */
	DocumentationElement addDocumentationElement();

	/**
	 * One entry per documentation child element.
	 */
	DocumentationElement[] getDocumentationElements();
}
