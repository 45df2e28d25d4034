package com.galletro.caf.rest.idl.binding;

import com.galletro.caf.idl.IDLCoreException;
import com.galletro.caf.idl.XMLElement;
import com.galletro.caf.idl.idl10.extensions.AttributeExtensible;
import com.galletro.caf.idl.idl10.extensions.ExtensionDeserializer;
import com.galletro.caf.idl.idl10.extensions.ExtensionElement;
import com.galletro.caf.idl.idl10.extensions.ExtensionRegistry;
import com.galletro.caf.idl.idl10.xml.DescriptionElement;
import com.galletro.caf.idl.internal.ErrorLocatorImpl;
import com.galletro.caf.idl.internal.idl10.Constants;
import com.galletro.caf.idl.xml.XMLAttr;

import java.net.URI;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Shared steps for parsing extension elements and extension attributes, used by the binding
 * deserializers.
 */
public class IDLExtensionHelper {
	
	/**
	 * parseExtensionElement - parses extension element
	 *
	 * @param parentType 	the class of the parent of the extension element
	 * @param parent        the parent of the extension element
	 * @param el 			the xml representation of the extension element
	 * @param desc 			the description element
	 * @param extReg        the extension registry
	 * @return the extension element, or null if it is in the IDL 1.0 namespace
	 */	
	protected ExtensionElement parseExtensionElement(Class parentType, Object parent, XMLElement el, DescriptionElement desc, ExtensionRegistry extReg) throws IDLCoreException
	{
		//Obtain the element's qname; this is used to identify the 
		// specific factory for this extension element
		QName elementType = el.getQName();
		URI namespaceURI = el.getNamespaceURI();
		try
		{
			//if this is an extension of the 1.0 namespace, consider it an error
			if (Constants.NS_URI_IDL10.equals(namespaceURI))
			{
				// Callers pass the null returned here straight to addExtensionElement without
				// checking it.
				extReg.getErrorReporter().reportError(new ErrorLocatorImpl(), "IDL520", new Object[]{ elementType, parentType.getName() }, (short) 2);
				return null;
			}
			
			//obtain the deserializer for the element's type
			ExtensionDeserializer extDS = extReg.queryDeserializer(parentType, elementType);
						
			//unmarshall the element
			return extDS.unmarshall(parentType, parent, elementType, el, desc, extReg);
			
		} catch (IDLCoreException e)
		{
			if (e.getLocation() == null)
			{
			}
			// The exception is rethrown unchanged, so one bad child aborts the whole unmarshall.
			throw e;
		}
		
	}
		
	
	/**
	 * parseExtensionAttributes
	 * 
	 * @param extEl 		the extension element to map extension storing the extension attributes
	 * @param idlClass 		the idl10 class
	 * @param idlObj 		the idl10 object
	 * @param desc 			the description element
	 * @param extReg 		the extension registry
	 * @exception IDLCoreException
	 */
	protected void parseExtensionAttributes(XMLElement extEl, Class idlClass,
			AttributeExtensible idlObj, DescriptionElement desc, ExtensionRegistry extReg) throws IDLCoreException
	{
		//Load extension attributes
		Element domEl = (Element)extEl.getSource();
		// Every attribute of the source DOM element is visited, including namespace declarations,
		// which the filter below drops.
		NamedNodeMap nodeMap = domEl.getAttributes();
		Attr domAttr;
		XMLAttr xmlAttr;
		int length = nodeMap.getLength();
		for(int i = 0; i < length; ++i)
		{
			domAttr = (Attr)nodeMap.item(i);
			String localName = domAttr.getLocalName();
			String namespaceURI = domAttr.getNamespaceURI();
			String prefix = domAttr.getPrefix();
			// QName rejects a null prefix, so an unprefixed attribute gets the empty prefix.
			QName attrType = new QName(namespaceURI,localName,(prefix != null) ? prefix : "");
			String attrValue = domAttr.getValue();
			
			//Skip attributes without a namespace or in the IDL, xmlns or XML Schema instance namespaces
			if (namespaceURI != null 
					&& !namespaceURI.equals("http://www.galletro.com/caf/idl1.0") 
					&& !namespaceURI.equals("http://www.w3.org/2000/xmlns/") 
					&& !namespaceURI.equals("http://www.w3.org/2001/XMLSchema-instance"))
			{
				// If the registry returns null, the attribute is dropped without any error.
				xmlAttr = extReg.createExtAttribute(idlClass, attrType, extEl, attrValue);
				if (xmlAttr != null)
				{
					idlObj.setExtensionAttribute(attrType, xmlAttr);
				}
			}
			
		}
	}
}
