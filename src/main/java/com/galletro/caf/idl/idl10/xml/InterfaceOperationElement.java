package com.galletro.caf.idl.idl10.xml;

import java.net.URI;

/**
 * An operation of an IDL interface.
 */
public interface InterfaceOperationElement {
	/** The message exchange pattern URI. */
	URI getPattern();
}
