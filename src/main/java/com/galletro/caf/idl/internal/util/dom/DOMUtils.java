package com.galletro.caf.idl.internal.util.dom;

import com.galletro.caf.idl.IDLCoreException;
import com.galletro.caf.idl.idl10.xml.DescriptionElement;

import java.util.Map;

/**
 * DOM helpers of the IDL writer.
 */
public class DOMUtils {

	/**
	 * "prefix:localPart" with the prefix the description declares for the namespace (just localPart
	 * for the default namespace).
	 */
	public static String getQualifiedValue(String namespaceURI, String localPart, DescriptionElement desc) throws IDLCoreException {
		// When several prefixes map to one namespace, the map's iteration order decides which is
		// used. The empty prefix yields the bare local part.
		for (Map.Entry<String, String> ns : desc.getNamespaces().entrySet()) {
			if (ns.getValue().equals(namespaceURI)) {
				return ns.getKey().length() == 0 ? localPart : ns.getKey() + ":" + localPart;
			}
		}
		throw new IDLCoreException("No prefix declared for the namespace " + namespaceURI, desc.getDocumentBaseURI(), null);
	}
}
