package com.galletro.caf.context;

/**
 * Objects of the application's initialisation, by class key (e.g. Archive, IdlContextHandler).
 */
public interface InitContext {
    /**
     * Looked up by the exact class; DefaultInitContext gives null for others.
     */
    Object getProperty(Class<?> key);
}
