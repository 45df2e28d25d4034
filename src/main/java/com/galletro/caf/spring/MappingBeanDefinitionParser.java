/*
 * Spring XML parser that turns a MappingBean element into a MappingBean bean definition. When the
 * element has no child element, its text is parsed as mapping rules. The parser comes from the
 * mapping framework of the CAF application context, or from the default framework, and the
 * resulting model and the framework become bean properties. Child elements instead go one by one
 * through mapElement.
 */
package com.galletro.caf.spring;

import com.galletro.adapters.util.dom.DOMUtils;
import com.galletro.caf.binding.strategy.MappingBean;
import com.galletro.caf.service.spring.CafFileSystemXmlApplicationContext;
import com.galletro.el.mapping.MappingException;
import com.galletro.mapping.service.MappingFramework;
import com.galletro.mapping.service.MappingModel;
import com.galletro.mapping.service.MappingParser;
import com.galletro.mapping.service.MappingService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractSingleBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.core.io.ResourceLoader;
import org.w3c.dom.Element;

public class MappingBeanDefinitionParser extends AbstractSingleBeanDefinitionParser {

    private Log LOG = LogFactory.getLog(MappingBeanDefinitionParser.class);
    
    protected Class<?> getBeanClass(Element element) {
        return MappingBean.class;
    }

    protected void doParse(Element element, ParserContext parserContext, BeanDefinitionBuilder bean) {
        // Text and child elements are two exclusive forms: the text is parsed only when no child
        // element exists.
        Element el = DOMUtils.getFirstElement(element);
        if (el == null) {
            try {
                mapCDATA(parserContext, bean, element, "mappingModel");
            } catch (MappingException e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("Exception during parsing of MappingRules in CDATA section of MappingBean.", e);
                }
                // The failure is passed to Spring's reader context, whose problem reporter decides
                // whether loading stops; Spring's default reporter throws.
                parserContext.getReaderContext().error("Mapping rules of the MappingBean could not be parsed.", element, e);
            }
        }
                
        while (el != null) {
            String name = el.getLocalName();
            mapElement(parserContext, bean, el, name);        
            el = DOMUtils.getNextElement(el);
        }
    }

    protected void mapCDATA(ParserContext parserContext, BeanDefinitionBuilder bean, Element el, String name) throws MappingException {
        // Missing or empty text sets no properties, so the definition gets neither mappingModel
        // nor mappingFramework.
        String cdataString = DOMUtils.getTextValue(el);
        if (cdataString != null && cdataString.length() > 0) {
            ResourceLoader resourceLoader = parserContext.getReaderContext().getResourceLoader();
            
            // Parsing happens only when the definitions are loaded by
            // CafFileSystemXmlApplicationContext; with any other resource loader the text is
            // ignored without a log message.
            if (resourceLoader instanceof CafFileSystemXmlApplicationContext) {
                CafFileSystemXmlApplicationContext cafAppContext = (CafFileSystemXmlApplicationContext)resourceLoader;
                MappingFramework mf = cafAppContext.getMappingFramework(); 
                if (mf == null) {
                    // The context's own framework wins, and the service default is used only when
                    // the context has none.
                    mf = MappingService.getInstance().getDefaultMappingFramework();
                }
                
                if (mf != null) {
                    MappingParser parser = mf.getMappingParser();
                    Object metadata = null;
                    
                    // The text is trimmed before parsing and null metadata is passed; a
                    // MappingException from the parser propagates to doParse.
                    MappingModel model = parser.parseXMLString(cdataString.trim(), metadata);
                    
                    bean.addPropertyValue(name, model);
                    bean.addPropertyValue("mappingFramework",  mf);
                } else if (LOG.isErrorEnabled()) {
                    LOG.error("Custom or default MappingFramework not provided to parse mapping rules.");
                }
            }
        } 
    }
    
    protected void mapElement(ParserContext parserContext, BeanDefinitionBuilder bean, Element el, String name) {
        // A mappingModel child sets that property to null, and children with any other name are
        // ignored.
        if ("mappingModel".equals(name)) {
            // If a mapping model element is provided, we simply strip it out.
            MappingModel model = null;
            bean.addPropertyValue(name, model);
        }
    }
}
