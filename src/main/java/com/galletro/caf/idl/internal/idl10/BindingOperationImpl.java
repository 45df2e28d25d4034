/*
 * A binding operation that holds its interface-operation ref and ordered lists of message and
 * fault references, serving as both model object and element view. The add methods create a
 * reference, link it back to this operation as parent and append it. getInterfaceOperationElement
 * climbs the parents to the enclosing BindingImpl to resolve ref.
 */
package com.galletro.caf.idl.internal.idl10;

import com.galletro.caf.idl.idl10.BindingOperation;
import com.galletro.caf.idl.idl10.xml.BindingFaultReferenceElement;
import com.galletro.caf.idl.idl10.xml.BindingMessageReferenceElement;
import com.galletro.caf.idl.idl10.xml.BindingOperationElement;
import com.galletro.caf.idl.idl10.xml.IDLElement;
import com.galletro.caf.idl.idl10.xml.InterfaceOperationElement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * An operation of a binding (also the base of extension elements that stand for one).
 */
public class BindingOperationImpl extends IDLElementImpl implements BindingOperation, BindingOperationElement {
	private QName ref;
	private final List<BindingMessageReferenceElement> messageRefs = new ArrayList<BindingMessageReferenceElement>();
	private final List<BindingFaultReferenceElement> faultRefs = new ArrayList<BindingFaultReferenceElement>();

	public QName getRef() {
		return ref;
	}

	public void setRef(QName ref) {
		this.ref = ref;
	}

	/** The operation getRef() names in the interface of the binding this element is (nested) in. */
	public InterfaceOperationElement getInterfaceOperationElement() {
		IDLElement parent = getParentElement();
		// The loop skips operation-typed parents, so an extension element that subclasses this
		// class still resolves against the outer binding. With no BindingImpl above, the result is
		// null.
		while (parent instanceof BindingOperationImpl) {
			parent = ((BindingOperationImpl) parent).getParentElement();
		}
		return parent instanceof BindingImpl ? ((BindingImpl) parent).getInterfaceOperation(ref) : null;
	}

	public BindingReferenceImpl addBindingMessageReferenceElement() {
		BindingReferenceImpl msgRef = new BindingReferenceImpl();
		// The parent is set before the reference is returned, so the reference can already reach
		// this operation.
		msgRef.setParentElement(this);
		messageRefs.add(msgRef);
		return msgRef;
	}

	public BindingMessageReferenceElement[] getBindingMessageReferenceElements() {
		// A new array is returned on each call, and changing it does not change the list.
		return messageRefs.toArray(new BindingMessageReferenceElement[messageRefs.size()]);
	}

	public BindingReferenceImpl addBindingFaultReferenceElement() {
		BindingReferenceImpl faultRef = new BindingReferenceImpl();
		faultRef.setParentElement(this);
		faultRefs.add(faultRef);
		return faultRef;
	}

	public BindingFaultReferenceElement[] getBindingFaultReferenceElements() {
		return faultRefs.toArray(new BindingFaultReferenceElement[faultRefs.size()]);
	}

	public BindingOperationElement toElement() {
		// The same object serves as both views.
		return this;
	}
}
