package com.galletro.caf.rest.idl.binding;

import com.galletro.caf.idl.IDLCoreException;
import com.galletro.caf.idl.XMLElement;
import com.galletro.caf.idl.idl10.extensions.ExtensionDeserializer;
import com.galletro.caf.idl.idl10.extensions.ExtensionElement;
import com.galletro.caf.idl.idl10.extensions.ExtensionRegistry;
import com.galletro.caf.idl.idl10.xml.DescriptionElement;
import com.galletro.caf.idl.idl10.xml.IDLElement;

import javax.xml.namespace.QName;

/**
 * Builds a product binding operation. Its extension attributes are parsed first, then every child
 * is parsed as a nested extension element.
 */
public class ProductBindingOperationDeserializer implements ExtensionDeserializer {

	private IDLExtensionHelper extnHelper;	
	
	public ProductBindingOperationDeserializer()
	{
		extnHelper = new IDLExtensionHelper();
	}

	
	/**
	 * unmarshall a ProductBindingOperation
	 * 
	 * @param parentType 	the idl10 class the extension surrounds or is part of
	 * @param parent 		the idl10 object the extension surrounds or is part of
	 * @param extType 		the qname of the extension type
	 * @param extEl 		the xml element representing this extension
	 * @param desc 			the description element of the XML representation
	 * @param extReg     	the extension registry
	 * @return the extension element unmarshalled
	 */
	public ExtensionElement unmarshall(Class parentType, Object parent, QName extType, 
			XMLElement extEl, DescriptionElement desc, ExtensionRegistry extReg) throws IDLCoreException
	{
		//create the object
		ProductBindingOperation prodBindOp = (ProductBindingOperation)extReg.createExtElement(parentType, extType);
		prodBindOp.setExtensionType(extType);
		// Throws ClassCastException unless the parent is an IDLElement.
		prodBindOp.setParentElement((IDLElement)parent);
		
		//parse extension attributes
		extnHelper.parseExtensionAttributes(extEl, ProductBindingOperation.class, prodBindOp, desc, extReg);
		
		//parse the children of this extension element
		XMLElement[] children = extEl.getChildElements();		
		XMLElement tempEl = null;
		QName tempElQN = null;
		for(int i=0; i < children.length; i++)
		{
			//Obtain this child's type
			tempEl = children[i];
			tempElQN = tempEl.getQName();	
			
			// No child type is treated specially here. A child in the IDL 1.0 namespace is
			// reported, and null is passed to addExtensionElement.
			prodBindOp.addExtensionElement(extnHelper.parseExtensionElement(ProductBindingOperation.class, prodBindOp, tempEl, desc, extReg));
			
		}		
		return prodBindOp;
		
	}

}
