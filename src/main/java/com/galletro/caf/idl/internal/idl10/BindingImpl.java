package com.galletro.caf.idl.internal.idl10;

import com.galletro.caf.idl.idl10.Binding;
import com.galletro.caf.idl.idl10.BindingOperation;
import com.galletro.caf.idl.idl10.xml.IDLElement;
import com.galletro.caf.idl.idl10.xml.InterfaceOperationElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * A binding: its operations and the operations of the interface it binds.
 */
public class BindingImpl implements Binding, IDLElement {
	/**
	 * Kept as given. Lookups go by namespace and local part, since QName equality ignores the
	 * prefix.
	 */
	private final Map<QName, InterfaceOperationElement> interfaceOps;
	private final List<BindingOperation> operations = new ArrayList<BindingOperation>();

	/**
	 * @param interfaceOps the operations of the bound interface by qualified name
	 */
	public BindingImpl(Map<QName, InterfaceOperationElement> interfaceOps) {
		this.interfaceOps = interfaceOps;
	}

	/**
	 * Setting the parent lets getInterfaceOperationElement of the operation walk up to this
	 * binding.
	 */
	public void addBindingOperation(BindingOperationImpl operation) {
		operation.setParentElement(this);
		operations.add(operation);
	}

	public BindingOperation[] getBindingOperations() {
		return operations.toArray(new BindingOperation[operations.size()]);
	}

	/** The interface operation of that name, or null. */
	public InterfaceOperationElement getInterfaceOperation(QName name) {
		return interfaceOps.get(name);
	}
}
