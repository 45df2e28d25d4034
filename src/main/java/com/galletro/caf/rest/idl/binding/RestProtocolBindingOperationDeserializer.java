package com.galletro.caf.rest.idl.binding;

import com.galletro.caf.idl.IDLCoreException;
import com.galletro.caf.idl.XMLElement;
import com.galletro.caf.idl.idl10.enumeration.Direction;
import com.galletro.caf.idl.idl10.enumeration.MessageLabel;
import com.galletro.caf.idl.idl10.extensions.ExtensionDeserializer;
import com.galletro.caf.idl.idl10.extensions.ExtensionElement;
import com.galletro.caf.idl.idl10.extensions.ExtensionRegistry;
import com.galletro.caf.idl.idl10.xml.BindingFaultReferenceElement;
import com.galletro.caf.idl.idl10.xml.BindingMessageReferenceElement;
import com.galletro.caf.idl.idl10.xml.BindingOperationElement;
import com.galletro.caf.idl.idl10.xml.DescriptionElement;
import com.galletro.caf.idl.idl10.xml.DocumentableElement;
import com.galletro.caf.idl.idl10.xml.DocumentationElement;
import com.galletro.caf.idl.idl10.xml.InterfaceOperationElement;
import com.galletro.caf.idl.internal.ErrorLocatorImpl;
import com.galletro.caf.idl.internal.idl10.Constants;
import com.galletro.caf.idl.types.NCName;

import java.net.URI;

import javax.xml.namespace.QName;

/**
 * Copies the parent and ref from the enclosing binding operation, then parses documentation,
 * message references, fault references and any other extension children.
 */
public class RestProtocolBindingOperationDeserializer implements ExtensionDeserializer {
	
	private IDLExtensionHelper exthelper;	
	
