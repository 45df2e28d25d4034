/*
 * Parses the stream into a namespace-aware DOM, checks that the root is an IDL description with a
 * targetNamespace, and records the root's namespace declarations. A first pass collects the
 * operations and patterns of every interface. A second pass builds each binding with the operation
 * map of the interface it names, then its operations, whose attributes and children parseElement
 * handles recursively. Unknown IDL-namespace children, and extensions without a deserializer, are
 * reported to the registry's error reporter and skipped rather than failing the read.
 */
package com.galletro.caf.idl.internal;

import com.galletro.caf.idl.IDLCoreException;
import com.galletro.caf.idl.XMLElement;
import com.galletro.caf.idl.idl10.Description;
import com.galletro.caf.idl.idl10.enumeration.Direction;
import com.galletro.caf.idl.idl10.enumeration.MessageLabel;
import com.galletro.caf.idl.idl10.extensions.ExtensionDeserializer;
import com.galletro.caf.idl.idl10.extensions.ExtensionRegistry;
import com.galletro.caf.idl.idl10.xml.BindingFaultReferenceElement;
import com.galletro.caf.idl.idl10.xml.BindingMessageReferenceElement;
import com.galletro.caf.idl.idl10.xml.BindingOperationElement;
import com.galletro.caf.idl.idl10.xml.InterfaceOperationElement;
import com.galletro.caf.idl.internal.idl10.BindingImpl;
import com.galletro.caf.idl.internal.idl10.BindingOperationImpl;
import com.galletro.caf.idl.internal.idl10.BindingReferenceImpl;
import com.galletro.caf.idl.internal.idl10.Constants;
import com.galletro.caf.idl.internal.idl10.DescriptionImpl;
import com.galletro.caf.idl.internal.idl10.IDLElementImpl;
import com.galletro.caf.idl.internal.xml.DOMXMLElement;
import com.galletro.caf.idl.types.NCName;

import java.io.InputStream;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Reads an IDL 1.0 document (description, interface/operation, binding/operation with input, output,
 * infault, outfault and documentation) into a Description. Elements and attributes of other namespaces
 * go through the ExtensionRegistry; what it rejects is reported to its error reporter.
 */
public class DOMIDLReader {
	private final ExtensionRegistry extReg;

	public DOMIDLReader(ExtensionRegistry extReg) {
		this.extReg = extReg;
	}

