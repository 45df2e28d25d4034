/*
 * Registers the REST adapter's binding extensions with an IDL extension registry. The attributes
 * "type" and "paramName" on message and fault references, and "operation" on binding operations,
 * all in the REST namespace, are mapped to StringAttrImpl so that parseExtensionAttributes can
 * build string values for them. The REST protocol element under a binding operation gets a
 * serializer, a deserializer and an element class. The deserializer casts what createExtElement
 * returns to RestProtocolBindingOperation, so the registered element class must implement that
 * interface.
 */
package com.galletro.caf.rest.idl;

import com.galletro.adapters.rest.RESTConstants;
import com.galletro.caf.idl.idl10.extensions.ExtensionRegistrar;
import com.galletro.caf.idl.idl10.extensions.ExtensionRegistry;
import com.galletro.caf.idl.idl10.xml.BindingFaultReferenceElement;
import com.galletro.caf.idl.idl10.xml.BindingMessageReferenceElement;
import com.galletro.caf.idl.idl10.xml.BindingOperationElement;
import com.galletro.caf.idl.internal.idl10.BindingOperationImpl;
import com.galletro.caf.idl.internal.xml.StringAttrImpl;
import com.galletro.caf.rest.idl.binding.RestProtocolBindingOperationDeserializer;
import com.galletro.caf.rest.idl.binding.RestProtocolBindingOperationImpl;
import com.galletro.caf.rest.idl.binding.RestProtocolBindingOperationSerializer;

import javax.xml.namespace.QName;

public class RestIDLExtensionRegistrar implements ExtensionRegistrar {

	public void registerExtensions(ExtensionRegistry registry) {
		// Each attribute QName is registered once per parent class, because lookups pass the
		// parent class, for example BindingMessageReferenceElement.class from
		// parseBindingMessageReference.
		registry.registerExtAttributeType(BindingMessageReferenceElement.class, new QName("http://www.galletro.com/adapters/rest", "type"), StringAttrImpl.class);
		registry.registerExtAttributeType(BindingFaultReferenceElement.class, new QName("http://www.galletro.com/adapters/rest", "type"), StringAttrImpl.class);
		registry.registerExtAttributeType(BindingMessageReferenceElement.class, new QName("http://www.galletro.com/adapters/rest", "paramName"), StringAttrImpl.class);
		registry.registerExtAttributeType(BindingFaultReferenceElement.class, new QName("http://www.galletro.com/adapters/rest", "paramName"), StringAttrImpl.class);
		registry.registerExtAttributeType(BindingOperationElement.class, new QName("http://www.galletro.com/adapters/rest", "operation"), StringAttrImpl.class);
		// The serializer is keyed on the concrete BindingOperationImpl class, while the
		// deserializer and element type below are keyed on the BindingOperationElement interface.
		registry.registerSerializer(BindingOperationImpl.class, RESTConstants.PROTOCOL_QNAME, new RestProtocolBindingOperationSerializer());
		// unmarshall copies the parent's ref and then parses the documentation, input, output,
		// infault and outfault children.
		registry.registerDeserializer(BindingOperationElement.class, RESTConstants.PROTOCOL_QNAME, new RestProtocolBindingOperationDeserializer());
		registry.registerExtElementType(BindingOperationElement.class, RESTConstants.PROTOCOL_QNAME, RestProtocolBindingOperationImpl.class);
	}
}
