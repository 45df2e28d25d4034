/*
 * Maps three XML element names, prgRsServer, prgRsClient and model, to their own bean-definition
 * parsers when Spring calls init on the handler.
 */
package com.galletro.adapters.cxf.jaxrs.spring;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class NamespaceHandler extends NamespaceHandlerSupport {

    @Override
    public void init() {
        registerBeanDefinitionParser("prgRsServer",
                                     new PrgRsServerFactoryBeanDefinitionParser());
        registerBeanDefinitionParser("prgRsClient",
                                     new PrgRsClientFactoryBeanDefinitionParser());
        registerBeanDefinitionParser("model", new PrgRsResourceModelBeanDefinitionParser());
    }
}