	public Description readIDL(InputStream in, URI documentBaseURI) throws IDLCoreException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Without namespace awareness, elements and attributes have no namespace URI, so no
			// QName check or extension attribute test would match.
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(in, documentBaseURI == null ? null : documentBaseURI.toString())
					.getDocumentElement();
		} catch (Exception e) {
			// Any parse or I/O failure becomes an IDLCoreException located at the base URI.
			throw new IDLCoreException("Cannot parse the IDL", documentBaseURI, e);
		}
		XMLElement descEl = new DOMXMLElement(root);
		String tns = descEl.getAttributeValue("targetNamespace");
		if (!Constants.Q_ELEM_DESCRIPTION.equals(descEl.getQName()) || tns == null) {
			throw new IDLCoreException("Not an IDL 1.0 description with a targetNamespace: " + descEl.getQName(), documentBaseURI, null);
		}
		Map<String, String> namespaces = new LinkedHashMap<String, String>();
		NamedNodeMap attrs = root.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);
			if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI())) {
				// Only declarations on the root are kept. xmlns="urn:a" has no prefix and maps ""
				// to urn:a, while xmlns:t="urn:b" maps t to urn:b.
				namespaces.put(attr.getPrefix() == null ? "" : attr.getLocalName(), attr.getValue());
			}
		}
		DescriptionImpl desc = new DescriptionImpl(documentBaseURI, URI.create(tns), namespaces, extReg);

		// Interfaces are gathered in their own pass first, so a binding can name an interface
		// declared after it.
		Map<QName, Map<QName, InterfaceOperationElement>> interfaces = new HashMap<QName, Map<QName, InterfaceOperationElement>>();
		for (XMLElement ifaceEl : descEl.getChildElements()) {
			if (Constants.Q_ELEM_INTERFACE.equals(ifaceEl.getQName())) {
				Map<QName, InterfaceOperationElement> ops = new HashMap<QName, InterfaceOperationElement>();
				// Names are qualified with the target namespace, and a later duplicate replaces
				// the earlier entry.
				interfaces.put(new QName(tns, ifaceEl.getAttributeValue("name")), ops);
				for (XMLElement opEl : ifaceEl.getChildElements()) {
					if (!Constants.Q_ELEM_OPERATION.equals(opEl.getQName())) {
						continue;
					}
					String pattern = opEl.getAttributeValue("pattern");
					// The variable is final so the anonymous class can capture it. An operation
					// without a pattern gets the in-out pattern.
					final URI mep = pattern == null ? Constants.MEP_URI_IN_OUT : URI.create(pattern);
					ops.put(new QName(tns, opEl.getAttributeValue("name")), new InterfaceOperationElement() {
						public URI getPattern() {
							return mep;
						}
					});
				}
			}
		}
		for (XMLElement bindingEl : descEl.getChildElements()) {
			if (Constants.Q_ELEM_BINDING.equals(bindingEl.getQName())) {
				String iface = bindingEl.getAttributeValue("interface");
				// The interface value is resolved with the prefixes in scope on the binding
				// element. A missing or unknown interface gives an empty map, so
				// getInterfaceOperationElement returns null for each of its operations.
				Map<QName, InterfaceOperationElement> ops = iface == null ? null : interfaces.get(bindingEl.getQName(iface));
				BindingImpl binding = new BindingImpl(ops == null ? Collections.<QName, InterfaceOperationElement>emptyMap() : ops);
				desc.addBinding(new QName(tns, bindingEl.getAttributeValue("name")), binding);
				for (XMLElement opEl : bindingEl.getChildElements()) {
					if (!Constants.Q_ELEM_OPERATION.equals(opEl.getQName())) {
						continue;
					}
					String ref = opEl.getAttributeValue("ref");
					if (ref == null) {
						// A missing ref aborts the whole read instead of skipping the operation.
						throw new IDLCoreException("A binding operation has no ref", documentBaseURI, null);
					}
					BindingOperationImpl op = new BindingOperationImpl();
					// The operation is added before setRef and parseElement so that it already has
					// its binding as parent.
					binding.addBindingOperation(op);
					op.setRef(opEl.getQName(ref));
					parseElement(opEl, BindingOperationElement.class, op, desc);
				}
			}
		}
		return desc;
	}

	/** The extension attributes and the children of an element of the binding. */
	private void parseElement(XMLElement el, Class<?> type, IDLElementImpl owner, DescriptionImpl desc) throws IDLCoreException {
		// The cast relies on getSource returning a DOM Element.
		NamedNodeMap attrs = ((Element) el.getSource()).getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);
			String ns = attr.getNamespaceURI();
			// Unqualified attributes such as name or ref have a null namespace and are skipped, as
			// are IDL-namespace attributes and namespace declarations. The prefix is kept in the
			// QName so the writer can print it again.
			if (ns != null && !ns.equals(Constants.NS_STRING_IDL10) && !ns.equals(XMLConstants.XMLNS_ATTRIBUTE_NS_URI)) {
				QName attrType = new QName(ns, attr.getLocalName(), attr.getPrefix());
				owner.setExtensionAttribute(attrType, extReg.createExtAttribute(type, attrType, el, attr.getValue()));
			}
		}
		for (XMLElement child : el.getChildElements()) {
			QName name = child.getQName();
			boolean fault = Constants.Q_ELEM_INFAULT.equals(name) || Constants.Q_ELEM_OUTFAULT.equals(name);
			boolean in = Constants.Q_ELEM_INPUT.equals(name);
			if (Constants.Q_ELEM_DOCUMENTATION.equals(name)) {
				owner.addDocumentationElement().setContent(child);
			} else if (owner instanceof BindingOperationImpl && (fault || in || Constants.Q_ELEM_OUTPUT.equals(name))) {
				BindingOperationImpl op = (BindingOperationImpl) owner;
				BindingReferenceImpl reference = fault ? op.addBindingFaultReferenceElement() : op.addBindingMessageReferenceElement();
				String label = child.getAttributeValue("messageLabel");
				String ref = child.getAttributeValue("ref");
				if (!fault) {
					reference.setDirection(in ? Direction.IN : Direction.OUT);
					// Without messageLabel, an input gets MessageLabel.IN and an output gets
					// MessageLabel.OUT. A fault keeps a null label.
					reference.setMessageLabel(label == null ? (in ? MessageLabel.IN : MessageLabel.OUT) : new NCName(label));
				} else if (label != null) {
					reference.setMessageLabel(new NCName(label));
				}
				reference.setRef(ref == null ? null : child.getQName(ref));
				// The reference's own interface is the parent type for its extensions, so a
				// registration made only for BindingOperationElement does not match here.
				parseElement(child, fault ? BindingFaultReferenceElement.class : BindingMessageReferenceElement.class, reference, desc);
			} else if (Constants.NS_URI_IDL10.equals(child.getNamespaceURI())) {
				// Any other IDL-namespace child is reported with code IDL520 and severity 2, then
				// dropped.
				extReg.getErrorReporter().reportError(new ErrorLocatorImpl(), "IDL520", new Object[] { name, type.getName() }, (short) 2);
			} else {
				ExtensionDeserializer deserializer;
				try {
					deserializer = extReg.queryDeserializer(type, name);
				} catch (IDLCoreException e) {
					// When no deserializer is found for this QName and parent type, the child is
					// reported as IDL521 with severity 1 and skipped.
					extReg.getErrorReporter().reportError(new ErrorLocatorImpl(), "IDL521", new Object[] { name, type.getName() }, (short) 1);
					continue;
				}
				// A deserializer exception aborts the read. A null result is ignored by
				// addExtensionElement.
				owner.addExtensionElement(deserializer.unmarshall(type, owner, name, child, desc, extReg));
			}
		}
	}
}
