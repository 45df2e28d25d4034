package com.galletro.caf.idl.idl10.xml;

import com.galletro.caf.idl.idl10.extensions.AttributeExtensible;
import com.galletro.caf.idl.idl10.extensions.ElementExtensible;
import com.galletro.caf.idl.types.NCName;

import javax.xml.namespace.QName;

/**
 * A fault of a binding operation.
 */
public interface BindingFaultReferenceElement extends DocumentableElement, AttributeExtensible, ElementExtensible {
	/**
	 * Optional for faults: the reader leaves it unset when the messageLabel attribute is absent.
	 */
	NCName getMessageLabel();

	void setMessageLabel(NCName label);

	/** The interface fault it refers to, or null. */
	QName getRef();

	/**
	 * The reader resolves it with the namespace prefixes in scope on the fault element.
	 */
	void setRef(QName ref);

	/** The binding operation it belongs to. */
	IDLElement getParentElement();
}