	public RestProtocolBindingOperationDeserializer()
	{
		exthelper = new IDLExtensionHelper(); 
	}
	
	
	/**
	 * unmarshall a RestProtocolBindingOperation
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
		RestProtocolBindingOperation restBindOp = (RestProtocolBindingOperation)extReg.createExtElement(parentType,extType);
		BindingOperationElement bindOpEl = null;
		
		// With any other kind of parent, the parent element and ref are left unset.
		if (parent instanceof BindingOperationElement)
		{
			bindOpEl = (BindingOperationElement) parent;
			restBindOp.setParentElement(bindOpEl);
			
			// Set the ref attribute of the parent binding operation element
			restBindOp.setRef(bindOpEl.getRef());
		}
		
		restBindOp.setExtensionType(extType);
				
		
		//parse the children of this extension element
		XMLElement[] children = extEl.getChildElements();		
		XMLElement tempEl = null;
		QName tempElQN = null;
		for(int i=0; i < children.length; i++)
		{
			//Obtain this child's type
			tempEl = children[i];
			tempElQN = tempEl.getQName();	
			
			if(Constants.Q_ELEM_DOCUMENTATION.equals(tempElQN))
		    { 
				// The parse methods attach what they build to restBindOp themselves, so their
				// return values are not needed here.
				parseDocumentation(tempEl, desc, restBindOp, extReg);
			
			} else if(Constants.Q_ELEM_INPUT.equals(tempElQN))
			{
				// Input and output share one parser, which tells them apart by local name; infault
				// and outfault do the same.
				parseBindingMessageReference(tempEl, desc, restBindOp, extReg);
			
			} else if(Constants.Q_ELEM_OUTPUT.equals(tempElQN))
			{
				parseBindingMessageReference(tempEl, desc, restBindOp, extReg);
			
			} else if(Constants.Q_ELEM_INFAULT.equals(tempElQN))
		    {
				parseBindingFaultReference(tempEl, desc, restBindOp, extReg);
			
			} else if(Constants.Q_ELEM_OUTFAULT.equals(tempElQN))
			{
				parseBindingFaultReference(tempEl, desc, restBindOp, extReg);
				
			} else
		    { 
				// Any other child is parsed as an extension element (null if it is rejected)
				restBindOp.addExtensionElement(exthelper.parseExtensionElement(BindingOperationElement.class, restBindOp, tempEl, desc, extReg));
			}
			
		}
		
		// Attributes on the REST element itself are not read. Only those of its message, fault and
		// documentation children are parsed.
		return restBindOp;
		
	}
	
	/**
	 * parseBindingMessageReference
	 * 
	 * @param msgRefEl XMLElement element
	 * @param desc  	the description element of the XML representation
	 * @param parent 	the parent binding operation element
	 * @param extReg    the extension registry
	 * @return returns a BindingMessageReferenceElement
	 */	
	private BindingMessageReferenceElement parseBindingMessageReference(XMLElement msgRefEl, 
								DescriptionElement desc, BindingOperationElement parent, ExtensionRegistry extReg) throws IDLCoreException
	{
		//adds a new bindingMessageReference to the parent
		BindingMessageReferenceElement message = parent.addBindingMessageReferenceElement();
		
		// The reference is added before its label is set. It is therefore already in the parent's
		// list, with a null label, when duplicates are checked below.
		if("input".equals(msgRefEl.getLocalName()))
		{
			message.setDirection(Direction.IN);
			
		} else if("output".equals(msgRefEl.getLocalName())) 
		{
			message.setDirection(Direction.OUT);
			
		}  // should never reach else, there is no other possible value other than input or output
		
		String msgLabel = msgRefEl.getAttributeValue("messageLabel");
		
		if(msgLabel != null) 
		{ 
			// Calculate all the BindingMessageReference elements and check the uniqueness for "messageLabel" attribute
			// for a given direction.
			
			BindingMessageReferenceElement[] bindingMessageRefEle = parent.getBindingMessageReferenceElements();

			// The new reference is always in the array, so a clash needs at least two entries, and
			// its own null label never matches. Example: for two inputs labelled "A", the second
			// reports IDLBindingMessageReference with "A". An input and an output both labelled
			// "A" do not clash.
			boolean isMessageLabelUnique = true;
			// Check wheather the message label is present for the given direction.
			if( bindingMessageRefEle != null && bindingMessageRefEle.length > 1 )
			{
				for( int j=0; j<bindingMessageRefEle.length; j++ )
				{
					if( bindingMessageRefEle[j].getDirection().equals( message.getDirection() ) )
					{
						if( bindingMessageRefEle[j].getMessageLabel() != null )
						{
							if( bindingMessageRefEle[j].getMessageLabel().toString().equals(msgLabel) )
							{
								isMessageLabelUnique = false;
								
								extReg.getErrorReporter().reportError( new ErrorLocatorImpl(), "IDLBindingMessageReference", 
											new Object[]{ msgLabel }, (short) 2 );
								break;
							}
						}	
					}
				}
			}
			// A duplicate is only reported: the label is still set and parsing goes on.
			message.setMessageLabel(new NCName(msgLabel));

		} else if( message.getDirection().equals( Direction.IN ) )
		{
			// Without messageLabel the label follows the direction: IN for input, OUT for output.
			message.setMessageLabel(MessageLabel.IN);
			
		} else 
		{	
			message.setMessageLabel(MessageLabel.OUT);
		}
		
		// No restriction on the number of extension attributes
		exthelper.parseExtensionAttributes(msgRefEl, BindingMessageReferenceElement.class, message, desc, extReg);
		
		//parse the children of this extension element
		XMLElement[] children = msgRefEl.getChildElements();		
		XMLElement tempEl = null;
		QName tempElQN = null;
		for(int i=0; i < children.length; i++)
		{
			//Obtain this child's type
			tempEl = children[i];
			tempElQN = tempEl.getQName();	
			
			if(Constants.Q_ELEM_DOCUMENTATION.equals(tempElQN)) 
			{
				parseDocumentation(tempEl, desc, message, extReg);
				
			} else 
			{		
				// Any other child is parsed as an extension element (null if it is rejected)
				message.addExtensionElement(exthelper.parseExtensionElement(BindingMessageReferenceElement.class,
															message, tempEl, desc, extReg));
			}
			
		}
		
		return message;
	}
	
	
	/**
	 * private method parseBindingFaultReference
	 * 
	 * @param faultRefEl 		XMLElement
	 * @param desc 				DescriptionElement (the description element of the XML representation)
	 * @param parent 			the parent binding operation element
	 * @param extReg   			ExtensionRegistry(the extension registry)
	 * @return faultRef 		a BindingFaultReferenceElement 
	 */	
	private BindingFaultReferenceElement parseBindingFaultReference(XMLElement faultRefEl, DescriptionElement desc, 
						BindingOperationElement parent, ExtensionRegistry extReg) throws IDLCoreException
	{ 
		// The fault reference joins the parent before its ref and label are set.
		BindingFaultReferenceElement faultRef = parent.addBindingFaultReferenceElement();
		QName refQN = null;

		String ref = faultRefEl.getAttributeValue("ref");
		if(ref != null)
		{
			try{
				// A ref that cannot be resolved is reported and leaves the ref unset; parsing
				// continues.
				refQN = faultRefEl.getQName(ref);
				faultRef.setRef(refQN);
			} 
			catch(IDLCoreException e)
			{
				// The ref value could not be resolved to a QName
				extReg.getErrorReporter().reportError(new ErrorLocatorImpl(), "IDL505", 
						new Object[]{ ref, faultRefEl.getQName() }, (short) 2);
			}
		
		}
		
		String msgLabel = faultRefEl.getAttributeValue("messageLabel");
		
		if(msgLabel != null) 
		{ 
			// Check the uniqueness of the "messageLabel" attribute among the BindingFaultReference elements.
			
			BindingFaultReferenceElement[] bindingFaultRefEle = parent.getBindingFaultReferenceElements();
			boolean isMessageLabelUnique = false;
			
			if( bindingFaultRefEle != null && bindingFaultRefEle.length > 1 )
			{
				for( int j=0; j<bindingFaultRefEle.length; j++ )
				{
					if( bindingFaultRefEle[j].getMessageLabel() != null )
					{	
						if( bindingFaultRefEle[j].getMessageLabel().toString().equals(msgLabel) )
						{
							isMessageLabelUnique = false;
							break;
						}
					}
					isMessageLabelUnique = true;
				}
				if( !isMessageLabelUnique )
				{
					extReg.getErrorReporter().reportError( new ErrorLocatorImpl(), "IDLBindingFaultReference", 
							new Object[]{ msgLabel }, (short) 2 );
				}
			}
			faultRef.setMessageLabel(new NCName(msgLabel));
		}
		else 	
		{ 
			// No message label given: derive it from the message exchange pattern of the interface operation

			BindingOperationElement bop = (BindingOperationElement) faultRef.getParentElement();	
			// Expects the fault reference's parent to be a binding operation. Without an interface
			// operation the pattern is null and no label is set.
			InterfaceOperationElement iop = bop.getInterfaceOperationElement();
			URI mep = iop != null ? iop.getPattern() : null;
			// Default labels by pattern: in-out gives outfault OUT and infault IN, while
			// robust-in-only gives outfault IN and infault OUT. In-only and any other pattern
			// leave the label unset.
			if(Constants.MEP_URI_IN_OUT.equals(mep)) 
			{
				if( "outfault".equals(faultRefEl.getLocalName()) )
				{
					faultRef.setMessageLabel(MessageLabel.OUT);
				} else
				{
					faultRef.setMessageLabel(MessageLabel.IN);
				}
			} else if(Constants.MEP_URI_ROBUST_IN_ONLY.equals(mep))
			{
				if( "outfault".equals(faultRefEl.getLocalName()) )
				{
					faultRef.setMessageLabel(MessageLabel.IN);
				} else
				{
					faultRef.setMessageLabel(MessageLabel.OUT);
				}
			} else if(Constants.MEP_URI_IN_ONLY.equals(mep))
			{
				// Message Label used when MessageReference is present for these MEPs is undefined							
			}
		}
		
		// No restriction on the number of extension attributes
		exthelper.parseExtensionAttributes(faultRefEl, BindingFaultReferenceElement.class, faultRef, desc, extReg);
		
		//parse the children of this extension element
		XMLElement[] children = faultRefEl.getChildElements();		
		XMLElement tempEl = null;
		QName tempElQN = null;
		for(int i=0; i < children.length; i++)
		{
			//Obtain this child's type
			tempEl = children[i];
			tempElQN = tempEl.getQName();	
			
			if(Constants.Q_ELEM_DOCUMENTATION.equals(tempElQN)) 
			{
				parseDocumentation(tempEl, desc, faultRef, extReg);
				
			} else 	
			{		
				// Any other child is parsed as an extension element (null if it is rejected)
				faultRef.addExtensionElement(exthelper.parseExtensionElement(BindingFaultReferenceElement.class,
															faultRef, tempEl, desc, extReg));
			}
			
		}
		
		return faultRef;
	}
	
	
	
