package com.galletro.caf.idl.idl10;

import com.galletro.caf.idl.idl10.xml.BindingOperationElement;

/**
 * An operation of a binding.
 */
public interface BindingOperation {
	/**
	 * The element view, through which inputs, outputs, faults and extensions are reached.
	 */
	BindingOperationElement toElement();
}
