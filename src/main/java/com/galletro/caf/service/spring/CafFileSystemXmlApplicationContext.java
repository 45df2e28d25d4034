package com.galletro.caf.service.spring;

import com.galletro.mapping.service.MappingFramework;

import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * The application context the adapters run in.
 */
public class CafFileSystemXmlApplicationContext extends FileSystemXmlApplicationContext {
    private MappingFramework mappingFramework;

    public CafFileSystemXmlApplicationContext(String... configLocations) {
        super(configLocations);
    }

    /** A context whose &lt;MappingBean&gt; rules are parsed and run by the given framework. */
    public CafFileSystemXmlApplicationContext(MappingFramework mappingFramework, String... configLocations) {
        // Refresh is deferred so the framework is set before MappingBeanDefinitionParser reads it
        // while the bean definitions load.
        super(configLocations, false);
        this.mappingFramework = mappingFramework;
        refresh();
    }

    /** The framework for the context's mapping rules, or null for MappingService's default. */
    public MappingFramework getMappingFramework() {
        return mappingFramework;
    }

    /**
     * Loads the given Spring XML files and keeps running until the JVM stops.
     */
    public static void main(String[] configLocations) {
        // No framework is given here, so mapping rules are parsed by MappingService's default
        // framework.
        new CafFileSystemXmlApplicationContext(configLocations).registerShutdownHook();
    }
}