	/**
	 * parseDocumentation
	 * 
	 * @param docEl 		XMLElement (the documentation xml element)
	 * @param desc 		DescriptionElement (the description element of the XML representation)
	 * @param parent		DocumentableElement
	 * @param extReg     	ExtensionRegistry(the extension registry)
	 * @exception IDLCoreException
	 * @return documentation 	a DocumentationElement
	 */
	protected DocumentationElement parseDocumentation(XMLElement docEl, DescriptionElement desc, 
						DocumentableElement parent, ExtensionRegistry extReg) throws IDLCoreException
	{
		// The documentation element is attached to the parent before anything is parsed into it.
		DocumentationElement documentation = parent.addDocumentationElement();		
				
		// The whole documentation element is kept as content. Its children are also parsed below
		// as extension elements, so a child in the IDL 1.0 namespace is reported.
		documentation.setContent(docEl);
		
		exthelper.parseExtensionAttributes(docEl, DocumentationElement.class, documentation, desc, extReg);
		
		//parse the children of this extension element
		XMLElement[] children = docEl.getChildElements();		
		XMLElement tempEl = null;
		for(int i=0; i < children.length; i++)
		{
			//Obtain this child's type
			tempEl = children[i];
			
			documentation.addExtensionElement(exthelper.parseExtensionElement(DocumentationElement.class, documentation, tempEl, desc, extReg));
		}
	
		return documentation;
	}
	

}
