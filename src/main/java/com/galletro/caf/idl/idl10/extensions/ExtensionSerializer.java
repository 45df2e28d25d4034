/*
 * Writes one extension element straight to the writer; DOMIDLWriter picks it by parent type and
 * extension type.
 */
package com.galletro.caf.idl.idl10.extensions;

import com.galletro.caf.idl.IDLCoreException;
import com.galletro.caf.idl.idl10.xml.DescriptionElement;

import java.io.PrintWriter;

import javax.xml.namespace.QName;

/**
 * Writes one kind of extension element as XML.
 */
public interface ExtensionSerializer {
	/**
	 * An IDLCoreException thrown here stops the write midway.
	 */
	void marshall(Class parentType, QName elementType, ExtensionElement extension, PrintWriter pw,
			DescriptionElement desc, ExtensionRegistry extReg) throws IDLCoreException;
}
