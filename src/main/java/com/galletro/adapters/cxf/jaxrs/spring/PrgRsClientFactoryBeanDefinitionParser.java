/*
 * Sets the bean class so that each prgRsClient element builds an
 * AdaptersSpringJAXRSClientFactoryBean; all other parsing is inherited from the Camel CXF client
 * parser.
 */
package com.galletro.adapters.cxf.jaxrs.spring;

import org.apache.camel.component.cxf.spring.CxfRsClientFactoryBeanDefinitionParser;

/**
 * Parses the prgRsClient element into an AdaptersSpringJAXRSClientFactoryBean.
 */
public class PrgRsClientFactoryBeanDefinitionParser extends CxfRsClientFactoryBeanDefinitionParser {

    public PrgRsClientFactoryBeanDefinitionParser() {
        setBeanClass(AdaptersSpringJAXRSClientFactoryBean.class);
    }
}
