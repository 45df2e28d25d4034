/*
 * Stores extension attributes keyed by their attribute type. It answers lookups either by exact
 * type or by namespace, and a namespace lookup scans every entry.
 */
package com.galletro.caf.idl.internal.idl10.extensions;

import com.galletro.caf.idl.idl10.extensions.AttributeExtensible;
import com.galletro.caf.idl.xml.XMLAttr;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The extension attributes of an element, in the order they were set.
 */
public class AttributeExtensibleImpl implements AttributeExtensible {
	/**
	 * Setting an existing type replaces its attribute but keeps its original position.
	 */
	private final Map<QName, XMLAttr> attrs = new LinkedHashMap<QName, XMLAttr>();

	public void setExtensionAttribute(QName attrType, XMLAttr attr) {
		attrs.put(attrType, attr);
	}

	public XMLAttr getExtensionAttribute(QName attrType) {
		return attrs.get(attrType);
	}

	public XMLAttr[] getExtensionAttributes() {
		return attrs.values().toArray(new XMLAttr[attrs.size()]);
	}

	public XMLAttr[] getExtensionAttributesForNamespace(URI namespace) {
		List<XMLAttr> found = new ArrayList<XMLAttr>();
		for (Map.Entry<QName, XMLAttr> e : attrs.entrySet()) {
			// Matches on the key's namespace, not the attribute's own type; for example, key
			// {urn:a}x matches the URI urn:a but not urn:a/.
			if (e.getKey().getNamespaceURI().equals(namespace.toString())) {
				found.add(e.getValue());
			}
		}
		return found.toArray(new XMLAttr[found.size()]);
	}

	public boolean hasExtensionAttributesForNamespace(URI namespace) {
		return getExtensionAttributesForNamespace(namespace).length > 0;
	}
}
