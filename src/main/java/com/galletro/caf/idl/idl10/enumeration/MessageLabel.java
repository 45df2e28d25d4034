package com.galletro.caf.idl.idl10.enumeration;

import com.galletro.caf.idl.types.NCName;

/**
 * The message labels of the IDL 1.0 message exchange patterns.
 */
public final class MessageLabel {
	/**
	 * The labels the reader gives an input or output that has no messageLabel attribute.
	 */
	public static final NCName IN = new NCName("In");
	public static final NCName OUT = new NCName("Out");

	private MessageLabel() {
	}
}
