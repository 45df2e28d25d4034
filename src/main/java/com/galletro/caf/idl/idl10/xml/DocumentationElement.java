/*
 * Documentation held as its raw source element.
 */
package com.galletro.caf.idl.idl10.xml;

import com.galletro.caf.idl.XMLElement;
import com.galletro.caf.idl.idl10.extensions.AttributeExtensible;
import com.galletro.caf.idl.idl10.extensions.ElementExtensible;

/**
 * A documentation element.
 */
public interface DocumentationElement extends IDLElement, AttributeExtensible, ElementExtensible {
	/**
	 * The reader passes the whole documentation element, and the writer prints only its text.
	 */
	void setContent(XMLElement docEl);

	XMLElement getContent();
}
