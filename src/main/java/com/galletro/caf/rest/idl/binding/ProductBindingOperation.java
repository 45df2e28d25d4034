package com.galletro.caf.rest.idl.binding;

import com.galletro.caf.idl.idl10.extensions.AttributeExtensible;
import com.galletro.caf.idl.idl10.extensions.ElementExtensible;
import com.galletro.caf.idl.idl10.extensions.ExtensionElement;
import com.galletro.caf.idl.idl10.xml.IDLElement;

/**
 * An extension element that accepts both extension attributes and nested extension elements, and
 * keeps a reference to its enclosing IDL element.
 */
public interface ProductBindingOperation extends ExtensionElement, AttributeExtensible, ElementExtensible {
	
	/**
	 * setParentElement - sets the parent of the product binding operation
	 * 
	 * @param bindop the parent element of the product binding operation
	 */
	public void setParentElement(IDLElement bindop);
	
	/**
	 * getParentElement - gets the parent of the product binding operation
	 * 
	 * @return IDLElement the parent element
	 */
	public IDLElement getParentElement();

}
