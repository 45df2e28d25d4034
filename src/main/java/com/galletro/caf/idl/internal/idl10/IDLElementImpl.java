/*
 * Common base of IDL model elements. It keeps a parent link and a list of documentation children
 * itself. Every extension-attribute and extension-element call goes unchanged to one helper of
 * each kind, created with the element, so subclasses get documentation and extension support
 * without reimplementing either.
 */
package com.galletro.caf.idl.internal.idl10;

import com.galletro.caf.idl.idl10.extensions.AttributeExtensible;
import com.galletro.caf.idl.idl10.extensions.ElementExtensible;
import com.galletro.caf.idl.idl10.extensions.ExtensionElement;
import com.galletro.caf.idl.idl10.xml.DocumentableElement;
import com.galletro.caf.idl.idl10.xml.DocumentationElement;
import com.galletro.caf.idl.idl10.xml.IDLElement;
import com.galletro.caf.idl.internal.idl10.extensions.AttributeExtensibleImpl;
import com.galletro.caf.idl.internal.idl10.extensions.ElementExtensibleImpl;
import com.galletro.caf.idl.xml.XMLAttr;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * An element of the IDL model: its parent, documentation and extensions.
 */
public class IDLElementImpl implements DocumentableElement, AttributeExtensible, ElementExtensible {
	/**
	 * Null until setParentElement is called; within this class only addDocumentationElement sets
	 * it, and only on the children it creates.
	 */
	private IDLElement parent;
	private final List<DocumentationElement> docs = new ArrayList<DocumentationElement>();
	private final AttributeExtensibleImpl attrExt = new AttributeExtensibleImpl();
	private final ElementExtensibleImpl elemExt = new ElementExtensibleImpl();

	public IDLElement getParentElement() {
		return parent;
	}

	public void setParentElement(IDLElement parent) {
		this.parent = parent;
	}

	/**
	 * Points the new child's parent at this element before adding it, then returns the child for
	 * the caller to fill in.
	 */
	public DocumentationElement addDocumentationElement() {
		DocumentationImpl doc = new DocumentationImpl();
		doc.setParentElement(this);
		docs.add(doc);
		return doc;
	}

	public DocumentationElement[] getDocumentationElements() {
		// Returns a new array on each call; changing the array does not change the element's list.
		return docs.toArray(new DocumentationElement[docs.size()]);
	}

	public void setExtensionAttribute(QName attrType, XMLAttr attr) {
		attrExt.setExtensionAttribute(attrType, attr);
	}

	public XMLAttr getExtensionAttribute(QName attrType) {
		return attrExt.getExtensionAttribute(attrType);
	}

	public XMLAttr[] getExtensionAttributes() {
		return attrExt.getExtensionAttributes();
	}

	/**
	 * The namespace must not be null, because the helper compares against its string form.
	 */
	public XMLAttr[] getExtensionAttributesForNamespace(URI namespace) {
		return attrExt.getExtensionAttributesForNamespace(namespace);
	}

	public boolean hasExtensionAttributesForNamespace(URI namespace) {
		return attrExt.hasExtensionAttributesForNamespace(namespace);
	}

	public void addExtensionElement(ExtensionElement extEl) {
		elemExt.addExtensionElement(extEl);
	}

	public void removeExtensionElement(ExtensionElement extEl) {
		elemExt.removeExtensionElement(extEl);
	}

	public ExtensionElement[] getExtensionElements() {
		return elemExt.getExtensionElements();
	}

	/**
	 * Matches the exact extension type; hasExtensionElementsForNamespace gives a namespace-wide
	 * test instead.
	 */
	public ExtensionElement[] getExtensionElementsOfType(QName extType) {
		return elemExt.getExtensionElementsOfType(extType);
	}

	public boolean hasExtensionElementsForNamespace(URI namespace) {
		return elemExt.hasExtensionElementsForNamespace(namespace);
	}
}
