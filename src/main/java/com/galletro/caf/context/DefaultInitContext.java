/*
 * Holds the Archive and IdlContextHandler in a class-keyed map filled once in the constructor;
 * getProperty returns null for any other key.
 */
package com.galletro.caf.context;

import com.galletro.caf.archive.Archive;
import com.galletro.caf.context.handler.IdlContextHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The init context of an application: its Archive and its IdlContextHandler.
 */
public class DefaultInitContext implements InitContext {
    private final Map<Class<?>, Object> properties = new HashMap<Class<?>, Object>();

    public DefaultInitContext(Archive archive, IdlContextHandler idlContextHandler) {
        // A null argument is stored as a null value, and it reads back as null.
        properties.put(Archive.class, archive);
        properties.put(IdlContextHandler.class, idlContextHandler);
    }

    public Object getProperty(Class<?> key) {
        return properties.get(key);
    }
}
