/*
 * Supplies one shared Jackson JsonFactory, created on the first getInstance call by the holder
 * class, whose initialisation the JVM runs once.
 */
package com.galletro.adapters.services.json;

import org.codehaus.jackson.JsonFactory;

public class JsonFactoryCreator {

	private static class SingletonHolder {

		static final JsonFactory instance = new JsonFactory();
	}

	public static JsonFactory getInstance() {

		return SingletonHolder.instance;
	}

	protected JsonFactoryCreator() {
		// Exists only to defeat instantiation.
	}
}
