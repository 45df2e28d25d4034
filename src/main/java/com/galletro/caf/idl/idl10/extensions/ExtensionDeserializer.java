/*
 * A reader for one kind of extension element, chosen by parent type and QName from the
 * ExtensionRegistry.
 */
package com.galletro.caf.idl.idl10.extensions;

import com.galletro.caf.idl.IDLCoreException;
import com.galletro.caf.idl.XMLElement;
import com.galletro.caf.idl.idl10.xml.DescriptionElement;

import javax.xml.namespace.QName;

/**
 * Reads one kind of extension element.
 */
public interface ExtensionDeserializer {
	/**
	 * An IDLCoreException thrown here ends the whole readIDL call.
	 */
	ExtensionElement unmarshall(Class parentType, Object parent, QName extType, XMLElement extEl,
			DescriptionElement desc, ExtensionRegistry extReg) throws IDLCoreException;
}
