/*
 * Turns a model XML element into a Spring bean of type CafJAXRSResourceModel. doParse reads the
 * element's resource descriptions into a list of UserResource through CafResourceUtils and sets it
 * as the modelBeans property, together with a bean id resolved from the element. Spring then fills
 * the nested holder class through its setters.
 */
package com.galletro.adapters.cxf.jaxrs.spring;

import com.galletro.caf.cxf.jaxrs.utils.CafResourceUtils;

import java.util.List;

import org.apache.camel.component.cxf.jaxrs.BeanIdAware;
import org.apache.camel.component.cxf.spring.AbstractCxfBeanDefinitionParser;
import org.apache.cxf.jaxrs.model.UserResource;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class PrgRsResourceModelBeanDefinitionParser extends AbstractCxfBeanDefinitionParser {

    @Override
    protected Class<?> getBeanClass(Element element) {
        return CafJAXRSResourceModel.class;
    }

    
    @Override
    protected void doParse(Element element, ParserContext ctx, 
                           BeanDefinitionBuilder bean) {
        List<UserResource> resources = CafResourceUtils.getResourcesFromElement(element);
        // The property name must match setModelBeans on CafJAXRSResourceModel, or Spring cannot
        // bind the list.
        bean.addPropertyValue("modelBeans", resources);
        bean.addPropertyValue("beanId", resolveId(element, bean.getBeanDefinition(), ctx));

    }
    
    
    /**
     * The list stays null until Spring sets it and is stored and returned as the same reference.
     */
    public static class CafJAXRSResourceModel implements BeanIdAware {
        private String beanId;
        private List<UserResource> resources = null;

        public String getBeanId() {
            return beanId;
        }
        
        public void setBeanId(String id) {
            beanId = id;
        }

        public void setModelBeans(List<UserResource> resources) {
            this.resources = resources;
        }
        
        public List<UserResource> getModelBeans() {
            return resources;
        }
    }
}
