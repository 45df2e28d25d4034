/*
 * Builds a getOrder request from the example Spring context without starting anything, then checks
 * the IDL that request resolves, the IDL binding strategy's OUT step and the log utilities.
 * getOrderRequest reads the bean definitions, turns the first model bean into CXF resource info
 * and picks the GET /{id} operation. It then runs CafJAXRSUtils.processParameters with id 7 and
 * the query detail=full, and gives the result the example's init context. idlOut puts that request
 * on a Camel exchange whose body holds an INTERFACE_PARAM parameter map, and runs the IDL strategy
 * in OUT mode on it. Every test builds its own request, so no state carries from one test to the
 * next.
 */
package com.galletro.caf.rest.idl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galletro.adapters.cxf.jaxrs.model.AdaptersParameter;
import com.galletro.adapters.cxf.jaxrs.spring.PrgRsResourceModelBeanDefinitionParser.CafJAXRSResourceModel;
import com.galletro.adapters.rest.RESTConstants;
import com.galletro.adapters.rest.binding.strategy.IDLBindingStrategy;
import com.galletro.adapters.rest.message.RestResponseMessage;
import com.galletro.adapters.rest.message.impl.RestRequestMessageImpl;
import com.galletro.adapters.v2.binding.strategy.impl.CamelStrategyProcessor;
import com.galletro.caf.context.InitContext;
import com.galletro.caf.cxf.jaxrs.utils.CafResourceUtils;
import com.galletro.caf.cxf.jaxrs.utils.DefaultResourceInfoFactory;
import com.galletro.caf.cxf.jaxrs.utils.expose.CafJAXRSUtils;
import com.galletro.caf.idl.idl10.Description;
import com.galletro.caf.rest.idl.binding.RestProtocolBindingOperationImpl;
import com.galletro.caf.rest.logutil.CamelExchangeLogUtil;
import com.galletro.caf.rest.logutil.ServletContextLogUtil;
import com.galletro.caf.service.mapping.DefaultParameter;
import com.galletro.caf.service.mapping.DefaultParameterMap;
import com.galletro.caf.service.mapping.ParameterMap;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyMode;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.xml.namespace.QName;

import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.impl.DefaultExchange;
import org.apache.cxf.jaxrs.impl.MetadataMap;
import org.apache.cxf.jaxrs.model.ClassResourceInfo;
import org.apache.cxf.jaxrs.model.OperationResourceInfo;
import org.apache.cxf.jaxrs.model.UserResource;
import org.apache.cxf.message.ExchangeImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageImpl;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.FileSystemResource;

/**
 * The IDL binding and the log utilities on the example: a request to getOrder loads the IDL its idls attribute names
 * through the example's init context; the log utilities print it.
 */
public class ExampleIdlTest {

    /** A getOrder request, built from the example's model and init context beans (nothing is started). */
    private static RestRequestMessageImpl getOrderRequest() throws Exception {
        // A plain bean factory only registers the definitions and creates beans on demand. The
        // relative path is resolved against the working directory, so the test must run from the
        // project root.
        DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
        new XmlBeanDefinitionReader(beans).loadBeanDefinitions(new FileSystemResource("example/example-context.xml"));
        // Only the first model bean is used; the rest of the test takes it to be the orders
        // resource.
        UserResource orders = beans.getBean("exampleModel", CafJAXRSResourceModel.class).getModelBeans().get(0);
        ClassResourceInfo cri = CafResourceUtils.createClassResourceInfo(Collections.singletonMap(orders.getName(), orders),
            orders, true, false, new DefaultResourceInfoFactory());
        OperationResourceInfo getOrder = null;
        // When several operations match, the loop keeps the last one that is a GET on the template
        // /{id}.
        for (OperationResourceInfo ori : cri.getMethodDispatcher().getOperationResourceInfos()) {
            if (ori.getHttpMethod().equals("GET") && ori.getURITemplate().getValue().equals("/{id}")) {
                getOrder = ori;
            }
        }
        // The CXF message is made the in message of its own exchange, as a request received by the
        // server would be.
        Message m = new MessageImpl();
        m.setExchange(new ExchangeImpl());
        m.getExchange().setInMessage(m);
        m.put(Message.QUERY_STRING, "detail=full");
        MetadataMap<String, String> values = new MetadataMap<String, String>();
        // Supplies the value 7 for the {id} path template.
        values.putSingle("id", "7");
        // The cast relies on processParameters returning a RestRequestMessageImpl for this
        // operation.
        RestRequestMessageImpl msg = (RestRequestMessageImpl) CafJAXRSUtils.processParameters(getOrder, values, m,
            new HashMap<AdaptersParameter.AdaptersParameterType, Object>());
        // getIDL later loads the IDL through this init context, so the context must be set before
        // the IDL is read.
        msg.setInitContext(beans.getBean("initContext", InitContext.class));
        return msg;
    }

