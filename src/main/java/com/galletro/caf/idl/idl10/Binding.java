package com.galletro.caf.idl.idl10;

/**
 * A binding of an IDL description.
 */
public interface Binding {
	/**
	 * The operations of this binding; each gives its element view through toElement().
	 */
	BindingOperation[] getBindingOperations();
}
