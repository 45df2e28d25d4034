/*
 * Keeps four tables, keyed first by QName and then by parent type in registration order, for
 * extension attribute classes, element classes, serializers and deserializers. ServiceLoader
 * registrars fill them when the registry is built, and the reader and writer then query them. A
 * query matches any registered supertype of the requested parent type and takes the first match.
 * Failed element, serializer and deserializer lookups throw IDLCoreException, while an
 * unregistered attribute becomes a string attribute. The registry also owns the error reporter
 * that readers report to.
 */
package com.galletro.caf.idl.idl10.extensions;

import com.galletro.caf.idl.ErrorReporter;
import com.galletro.caf.idl.IDLCoreException;
import com.galletro.caf.idl.XMLElement;
import com.galletro.caf.idl.internal.xml.StringAttrImpl;
import com.galletro.caf.idl.xml.XMLAttr;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;

import javax.xml.namespace.QName;

/**
 * The extensions an IDL reader and writer know: per parent type and QName, the attribute and element
 * classes and the (de)serializers. A registration for a parent type also holds for its subtypes.
 * Every ExtensionRegistrar listed in META-INF/services is registered when a registry is created.
 */
public class ExtensionRegistry {
	/**
	 * The inner LinkedHashMap keeps parent types in registration order, and that order decides
	 * which entry lookup returns.
	 */
	private final Map<QName, Map<Class<?>, Object>> attrTypes = new HashMap<QName, Map<Class<?>, Object>>();
	private final Map<QName, Map<Class<?>, Object>> elementTypes = new HashMap<QName, Map<Class<?>, Object>>();
	private final Map<QName, Map<Class<?>, Object>> serializers = new HashMap<QName, Map<Class<?>, Object>>();
	private final Map<QName, Map<Class<?>, Object>> deserializers = new HashMap<QName, Map<Class<?>, Object>>();
	private final ErrorReporter errorReporter = new ErrorReporter();

	public ExtensionRegistry() {
		// Field initializers have already run, so registrars can register into this instance. They
		// are loaded with this class's loader, not the thread context loader.
		for (ExtensionRegistrar registrar : ServiceLoader.load(ExtensionRegistrar.class, ExtensionRegistry.class.getClassLoader())) {
			registrar.registerExtensions(this);
		}
	}

	public void registerExtAttributeType(Class parentType, QName attrName, Class attrClass) {
		put(attrTypes, parentType, attrName, attrClass);
	}

	public void registerExtElementType(Class parentType, QName elementType, Class extClass) {
		put(elementTypes, parentType, elementType, extClass);
	}

	public void registerSerializer(Class parentType, QName elementType, ExtensionSerializer serializer) {
		put(serializers, parentType, elementType, serializer);
	}

	public void registerDeserializer(Class parentType, QName elementType, ExtensionDeserializer deserializer) {
		put(deserializers, parentType, elementType, deserializer);
	}

	public ExtensionSerializer querySerializer(Class parentType, QName elementType) throws IDLCoreException {
		return (ExtensionSerializer) find(serializers, parentType, elementType, "serializer");
	}

	public ExtensionDeserializer queryDeserializer(Class parentType, QName elementType) throws IDLCoreException {
		return (ExtensionDeserializer) find(deserializers, parentType, elementType, "deserializer");
	}

	/** A new instance of the class registered for that element. */
	public ExtensionElement createExtElement(Class parentType, QName extType) throws IDLCoreException {
		// find throws before the try when nothing is registered. The class needs an accessible
		// no-argument constructor.
		Class<?> cls = (Class<?>) find(elementTypes, parentType, extType, "element type");
		try {
			return (ExtensionElement) cls.newInstance();
		} catch (Exception e) {
			throw new IDLCoreException("Cannot create extension element " + cls.getName(), null, e);
		}
	}

	/** The attribute from the class registered for it (a string attribute if none is). */
	public XMLAttr createExtAttribute(Class parentType, QName attrType, XMLElement el, String attrValue) throws IDLCoreException {
		Map<Class<?>, Object> byParent = attrTypes.get(attrType);
		// Unlike find, a missing registration is not an error here.
		Class<?> cls = byParent == null ? null : (Class<?>) lookup(byParent, parentType);
		try {
			// A registered class needs a public (QName, String) constructor, since getConstructor
			// finds no other. Any reflection failure becomes an IDLCoreException.
			return (XMLAttr) (cls == null ? StringAttrImpl.class : cls).getConstructor(QName.class, String.class)
					.newInstance(attrType, attrValue);
		} catch (Exception e) {
			throw new IDLCoreException("Cannot create extension attribute " + attrType, null, e);
		}
	}

	public ErrorReporter getErrorReporter() {
		return errorReporter;
	}

	private static void put(Map<QName, Map<Class<?>, Object>> map, Class<?> parentType, QName name, Object value) {
		Map<Class<?>, Object> byParent = map.get(name);
		if (byParent == null) {
			// Registering the same parent type again replaces its value but keeps its first
			// position, as LinkedHashMap does for existing keys.
			byParent = new LinkedHashMap<Class<?>, Object>();
			map.put(name, byParent);
		}
		byParent.put(parentType, value);
	}

	private static Object find(Map<QName, Map<Class<?>, Object>> map, Class<?> parentType, QName name, String kind)
			throws IDLCoreException {
		Map<Class<?>, Object> byParent = map.get(name);
		Object value = byParent == null ? null : lookup(byParent, parentType);
		if (value == null) {
			// The exception has no location or cause. DOMIDLReader catches it for deserializers
			// and reports instead.
			throw new IDLCoreException("No " + kind + " registered for " + name + " in " + parentType.getName(), null, null);
		}
		return value;
	}

	private static Object lookup(Map<Class<?>, Object> byParent, Class<?> parentType) {
		// The first match wins. If IDLElement was registered before BindingOperationElement under
		// one QName, a query for BindingOperationElement.class gets the IDLElement entry, because
		// IDLElement.isAssignableFrom(BindingOperationElement.class) is true.
		for (Map.Entry<Class<?>, Object> e : byParent.entrySet()) {
			if (e.getKey().isAssignableFrom(parentType)) {
				return e.getValue();
			}
		}
		return null;
	}
}
