package com.galletro.caf.idl.idl10.extensions;

/**
 * Registers a set of extensions; listed in META-INF/services to be registered in every new ExtensionRegistry.
 */
public interface ExtensionRegistrar {
	/**
	 * Called from the constructor of each new registry, before that registry is returned.
	 */
	void registerExtensions(ExtensionRegistry registry);
}
