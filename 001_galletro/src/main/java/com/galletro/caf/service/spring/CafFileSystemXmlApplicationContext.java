package com.galletro.caf.service.spring;

import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * The application context the adapters run in.
 */
public class CafFileSystemXmlApplicationContext extends FileSystemXmlApplicationContext {

    public CafFileSystemXmlApplicationContext(String... configLocations) {
        super(configLocations);
    }

    /**
     * Loads the given Spring XML files and keeps running until the JVM stops.
     */
    public static void main(String[] configLocations) {
        new CafFileSystemXmlApplicationContext(configLocations).registerShutdownHook();
    }
}
