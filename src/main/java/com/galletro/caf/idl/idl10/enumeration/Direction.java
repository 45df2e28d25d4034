package com.galletro.caf.idl.idl10.enumeration;

/**
 * The direction of a message reference: input or output.
 */
public enum Direction {
	/**
	 * IN for an input element, OUT for an output; faults carry no direction.
	 */
	IN, OUT
}
