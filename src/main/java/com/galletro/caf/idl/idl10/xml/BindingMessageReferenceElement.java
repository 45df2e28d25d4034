/*
 * The element view of a binding input or output. The reader derives its direction, and by default
 * its label, from the element name.
 */
package com.galletro.caf.idl.idl10.xml;

import com.galletro.caf.idl.idl10.enumeration.Direction;
import com.galletro.caf.idl.idl10.extensions.AttributeExtensible;
import com.galletro.caf.idl.idl10.extensions.ElementExtensible;
import com.galletro.caf.idl.types.NCName;

/**
 * An input or output of a binding operation.
 */
public interface BindingMessageReferenceElement extends DocumentableElement, AttributeExtensible, ElementExtensible {
	NCName getMessageLabel();

	void setMessageLabel(NCName label);

	/**
	 * The writer prints IN as input and any other value as output.
	 */
	Direction getDirection();

	void setDirection(Direction dir);
}
