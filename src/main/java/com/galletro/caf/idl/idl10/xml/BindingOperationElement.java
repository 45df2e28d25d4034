package com.galletro.caf.idl.idl10.xml;

import com.galletro.caf.idl.idl10.extensions.AttributeExtensible;
import com.galletro.caf.idl.idl10.extensions.ElementExtensible;

import javax.xml.namespace.QName;

/**
 * An operation of an IDL binding.
 */
public interface BindingOperationElement extends DocumentableElement, AttributeExtensible, ElementExtensible {
	/** The interface operation it binds. */
	QName getRef();

	/**
	 * Set from the ref attribute, which the reader requires; an operation without it fails the
	 * whole read.
	 */
	void setRef(QName ref);

	/** The interface operation getRef() names, or null. */
	InterfaceOperationElement getInterfaceOperationElement();

	/** Creates, adds and returns a new input or output. */
	BindingMessageReferenceElement addBindingMessageReferenceElement();

	/** Never null. */
	BindingMessageReferenceElement[] getBindingMessageReferenceElements();

	/** Creates, adds and returns a new fault. */
	BindingFaultReferenceElement addBindingFaultReferenceElement();

	/**
	 * Holds both the infault and the outfault children.
	 */
	BindingFaultReferenceElement[] getBindingFaultReferenceElements();
}
