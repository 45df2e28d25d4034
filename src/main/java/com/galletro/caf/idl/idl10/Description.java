package com.galletro.caf.idl.idl10;

import com.galletro.caf.idl.idl10.xml.DescriptionElement;

import javax.xml.namespace.QName;

/**
 * The top-level component of an IDL 1.0 document.
 */
public interface Description {
	/** The binding of that name, or null. */
	Binding getBinding(QName name);

	/** All bindings in document order, never null. */
	Binding[] getBindings();

	/**
	 * The element view, which holds the namespaces and the extension registry it was read with.
	 */
	DescriptionElement toElement();
}
