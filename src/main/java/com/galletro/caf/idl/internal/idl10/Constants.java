/*
 * Holds the IDL namespace in string and URI form, the element QNames the reader and writer match
 * against, and the pattern URIs built by appending a path to the namespace string.
 */
package com.galletro.caf.idl.internal.idl10;

import java.net.URI;

import javax.xml.namespace.QName;

/**
 * The IDL 1.0 namespace, its element names and message exchange patterns.
 */
public final class Constants {
	public static final String NS_STRING_IDL10 = "http://www.galletro.com/caf/idl1.0";
	/**
	 * The URI form is compared with XMLElement.getNamespaceURI. The string form builds the QNames
	 * and is compared with DOM attribute namespaces.
	 */
	public static final URI NS_URI_IDL10 = URI.create(NS_STRING_IDL10);

	/**
	 * QName equality ignores prefixes, so these match an element with any prefix bound to the
	 * namespace.
	 */
	public static final QName Q_ELEM_DESCRIPTION = new QName(NS_STRING_IDL10, "description");
	public static final QName Q_ELEM_INTERFACE = new QName(NS_STRING_IDL10, "interface");
	public static final QName Q_ELEM_BINDING = new QName(NS_STRING_IDL10, "binding");
	public static final QName Q_ELEM_OPERATION = new QName(NS_STRING_IDL10, "operation");
	public static final QName Q_ELEM_DOCUMENTATION = new QName(NS_STRING_IDL10, "documentation");
	public static final QName Q_ELEM_INPUT = new QName(NS_STRING_IDL10, "input");
	public static final QName Q_ELEM_OUTPUT = new QName(NS_STRING_IDL10, "output");
	public static final QName Q_ELEM_INFAULT = new QName(NS_STRING_IDL10, "infault");
	public static final QName Q_ELEM_OUTFAULT = new QName(NS_STRING_IDL10, "outfault");

	public static final URI MEP_URI_IN_ONLY = URI.create(NS_STRING_IDL10 + "/in-only");
	public static final URI MEP_URI_ROBUST_IN_ONLY = URI.create(NS_STRING_IDL10 + "/robust-in-only");
	/** The pattern of an interface operation that names none. */
	public static final URI MEP_URI_IN_OUT = URI.create(NS_STRING_IDL10 + "/in-out");

	private Constants() {
	}
}
