/*
 * Models the REST extension of a binding operation: it holds a parent element, a required flag and
 * an extension type set to the REST protocol QName at construction. It turns the inherited message
 * and fault references into maps from message label to RestBindingInfo. The first call to any of
 * the three map getters fills all the maps in processIDLRestProtocolSection under the object's
 * monitor, and later calls return the same map instances. Each entry carries the label, the REST
 * paramName attribute and the REST type attribute converted to RestBindingType.
 */
package com.galletro.caf.rest.idl.binding;

import com.galletro.adapters.rest.RESTConstants;
import com.galletro.adapters.rest.RestBindingInfo;
import com.galletro.adapters.rest.RestBindingType;
import com.galletro.caf.idl.idl10.enumeration.Direction;
import com.galletro.caf.idl.idl10.xml.BindingFaultReferenceElement;
import com.galletro.caf.idl.idl10.xml.BindingMessageReferenceElement;
import com.galletro.caf.idl.idl10.xml.BindingOperationElement;
import com.galletro.caf.idl.idl10.xml.IDLElement;
import com.galletro.caf.idl.idl10.xml.InterfaceOperationElement;
import com.galletro.caf.idl.internal.idl10.BindingOperationImpl;
import com.galletro.caf.idl.xml.StringAttr;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  This class represents the REST protocol specific binding 
 *  to a IDL {@link com.galletro.caf.idl.idl10.xml.BindingOperationElement}
 *  
 *  <pre>{@code
 * 	<rest:protocol required="true">
 *  	<rest:input>
 *   		<rest:header message="FruitDetailInput" paramName="FruitId" type="TEMPLATE_PARAM" />
 *   		<rest:body message="FruitDetailInput" paramName="Filter" type="MATRIX_PARAM" />
 *   		<rest:path message="CompanyDetailInput" paramName="companyName" type="PATH_PARAM"/>
 *  	</rest:input>
 *  	<rest:output>
 *   		<rest:header message="FruitDetailOutput" paramName="FruitColor" type="HEADER" />
 *   		<rest:body message="FruitDetailOutput" paramName="" type="BODY"/>
 *  	</rest:output>
 *  	<rest:fault>
 *   		<rest:body message="FruitDetailFault" paramName="" type="BODY"/>
 *      		--> only support for 1 elem / 1 xsd complex type as body
 *      		type="{http://www.example.org/fruits/types}FruitFaultType"/>
 *  	</rest:fault>    
 * 	</rest:protocol>
 * }</pre> 
 */
public class RestProtocolBindingOperationImpl extends BindingOperationImpl implements RestProtocolBindingOperation {

	private static final Log LOG = LogFactory.getLog(RestProtocolBindingOperationImpl.class);
	
	/**
	 * setParentElement and getParentElement are overridden to use only this field, so
	 * getInterfaceOperationElement depends on it being set.
	 */
	private IDLElement parentElem = null;
	private static final String PARAM_NAME = "paramName";
	private QName extElementType;
	private Boolean required;
	/**
	 * Read and written only through the synchronized isProcessed and setProcessed; it becomes true
	 * only after the maps are filled.
	 */
	private boolean isProcessed;
	private static final String NS_REST = "http://www.galletro.com/adapters/rest";
	/**
	 * Both attributes are looked up by QName in the REST namespace, so a paramName or type
	 * attribute without that namespace is not found and its value stays null.
	 */
	private static final QName REST_TYPE_ATTR = new QName(NS_REST, "type");
	private static final QName REST_NAME_ATTR = new QName(NS_REST, PARAM_NAME);
	/**
	 * Keyed by message label and null until the first getter call triggers processing; the fault
	 * map also stays null when the fault reference array is null.
	 */
	private Map<String, RestBindingInfo> inIdlInfoMap;
	private Map<String, RestBindingInfo> outIdlInfoMap;
	private Map<String, RestBindingInfo> outFaultInfoMap;
	
	public RestProtocolBindingOperationImpl() {
		super();
		this.setExtensionType(RESTConstants.PROTOCOL_QNAME);
	}
	
	@Override
	public InterfaceOperationElement getInterfaceOperationElement() {
		InterfaceOperationElement oper = null;
		// The interface operation is looked up only when a parent has been set; without one this
		// returns null and does not ask the superclass.
		BindingOperationElement bindingOp = (BindingOperationElement) this.getParentElement();
		if (bindingOp != null) {
			oper = super.getInterfaceOperationElement();
		}
		return oper;
	}

	@Override
	public void setParentElement(IDLElement parent) {
		this.parentElem = parent;		
	}

	@Override
	public IDLElement getParentElement() {
		return this.parentElem;
	}

	public QName getExtensionType() {
		return this.extElementType;
	}

	public Boolean isRequired() {
		return this.required;
	}

