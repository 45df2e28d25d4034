/*
 * Keeps extension elements in an insertion-ordered list that allows duplicates, and filters it by
 * exact extension type or by namespace on request.
 */
package com.galletro.caf.idl.internal.idl10.extensions;

import com.galletro.caf.idl.idl10.extensions.ElementExtensible;
import com.galletro.caf.idl.idl10.extensions.ExtensionElement;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The extension elements of an element, in document order.
 */
public class ElementExtensibleImpl implements ElementExtensible {
	private final List<ExtensionElement> elements = new ArrayList<ExtensionElement>();

	public void addExtensionElement(ExtensionElement extEl) {
		// Null is ignored, so the list never holds null.
		if (extEl != null) {
			elements.add(extEl);
		}
	}

	public void removeExtensionElement(ExtensionElement extEl) {
		// Removes only the first element equal to extEl; an element that is not in the list is
		// ignored.
		elements.remove(extEl);
	}

	public ExtensionElement[] getExtensionElements() {
		return elements.toArray(new ExtensionElement[elements.size()]);
	}

	public ExtensionElement[] getExtensionElementsOfType(QName extType) {
		List<ExtensionElement> found = new ArrayList<ExtensionElement>();
		for (ExtensionElement el : elements) {
			// extType must not be null; elements whose type is null do not match.
			if (extType.equals(el.getExtensionType())) {
				found.add(el);
			}
		}
		return found.toArray(new ExtensionElement[found.size()]);
	}

	public boolean hasExtensionElementsForNamespace(URI namespace) {
		for (ExtensionElement el : elements) {
			// Stops at the first match; every element checked needs a non-null extension type.
			if (el.getExtensionType().getNamespaceURI().equals(namespace.toString())) {
				return true;
			}
		}
		return false;
	}
}
