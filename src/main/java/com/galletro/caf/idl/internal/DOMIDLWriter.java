/*
 * Writes binding references, documentation, extension attributes and extension elements as
 * indented XML text to a PrintWriter. printReference sets the order for one input, output or
 * fault: the start tag with ref, messageLabel and extension attributes, then documentation, then
 * extension elements through registered serializers, then the end tag. Element names are qualified
 * through DOMUtils against the description's namespaces.
 */
package com.galletro.caf.idl.internal;

import com.galletro.caf.idl.IDLCoreException;
import com.galletro.caf.idl.idl10.enumeration.Direction;
import com.galletro.caf.idl.idl10.extensions.AttributeExtensible;
import com.galletro.caf.idl.idl10.extensions.ElementExtensible;
import com.galletro.caf.idl.idl10.extensions.ExtensionElement;
import com.galletro.caf.idl.idl10.extensions.ExtensionRegistry;
import com.galletro.caf.idl.idl10.xml.BindingFaultReferenceElement;
import com.galletro.caf.idl.idl10.xml.BindingMessageReferenceElement;
import com.galletro.caf.idl.idl10.xml.DescriptionElement;
import com.galletro.caf.idl.idl10.xml.DocumentableElement;
import com.galletro.caf.idl.idl10.xml.DocumentationElement;
import com.galletro.caf.idl.internal.idl10.Constants;
import com.galletro.caf.idl.internal.util.dom.DOMUtils;
import com.galletro.caf.idl.types.NCName;
import com.galletro.caf.idl.xml.XMLAttr;

import java.io.PrintWriter;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * Writes parts of the IDL model as IDL 1.0 XML, with the prefixes the description declares.
 * Fault references are written as outfault: the model does not keep which of the two they were.
 */
public class DOMIDLWriter {
	private final ExtensionRegistry extReg;

	/**
	 * @param extReg the serializers of extension elements; null for those of the description written
	 */
	public DOMIDLWriter(ExtensionRegistry extReg) {
		// With null, each extension element lookup uses desc.getExtensionRegistry() instead.
		this.extReg = extReg;
	}

	/** Writes the attributes (with the prefixes they were read with) of their owner's start tag. */
	protected void printExtensibilityAttributes(XMLAttr[] attrs, AttributeExtensible owner, PrintWriter pw) {
		for (XMLAttr attr : attrs) {
			QName name = attr.getAttributeType();
			// A QName with prefix p and local part x, holding value a<b, prints as p:x="a&lt;b";
			// an empty prefix prints x alone. No xmlns is written, so p must be declared where the
			// output is read.
			pw.print(" " + (name.getPrefix().length() > 0 ? name.getPrefix() + ":" : "") + name.getLocalPart()
					+ "=\"" + escape(attr.toExternalForm()) + "\"");
		}
	}

	protected void printDocumentation(DocumentationElement[] docs, DescriptionElement desc, PrintWriter pw) throws IDLCoreException {
		String tag = DOMUtils.getQualifiedValue(Constants.NS_STRING_IDL10, "documentation", desc);
		for (DocumentationElement doc : docs) {
			// Only getTextContent is written, so markup inside the documentation is flattened to
			// its text.
			pw.println("      <" + tag + ">" + escape(((Element) doc.getContent().getSource()).getTextContent()) + "</" + tag + ">");
		}
	}

	protected void printBindingMessageReferences(BindingMessageReferenceElement[] refs, DescriptionElement desc, PrintWriter pw) throws IDLCoreException {
		for (BindingMessageReferenceElement ref : refs) {
			// IN prints input, and any other direction, null included, prints output. No ref
			// attribute is written for these.
			printReference(ref.getDirection() == Direction.IN ? "input" : "output", null, ref.getMessageLabel(),
					BindingMessageReferenceElement.class, ref, desc, pw);
		}
	}

	protected void printBindingFaultReferences(BindingFaultReferenceElement[] refs, DescriptionElement desc, PrintWriter pw) throws IDLCoreException {
		for (BindingFaultReferenceElement ref : refs) {
			printReference("outfault", ref.getRef(), ref.getMessageLabel(), BindingFaultReferenceElement.class, ref, desc, pw);
		}
	}

	/** Writes each element with the serializer registered for it. */
	protected void printExtensibilityElements(Class parentType, ExtensionElement[] els, DescriptionElement desc, PrintWriter pw) throws IDLCoreException {
		// A failed lookup throws IDLCoreException and stops the write midway, with earlier output
		// already in pw.
		ExtensionRegistry reg = extReg != null ? extReg : desc.getExtensionRegistry();
		for (ExtensionElement el : els) {
			reg.querySerializer(parentType, el.getExtensionType()).marshall(parentType, el.getExtensionType(), el, pw, desc, reg);
		}
	}

	/**
	 * The three interface bounds let one method read attributes, documentation and extension
	 * elements from either reference kind. The type argument picks the serializers.
	 */
	private <T extends DocumentableElement & AttributeExtensible & ElementExtensible> void printReference(String localName,
			QName ref, NCName label, Class<?> type, T reference, DescriptionElement desc, PrintWriter pw) throws IDLCoreException {
		String tag = DOMUtils.getQualifiedValue(Constants.NS_STRING_IDL10, localName, desc);
		pw.print("      <" + tag);
		if (ref != null) {
			// The ref QName is written in prefix:local form through the description's namespaces.
			pw.print(" ref=\"" + DOMUtils.getQualifiedValue(ref.getNamespaceURI(), ref.getLocalPart(), desc) + "\"");
		}
		if (label != null) {
			pw.print(" messageLabel=\"" + escape(label.toString()) + "\"");
		}
		printExtensibilityAttributes(reference.getExtensionAttributes(), reference, pw);
		pw.println(">");
		printDocumentation(reference.getDocumentationElements(), desc, pw);
		printExtensibilityElements(type, reference.getExtensionElements(), desc, pw);
		pw.println("      </" + tag + ">");
	}

	private static String escape(String text) {
		// & is replaced first so the &lt; and &quot; added later are not turned into &amp;lt;. For
		// example, a<"b" becomes a&lt;&quot;b&quot;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
