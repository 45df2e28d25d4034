/*
 * Turns the prgRsServer element into a CXF JAX-RS server whose resources come from a resource
 * model bean, and links the request and response between CXF and Camel. At parse time, modelRef
 * becomes a reference to the model property, and a RestMessageBinding is set as the consuming
 * endpoint's binding. When Spring sets the model, each UserResource becomes a ClassResourceInfo
 * that is added to the service factory. For each request, RestRequestMessageFilter stores the
 * built request message on the CXF exchange under PRG_RS_REQUEST_MESSAGE. The binding copies it
 * onto the Camel exchange, and later builds the reply from the route's PRG_RS_RESPONSE_MESSAGE
 * property.
 */
package com.galletro.adapters.cxf.jaxrs.spring;

import com.galletro.adapters.cxf.jaxrs.model.AdaptersParameter.AdaptersParameterType;
import com.galletro.adapters.cxf.jaxrs.spring.PrgRsResourceModelBeanDefinitionParser.CafJAXRSResourceModel;
import com.galletro.adapters.rest.RESTConstants;
import com.galletro.adapters.rest.message.RestResponseMessage;
import com.galletro.caf.cxf.jaxrs.utils.CafResourceUtils;
import com.galletro.caf.cxf.jaxrs.utils.DefaultResourceInfoFactory;
import com.galletro.caf.cxf.jaxrs.utils.expose.CafJAXRSUtils;
import com.galletro.caf.exception.CafCxfRestException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.camel.Exchange;
import org.apache.camel.component.cxf.jaxrs.DefaultCxfRsBinding;
import org.apache.camel.component.cxf.spring.CxfRsServerFactoryBeanDefinitionParser;
import org.apache.camel.component.cxf.spring.SpringJAXRSServerFactoryBean;
import org.apache.cxf.jaxrs.JAXRSServiceFactoryBean;
import org.apache.cxf.jaxrs.model.ClassResourceInfo;
import org.apache.cxf.jaxrs.model.OperationResourceInfo;
import org.apache.cxf.jaxrs.model.URITemplate;
import org.apache.cxf.jaxrs.model.UserResource;
import org.apache.cxf.jaxrs.utils.JAXRSUtils;
import org.apache.cxf.message.Message;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * Parses the prgRsServer element: a JAX-RS server for the resource model named by
 * modelRef, consumed by a route as cxfrs:bean:&lt;id&gt;.
 */
public class PrgRsServerFactoryBeanDefinitionParser extends CxfRsServerFactoryBeanDefinitionParser {

    public PrgRsServerFactoryBeanDefinitionParser() {
        // Every element parsed here yields a PrgRsServerFactoryBean, so the model property set
        // from modelRef lands on its setModel.
        setBeanClass(PrgRsServerFactoryBean.class);
    }

    @Override
    protected void doParse(Element element, ParserContext ctx, BeanDefinitionBuilder bean) {
        // The inherited parsing runs first, then put replaces any binding entry the element's own
        // properties supplied.
        super.doParse(element, ctx, bean);
        // the properties are applied to the cxfrs endpoint that consumes this server
        getPropertyMap(bean, true).put("binding", new RestMessageBinding());
    }

    @Override
    protected void mapAttribute(BeanDefinitionBuilder bean, Element e, String name, String val) {
        // modelRef names a bean, so it is wired as a reference, and setModel receives the resolved
        // CafJAXRSResourceModel rather than the id string.
        if ("modelRef".equals(name)) {
            bean.addPropertyReference("model", val);
        } else {
            // Every other attribute keeps the Camel parser's default mapping.
            super.mapAttribute(bean, e, name, val);
        }
    }

    public static class PrgRsServerFactoryBean extends SpringJAXRSServerFactoryBean {

        public PrgRsServerFactoryBean() {
            // Passes a ModelServiceFactoryBean so that setModel can cast serviceFactory to it;
            // another factory would make that cast fail.
            super(new ModelServiceFactoryBean());
            // Registers the filter as a provider, so it runs on each matched request before the
            // Camel binding sees it.
            setProvider(new RestRequestMessageFilter());
        }

