/*
 * Holds one parsed IDL description: the constructor values stay fixed, while bindings are added
 * later and looked up by qualified name. The object is both the Description and its own
 * DescriptionElement view, so toElement returns this same instance.
 */
package com.galletro.caf.idl.internal.idl10;

import com.galletro.caf.idl.idl10.Binding;
import com.galletro.caf.idl.idl10.Description;
import com.galletro.caf.idl.idl10.extensions.ExtensionRegistry;
import com.galletro.caf.idl.idl10.xml.DescriptionElement;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * An IDL description: where it was read from, its target namespace, namespaces and bindings.
 */
public class DescriptionImpl implements Description, DescriptionElement {
	private final URI documentBaseURI;
	private final URI targetNamespace;
	private final Map<String, String> namespaces;
	private final ExtensionRegistry extReg;
	/**
	 * Insertion-ordered, so getBindings lists bindings in the order they were first added; adding
	 * again under an existing name replaces the binding but keeps its place.
	 */
	private final Map<QName, Binding> bindings = new LinkedHashMap<QName, Binding>();

	public DescriptionImpl(URI documentBaseURI, URI targetNamespace, Map<String, String> namespaces, ExtensionRegistry extReg) {
		this.documentBaseURI = documentBaseURI;
		this.targetNamespace = targetNamespace;
		// The map is stored as passed, not copied, so later changes by the caller show through
		// getNamespaces.
		this.namespaces = namespaces;
		this.extReg = extReg;
	}

	public void addBinding(QName name, Binding binding) {
		bindings.put(name, binding);
	}

	public Binding getBinding(QName name) {
		return bindings.get(name);
	}

	public Binding[] getBindings() {
		return bindings.values().toArray(new Binding[bindings.size()]);
	}

	public DescriptionElement toElement() {
		return this;
	}

	public URI getDocumentBaseURI() {
		return documentBaseURI;
	}

	public URI getTargetNamespace() {
		return targetNamespace;
	}

	public Map<String, String> getNamespaces() {
		return namespaces;
	}

	public ExtensionRegistry getExtensionRegistry() {
		return extReg;
	}
}
