/*
 * Registers the parser that handles MappingBean elements of this namespace in Spring XML
 * configuration.
 */
package com.galletro.caf.spring;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class MappingNamespaceHandler extends NamespaceHandlerSupport {

    @Override
    public void init() {
        registerBeanDefinitionParser("MappingBean", new MappingBeanDefinitionParser());
    }

}
