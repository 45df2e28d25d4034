package com.galletro.caf.idl.idl10.extensions;

import javax.xml.namespace.QName;

/**
 * An element of another namespace inside an IDL element.
 */
public interface ExtensionElement {
	QName getExtensionType();

	void setExtensionType(QName qname);

	/**
	 * A Boolean rather than a boolean, so an unset value is null rather than false.
	 */
	Boolean isRequired();

	void setRequired(Boolean required);
}
