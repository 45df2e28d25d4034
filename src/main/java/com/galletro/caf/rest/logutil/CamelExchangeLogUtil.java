/*
 * Builds log strings from the properties of a Camel exchange; both methods return an empty string
 * for a null exchange or one without properties.
 */
package com.galletro.caf.rest.logutil;

import com.galletro.caf.idl.idl10.Description;
import com.galletro.caf.idl.internal.idl10.DescriptionImpl;

import java.util.Iterator;
import java.util.Map;

import org.apache.camel.Exchange;

public class CamelExchangeLogUtil {

	/**
	 * Log the contents of an exchange
	 * @param exchange
	 * @return a String representing the exchange's properties
	 */
	public static String printCamelExchange(Exchange exchange) {
		StringBuffer sb = new StringBuffer();
		if (exchange != null && exchange.hasProperties()) {
			Map<String, Object> exchangeProps = exchange.getProperties();
			Iterator<Map.Entry<String, Object>> itr = exchangeProps.entrySet().iterator();
			// The IDL description is stored under its interface's class name. That entry is
			// printed as its document base URI and target namespace instead of its full string
			// form, and its value is cast to DescriptionImpl.
			String key = Description.class.getName();
			while (itr.hasNext()) {
				Map.Entry<String, Object> entry = itr.next();
				if (entry != null) {
					if (entry.getKey().equals(key)) {
						Description description = (Description) entry.getValue();
						if (description != null) {
							DescriptionImpl descImpl = (DescriptionImpl) description;
							sb.append("IDL URI: " + descImpl.getDocumentBaseURI() + " IDL TargetNameSpace: " + descImpl.getTargetNamespace());
						}
					} else {
						// Entries are appended back to back with no separator.
						sb.append(entry);
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Log the contents of an exchange's properties 
	 * @param exchange
	 * @return a String representing the exchange's properties
	 */
	public static String printExchangeProperties(Exchange exchange) {
		StringBuffer sb = new StringBuffer();
		if (exchange != null && exchange.hasProperties()) {
			Iterator<Map.Entry<String, Object>> itr = exchange.getProperties().entrySet().iterator();
			while (itr.hasNext()) {
				// Unlike printCamelExchange, every entry, including any IDL description, is
				// appended in its plain string form.
				sb.append(itr.next());
			}
		}
		return sb.toString();
	}
}
