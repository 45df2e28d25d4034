package com.galletro.caf.idl.internal.idl10;

import com.galletro.caf.idl.XMLElement;
import com.galletro.caf.idl.idl10.xml.DocumentationElement;

/**
 * A documentation element; its content is the source element.
 */
public class DocumentationImpl extends IDLElementImpl implements DocumentationElement {
	/**
	 * The writer casts this content's source to a DOM Element and writes only its text.
	 */
	private XMLElement content;

	public void setContent(XMLElement docEl) {
		this.content = docEl;
	}

	public XMLElement getContent() {
		return content;
	}
}
