package com.galletro.caf.idl.idl10;

/**
 * The top-level component of an IDL 1.0 document.
 */
public interface Description {
}
