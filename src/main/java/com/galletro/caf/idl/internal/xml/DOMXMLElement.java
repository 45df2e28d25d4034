/*
 * Adapts one DOM element to the XMLElement view. Qualified names and prefixed attribute values are
 * resolved through the element's in-scope namespace declarations, and direct element children are
 * wrapped on demand.
 */
package com.galletro.caf.idl.internal.xml;

import com.galletro.caf.idl.IDLCoreException;
import com.galletro.caf.idl.XMLElement;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An XMLElement over a namespace-aware DOM element.
 */
public class DOMXMLElement implements XMLElement {
	private final Element el;

	public DOMXMLElement(Element el) {
		this.el = el;
	}

	public QName getQName() {
		// DOM returns null when there is no namespace or no prefix; both become empty strings,
		// since QName takes no null prefix.
		return new QName(el.getNamespaceURI() == null ? "" : el.getNamespaceURI(), el.getLocalName(),
				el.getPrefix() == null ? "" : el.getPrefix());
	}

	public QName getQName(String prefixedValue) throws IDLCoreException {
		// For example, tns:Foo gives prefix tns and local part Foo. Plain Foo has colon -1, so a
		// null prefix asks for the default namespace and substring(0) keeps the whole value.
		int colon = prefixedValue.indexOf(':');
		String prefix = colon < 0 ? null : prefixedValue.substring(0, colon);
		String namespace = el.lookupNamespaceURI(prefix);
		// An unprefixed value with no default namespace in scope also fails here.
		if (namespace == null) {
			throw new IDLCoreException("No namespace declared for the prefix of " + prefixedValue, el.getBaseURI(), null);
		}
		return new QName(namespace, prefixedValue.substring(colon + 1), prefix == null ? "" : prefix);
	}

	public URI getNamespaceURI() {
		return el.getNamespaceURI() == null ? null : URI.create(el.getNamespaceURI());
	}

	public String getLocalName() {
		return el.getLocalName();
	}

	public String getAttributeValue(String attrName) {
		// Null marks an absent attribute, which DOM getAttribute would report as an empty string.
		return el.hasAttribute(attrName) ? el.getAttribute(attrName) : null;
	}

	public XMLElement[] getChildElements() {
		List<XMLElement> children = new ArrayList<XMLElement>();
		for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				children.add(new DOMXMLElement((Element) n));
			}
		}
		return children.toArray(new XMLElement[children.size()]);
	}

	public Object getSource() {
		return el;
	}
}