	@Override
	public void setExtensionType(QName qname) {
		this.extElementType = qname;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}

	@Override
	public Map<String, RestBindingInfo> getInputBindingInfo() {
		// Lazily builds all three maps on first access; the field itself is returned, so every
		// call after processing gets the same map instance.
		if (!this.isProcessed()) {
			processIDLRestProtocolSection();
		}
		return inIdlInfoMap;
	}

	@Override
	public Map<String, RestBindingInfo> getOutputBindingInfo() {
		if (!this.isProcessed()) {
			processIDLRestProtocolSection();
		}
		return outIdlInfoMap;
	}

	@Override
	public Map<String, RestBindingInfo> getFaultBindingInfo() {
		if (!this.isProcessed()) {
			processIDLRestProtocolSection();
		}
		return outFaultInfoMap;
	}
	
	/**
	 * Reads the rest:protocol stanza and fills the input/output/fault binding info maps.
	 */
	private void processIDLRestProtocolSection() {
		// The flag is checked again inside the lock. Because isProcessed and setProcessed lock
		// this same monitor, a thread that later sees true in a getter also sees the maps written
		// here.
		synchronized (this) {
			// this section is to extract IDL binding info into the 
			// input/output/fault Map objects -- it needs to be synchronized
			// otherwise concurrent threads will process the same element redundantly
			if (!isProcessed()) {
				inIdlInfoMap = new HashMap<String, RestBindingInfo>();			
				outIdlInfoMap = new HashMap<String, RestBindingInfo>();
				// process the input and output message references
				BindingMessageReferenceElement [] refEls = getBindingMessageReferenceElements();
				for (int i=0;i<refEls.length;i++) {
					// The label's string form is the map key; a second reference with the same
					// label replaces the earlier entry.
					String idlParamName = refEls[i].getMessageLabel().toString();
			    	String restParamName = null;
			    	
					StringAttr attr = (StringAttr) refEls[i].getExtensionAttribute(REST_NAME_ATTR);
					if (attr != null) {
			    		restParamName = attr.getString();
			    	}
			    	
			    	RestBindingType bindingType = null;
			    	StringAttr typeAttr = (StringAttr) refEls[i].getExtensionAttribute(REST_TYPE_ATTR);
					if (typeAttr != null) {
						try {
							// valueOf needs the exact constant name, for example PATH_PARAM. Other
							// text such as path_param throws, is logged and leaves the binding
							// type null, but the entry is still added.
							bindingType = RestBindingType.valueOf(typeAttr.getString());
						} catch (IllegalArgumentException ie) {
							LOG.warn("Illegal value found of rest type for idl Param :: " + idlParamName);
						}
			    	}
					
			    	// Only Direction.IN goes to the input map; every other direction lands in the
			    	// output map.
			    	if (refEls[i].getDirection() == Direction.IN) {
						inIdlInfoMap.put(idlParamName, new RestBindingInfo(idlParamName,
										restParamName, bindingType));
			    	} else {
			    		outIdlInfoMap.put(idlParamName, new RestBindingInfo(idlParamName, 
		    					restParamName, bindingType));
			    	}
				}
				
				BindingFaultReferenceElement [] faultRefs = getBindingFaultReferenceElements();
				if (faultRefs != null) {
					// Created only for a non-null fault array, so getFaultBindingInfo can return
					// null while the other two maps exist.
					outFaultInfoMap = new HashMap<String, RestBindingInfo>();
					for (int i=0;i<faultRefs.length;i++) {
						String idlParamName = faultRefs[i].getMessageLabel().toString();
				    	String restParamName = null;
				    	StringAttr attr = (StringAttr)faultRefs[i]
				    			.getExtensionAttribute(REST_NAME_ATTR);	
				    	if (attr != null) {
				    		restParamName = attr.getString();
				    	}
				    	
				    	RestBindingType bindingType = null;
				    	StringAttr typeAttr = (StringAttr)faultRefs[i]
				    			.getExtensionAttribute(REST_TYPE_ATTR);
				    	if (typeAttr != null) {
				    		try {
				    			bindingType = RestBindingType.valueOf(typeAttr.getString());
				    		} catch (IllegalArgumentException ie) {
				    			LOG.warn("Illegal value found of rest type for idl fault Param :: " + idlParamName);
				    		}
				    	}
				    	outFaultInfoMap.put(idlParamName, new RestBindingInfo(idlParamName, 
			    				restParamName, bindingType));
					}
				}
				
				// Set last, so the flag is never true while a map is half built; if an exception
				// escapes above, the flag stays false and the next getter call rebuilds every map
				// from scratch.
				setProcessed(true);
			}
		}
	}

	public synchronized boolean isProcessed() {
		return isProcessed;
	}

	public synchronized void setProcessed(boolean isProcessed) {
		this.isProcessed = isProcessed;
	}
}
