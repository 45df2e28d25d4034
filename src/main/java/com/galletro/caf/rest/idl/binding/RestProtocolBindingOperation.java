/*
 * Declares the REST protocol binding operation: a binding operation element that is also an
 * extension element. It has a settable parent and separate REST binding info maps for input,
 * output and fault messages.
 */
package com.galletro.caf.rest.idl.binding;

import com.galletro.adapters.rest.RestBindingInfo;
import com.galletro.caf.idl.idl10.extensions.ExtensionElement;
import com.galletro.caf.idl.idl10.xml.BindingOperationElement;
import com.galletro.caf.idl.idl10.xml.IDLElement;

import java.util.Map;

public interface RestProtocolBindingOperation extends BindingOperationElement, ExtensionElement {
	
	/**
	 * The deserializer calls this only when the parent is a BindingOperationElement.
	 */
	public void setParentElement(IDLElement bindop);
	
	public IDLElement getParentElement();
	
	public Map<String, RestBindingInfo> getFaultBindingInfo();
	
	public Map<String, RestBindingInfo> getOutputBindingInfo();
	
	public Map<String, RestBindingInfo> getInputBindingInfo();
	
}