        /**
         * Works in two passes: first it indexes every model bean by name, so
         * createClassResourceInfo can resolve references between resources, then it builds a
         * resource info for each bean.
         */
        public void setModel(CafJAXRSResourceModel model) throws CafCxfRestException {
            Map<String, UserResource> resources = new HashMap<String, UserResource>();
            for (UserResource ur : model.getModelBeans()) {
                // With duplicate names, the later bean replaces the earlier one in the index,
                // though both are still visited in the second pass.
                resources.put(ur.getName(), ur);
            }
            DefaultResourceInfoFactory factory = new DefaultResourceInfoFactory();
            for (UserResource ur : model.getModelBeans()) {
                ClassResourceInfo cri = CafResourceUtils.createClassResourceInfo(resources, ur, true, false, factory);
                // A bean for which no resource info can be built is skipped rather than added as
                // null.
                if (cri != null) {
                    ((ModelServiceFactoryBean) serviceFactory).addClassResourceInfo(cri);
                }
            }
        }
    }

    /**
     * Exposes the inherited classResourceInfos list, so that resource infos built from the model
     * can be added directly.
     */
    static class ModelServiceFactoryBean extends JAXRSServiceFactoryBean {
        void addClassResourceInfo(ClassResourceInfo cri) {
            classResourceInfos.add(cri);
        }
    }

    /**
     * Makes the RestRequestMessage of a matched request, before CXF reads the body.
     */
    public static class RestRequestMessageFilter implements ContainerRequestFilter {
        @SuppressWarnings("unchecked")
        public void filter(ContainerRequestContext context) {
            // The CXF message of the request being handled on this thread.
            Message m = JAXRSUtils.getCurrentMessage();
            // The operation CXF selected for this request, read from the exchange.
            OperationResourceInfo ori = m.getExchange().get(OperationResourceInfo.class);
            // The values that the matched URI template captured from the request path.
            MultivaluedMap<String, String> values =
                (MultivaluedMap<String, String>) m.get(URITemplate.TEMPLATE_PARAMETERS);
            // Builds the request message from the operation, path values and message, with an
            // empty starting parameter map. It is stored on the CXF exchange so
            // populateExchangeFromCxfRsRequest can move it to Camel.
            m.getExchange().put(RESTConstants.PRG_RS_REQUEST_MESSAGE, CafJAXRSUtils.processParameters(
                ori, values, m, new HashMap<AdaptersParameterType, Object>()));
        }
    }

    /**
     * Hands the RestRequestMessage to the Camel exchange and answers with the
     * RestResponseMessage the route leaves, when there is one and the exchange did not fail.
     */
    public static class RestMessageBinding extends DefaultCxfRsBinding {
        @Override
        public void populateExchangeFromCxfRsRequest(org.apache.cxf.message.Exchange cxfExchange,
                Exchange camelExchange, Method method, Object[] paramArray) {
            // The default population runs first; the request message is added on top of it.
            super.populateExchangeFromCxfRsRequest(cxfExchange, camelExchange, method, paramArray);
            // Gives the route the message the filter built; the property is null when the filter
            // stored nothing.
            camelExchange.setProperty(RESTConstants.PRG_RS_REQUEST_MESSAGE,
                                      cxfExchange.get(RESTConstants.PRG_RS_REQUEST_MESSAGE));
        }

        @Override
        public Object populateCxfRsResponseFromExchange(Exchange camelExchange,
                org.apache.cxf.message.Exchange cxfExchange) throws Exception {
            // Reads the response message the route left, which may be absent.
            Object response = camelExchange.getProperty(RESTConstants.PRG_RS_RESPONSE_MESSAGE);
            // The custom reply is used only when the property holds a RestResponseMessage and the
            // exchange did not fail; a failed exchange, or any other value, falls through to the
            // default binding.
            if (response instanceof RestResponseMessage && !camelExchange.isFailed()) {
                // The JAX-RS Response is built from the builder the route prepared.
                return ((RestResponseMessage) response).getResponseBuilder().build();
            }
            return super.populateCxfRsResponseFromExchange(camelExchange, cxfExchange);
        }
    }
}