    @Test
    public void aRequestToTheExampleOperationGetsTheIdlItsIdlsAttributeNames() throws Exception {
        RestRequestMessageImpl msg = getOrderRequest();
        Description idl = msg.getIDL();

        // The binding name comes from the operation's idls attribute.
        assertEquals("OrdersRestBinding", msg.getFirstIDLBindingName());
        // The document base URI shows the IDL was loaded from the example directory's orders.idl.
        assertTrue(idl.toElement().getDocumentBaseURI().toString().endsWith("/example/orders.idl"));
        // The binding QName pairs the IDL's target namespace with the binding name. The first
        // binding operation's first rest:protocol extension element holds the REST parameter
        // bindings.
        RestProtocolBindingOperationImpl protocol = (RestProtocolBindingOperationImpl) idl
            .getBinding(new QName(idl.toElement().getTargetNamespace().toString(), msg.getFirstIDLBindingName()))
            .getBindingOperations()[0].toElement().getExtensionElementsOfType(RESTConstants.PROTOCOL_QNAME)[0];
        // The id parameter is bound to the URI path, matching the /{id} template.
        assertEquals("PATH", protocol.getInputBindingInfo().get("id").getRestBindingType().name());
    }

    /** Runs the IDL binding strategy OUT on an exchange whose INTERFACE_PARAM holds a "detail" and an "error" parameter. */
    private static Exchange idlOut(boolean failed) throws Exception {
        RestRequestMessageImpl msg = getOrderRequest();
        Exchange exchange = new DefaultExchange(new DefaultCamelContext());
        // The strategy finds the request, and through it the IDL, under this exchange property.
        exchange.setProperty(RESTConstants.PRG_RS_REQUEST_MESSAGE, msg);
        ParameterMap params = new DefaultParameterMap();
        DefaultParameter detail = new DefaultParameter();
        detail.setParameterName("detail");
        detail.setParameterValue("full");
        params.addParameter(detail);
        DefaultParameter error = new DefaultParameter();
        error.setParameterName("error");
        error.setParameterValue("out of stock");
        params.addParameter(error);
        // The body is a map from the key INTERFACE_PARAM to the parameter map. It holds both a
        // normal value ("full") and a fault value ("out of stock").
        exchange.getIn().setBody(new HashMap<String, ParameterMap>(Collections.singletonMap("INTERFACE_PARAM", params)));
        // Setting an exception on the exchange is what sends the strategy down the fault binding.
        if (failed) {
            exchange.setException(new IllegalStateException("failed"));
        }
        // The strategy, the OUT mode and the init context are all set before process is called.
        CamelStrategyProcessor out = new CamelStrategyProcessor();
        out.setStrategy(new IDLBindingStrategy());
        out.setMode(StrategyMode.OUT);
        out.setInitContext(msg.getInitContext());
        out.process(exchange);
        return exchange;
    }

    @Test
    public void theIdlFaultBindingFillsTheReplyOnlyWhenTheExchangeFailed() throws Exception {
        // With the exception set, the reply entity is the error parameter's value, "out of stock".
        Exchange failed = idlOut(true);
        RestResponseMessage reply = (RestResponseMessage) failed.getProperty(RESTConstants.PRG_RS_RESPONSE_MESSAGE);
        assertEquals("out of stock", reply.getResponseBuilder().build().getEntity());
        String printed = CamelExchangeLogUtil.printCamelExchange(failed);
        // The printed exchange names the IDL file and its target namespace.
        assertTrue(printed, printed.contains("orders.idl IDL TargetNameSpace: http://www.galletro.com/example/orders"));

        // the ignored fault body leaves the body as it is
        reply = (RestResponseMessage) idlOut(false).getProperty(RESTConstants.PRG_RS_RESPONSE_MESSAGE);
        // Without an exception, the reply entity is the detail parameter's value instead.
        assertEquals("full", reply.getResponseBuilder().build().getEntity());
    }

    @Test
    public void logUtilitiesPrintTheCachedIdlTheExchangePropertiesAndTheServletContext() throws Exception {
        Exchange exchange = new DefaultExchange(new DefaultCamelContext());
        Description idl = getOrderRequest().getIDL();
        // The log utility finds the IDL under the property keyed by the Description class name.
        exchange.setProperty(Description.class.getName(), idl);
        exchange.setProperty("answer", 42);

        String printed = CamelExchangeLogUtil.printCamelExchange(exchange);
        assertTrue(printed, printed.contains("IDL URI: " + idl.toElement().getDocumentBaseURI()
            + " IDL TargetNameSpace: http://www.galletro.com/example/orders"));
        // Ordinary exchange properties are printed as name=value.
        assertTrue(printed, printed.contains("answer=42"));
        assertTrue(CamelExchangeLogUtil.printExchangeProperties(exchange).contains("answer=42"));

        final Map<String, Object> values = Collections.<String, Object>singletonMap("mode", "test");
        // The dynamic proxy stands in for a ServletContext. Any method whose name ends in "Names"
        // returns the enumeration of the one key, "mode". Any other call returns the value for its
        // first argument, so both getInitParameter("mode") and getAttribute("mode") give "test".
        ServletContext servletContext = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { ServletContext.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    return method.getName().endsWith("Names") ? Collections.enumeration(values.keySet()) : values.get(args[0]);
                }
            });
        // Each utility prints a heading line and then one line per name, so parameters and
        // attributes come out in the same shape.
        assertEquals("ServletContext Parameters:\nparamName: mode paramValue: test\n", ServletContextLogUtil.getInitParams(servletContext));
        assertEquals("ServletContext Attributes:\nattrName: mode attrValue: test\n", ServletContextLogUtil.getAttributes(servletContext));
    }
}
