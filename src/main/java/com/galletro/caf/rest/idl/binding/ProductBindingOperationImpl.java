/*
 * Holds the state of a product binding operation extension element: its extension type, required
 * flag and parent element. Extension attributes and child extension elements are handed to an
 * AttributeExtensibleImpl and an ElementExtensibleImpl. ProductBindingOperationDeserializer fills
 * an instance in this order: setExtensionType, then setParentElement, then setExtensionAttribute
 * through parseExtensionAttributes, then addExtensionElement once for each child element.
 */
package com.galletro.caf.rest.idl.binding;

import com.galletro.caf.idl.idl10.extensions.ExtensionElement;
import com.galletro.caf.idl.idl10.xml.IDLElement;
import com.galletro.caf.idl.internal.idl10.extensions.AttributeExtensibleImpl;
import com.galletro.caf.idl.internal.idl10.extensions.ElementExtensibleImpl;
import com.galletro.caf.idl.xml.XMLAttr;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/*
 * Implementation of the product binding operation extension element
 */
public class ProductBindingOperationImpl implements ProductBindingOperation {
	
	/**
	 * Stays null until setParentElement is called. The deserializer passes the enclosing IDL
	 * element.
	 */
	private IDLElement parent = null;
	private List documentationElements = new ArrayList();
	/**
	 * Stays null until setExtensionType is called. getExtensionType returns it unchanged.
	 */
	private QName extElementType = null;
	/**
	 * A Boolean rather than a boolean, so null means not set and is distinct from false. Callers
	 * of isRequired must handle null.
	 */
	private Boolean required = null;
	/**
	 * Each instance owns its own delegates, so attributes and child elements are never shared
	 * between operations.
	 */
	private AttributeExtensibleImpl attrExt = new AttributeExtensibleImpl();
	private ElementExtensibleImpl elemExt = new ElementExtensibleImpl();
	
	/**
	 * @see ExtensionElement#getExtensionType()
	 */
	public QName getExtensionType()
	{
		return extElementType;
	}

	/**
	 * @see ExtensionElement#isRequired()
	 */
	public Boolean isRequired()
	{
		return required;
	}

	/**
	 * @see ExtensionElement#setExtensionType(QName)
	 */
	public void setExtensionType(QName qname)
	{
		this.extElementType = qname;
	}

	/**
	 * @see ExtensionElement#setRequired(Boolean)
	 */
	public void setRequired(Boolean required)
	{
		this.required = required;
	}

	/**
	 * @see com.galletro.caf.idl.idl10.extensions.AttributeExtensible#getExtensionAttribute(QName)
	 */
	public XMLAttr getExtensionAttribute(QName attrType)
	{
		return attrExt.getExtensionAttribute(attrType);
	}

	/**
	 * @see com.galletro.caf.idl.idl10.extensions.AttributeExtensible#getExtensionAttributes()
	 */
	public XMLAttr[] getExtensionAttributes()
	{
		return attrExt.getExtensionAttributes();
	}

	/**
	 * @see com.galletro.caf.idl.idl10.extensions.AttributeExtensible#getExtensionAttributesForNamespace(URI)
	 */
	public XMLAttr[] getExtensionAttributesForNamespace(URI namespace)
	{
		return attrExt.getExtensionAttributesForNamespace(namespace);
	}

	/**
	 * @see com.galletro.caf.idl.idl10.extensions.AttributeExtensible#hasExtensionAttributesForNamespace(URI)
	 */
	public boolean hasExtensionAttributesForNamespace(URI namespace)
	{
		return attrExt.hasExtensionAttributesForNamespace(namespace);
	}

	/**
	 * @see com.galletro.caf.idl.idl10.extensions.AttributeExtensible#setExtensionAttribute(QName, XMLAttr)
	 */
	public void setExtensionAttribute(QName attrType, XMLAttr attr)
	{
		// Called by parseExtensionAttributes only for namespaced attributes outside the skipped
		// namespaces, and only when the registry returned a non-null XMLAttr.
		attrExt.setExtensionAttribute(attrType,attr);
	}

	/**
	 * @see ElementExtensible#addExtensionElement(ExtensionElement)
	 */
	public void addExtensionElement(ExtensionElement extEl)
	{
		// The deserializer passes the result of parseExtensionElement here. That result is null
		// for a child in the IDL 1.0 namespace.
		elemExt.addExtensionElement(extEl);
	}

	/**
	 * @see ElementExtensible#getExtensionElements()
	 */
	public ExtensionElement[] getExtensionElements()
	{
		return elemExt.getExtensionElements();
	}

	/*
	 * @see ElementExtensible#getExtensionElementsOfType(QName)
	 */
	public ExtensionElement[] getExtensionElementsOfType(QName extType)
	{
		return elemExt.getExtensionElementsOfType(extType);
	}

	/*
	 * @see ElementExtensible#hasExtensionElementsForNamespace(URI)
	 */
	public boolean hasExtensionElementsForNamespace(URI namespace)
	{
		return elemExt.hasExtensionElementsForNamespace(namespace);
	}

	/*
	 * @see ElementExtensible#removeExtensionElement(ExtensionElement)
	 */
	public void removeExtensionElement(ExtensionElement extEl)
	{
		elemExt.removeExtensionElement(extEl);		
	}
	
	public void setParentElement(IDLElement parent)
	{
		// The deserializer casts its parent argument to IDLElement before calling this.
		this.parent = parent;
	}
	
	public IDLElement getParentElement()
	{
		return parent;
	}

}
