/*
 * One class backs inputs, outputs and faults, so the reader can fill either kind through the same
 * setters. Faults leave direction null.
 */
package com.galletro.caf.idl.internal.idl10;

import com.galletro.caf.idl.idl10.enumeration.Direction;
import com.galletro.caf.idl.idl10.xml.BindingFaultReferenceElement;
import com.galletro.caf.idl.idl10.xml.BindingMessageReferenceElement;
import com.galletro.caf.idl.types.NCName;

import javax.xml.namespace.QName;

/**
 * An input, output or fault of a binding operation.
 */
public class BindingReferenceImpl extends IDLElementImpl implements BindingMessageReferenceElement, BindingFaultReferenceElement {
	/**
	 * Null for a fault read without messageLabel.
	 */
	private NCName messageLabel;
	private Direction direction;
	private QName ref;

	public NCName getMessageLabel() {
		return messageLabel;
	}

	public void setMessageLabel(NCName label) {
		this.messageLabel = label;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction dir) {
		this.direction = dir;
	}

	public QName getRef() {
		return ref;
	}

	/**
	 * The reader sets this for both kinds, but the writer prints it only for faults.
	 */
	public void setRef(QName ref) {
		this.ref = ref;
	}
}
