package com.galletro.caf.idl.idl10.xml;

/**
 * An element of an IDL document (the parent type of the element model).
 */
public interface IDLElement {
}
