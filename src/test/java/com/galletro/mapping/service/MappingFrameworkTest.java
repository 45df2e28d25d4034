/*
 * Runs mapping rules through the mapping framework against request messages built as the server
 * builds them, and checks what lands in the response, the JSON context or a ParameterMap.
 * request() makes a POST to /api/customers/C-77/orders with limit=10 and status=201 through the
 * CXF resource model and processParameters. metaData() wraps it with the shared response in the
 * metadata map the rules run against. run() wraps output rules in <mappings><output>, parses and
 * executes them; failure() does the same but returns the cause of the MappingException. Written
 * JSON lives in a thread-local context, cleared after each test.
 */
package com.galletro.mapping.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galletro.adapters.rest.message.RestRequestMessage;
import com.galletro.adapters.rest.message.impl.RestResponseMessageImpl;
import com.galletro.adapters.services.json.JSONResolverContext;
import com.galletro.adapters.services.json.resolvers.exception.JSONELException;
import com.galletro.caf.cxf.jaxrs.utils.CafResourceUtils;
import com.galletro.caf.cxf.jaxrs.utils.DefaultResourceInfoFactory;
import com.galletro.caf.cxf.jaxrs.utils.expose.CafJAXRSUtils;
import com.galletro.caf.service.mapping.DefaultParameterMap;
import com.galletro.caf.service.mapping.ParameterMap;
import com.galletro.caf.service.spring.CafFileSystemXmlApplicationContext;
import com.galletro.caf.services.http.HttpBodyELResolver;
import com.galletro.caf.services.http.HttpELResolver;
import com.galletro.caf.services.http.HttpInvokeResolverHelper;
import com.galletro.caf.services.http.HttpUriELResolver;
import com.galletro.el.mapping.MappingException;
import com.galletro.el.mapping.context.ThreadLocalContexts;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import javax.el.CompositeELResolver;
import javax.ws.rs.core.Response;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.impl.DefaultExchange;
import org.apache.cxf.endpoint.Endpoint;
import org.apache.cxf.endpoint.EndpointImpl;
import org.apache.cxf.jaxrs.impl.HttpHeadersImpl;
import org.apache.cxf.jaxrs.impl.MetadataMap;
import org.apache.cxf.jaxrs.model.ClassResourceInfo;
import org.apache.cxf.jaxrs.model.OperationResourceInfo;
import org.apache.cxf.jaxrs.model.URITemplate;
import org.apache.cxf.jaxrs.model.UserResource;
import org.apache.cxf.jaxrs.provider.ProviderFactory;
import org.apache.cxf.message.ExchangeImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageImpl;
import org.apache.cxf.service.model.BindingInfo;
import org.apache.cxf.service.model.EndpointInfo;
import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.parsing.BeanDefinitionParsingException;
import org.xml.sax.InputSource;

/**
 * Mapping rules run by the default framework over request messages made as the server makes them,
 * and by an invoke-side framework into a ParameterMap.
 */
public class MappingFrameworkTest {
    /**
     * An order with a scalar string, integer, decimal and boolean, an items array of two objects
     * and a tags array of strings.
     */
    private static final String FIXTURE = "{\"orderId\":\"ORD-1001\",\"quantity\":3,\"amount\":59.97,\"priority\":true,"
        + "\"items\":[{\"sku\":\"A-1\",\"qty\":2,\"price\":19.99},{\"sku\":\"B-2\",\"qty\":1,\"price\":19.99}],"
        + "\"tags\":[\"gift\",\"express\"]}";

    /**
     * JUnit creates a new instance for each test method, so each test starts with a fresh
     * response. metaData puts it on the exchange, where http.* targets write status and headers.
     */
    private final RestResponseMessageImpl response = new RestResponseMessageImpl();

    @After
    public void clearJsonContext() {
        // The JSON context is held per thread. Clearing it stops a JSON node written by one test
        // from showing up in the next test on the same thread.
        ThreadLocalContexts.clearThreadLocalContext(JSONResolverContext.class);
    }

    @Test
    public void fixtureRulesGiveStatusHeadersAndJsonBody() throws Exception {
        // Traced values: the status query 201 becomes the status code, and limit "10" becomes the
        // integer 10. items[1].sku B-2 and items[0].price 19.99 fill lines[0]. http.uri.path gives
        // the request URI path including /api.
        run("<map source=\"${rest.verb}\" target=\"${http.header['X-Method']}\"/>"
            + "<map source=\"${http.header['X-Request-Id']}\" target=\"${http.header['X-Correlation-Id']}\"/>"
            + "<map source=\"${rest.queryparam['status']}\" target=\"${http.statuscode}\"/>"
            + "<map source=\"${json.string['orderId']}\" target=\"${json.string['id']}\"/>"
            + "<map source=\"${rest.queryparam['limit']}\" target=\"${json.integervalue['limit']}\"/>"
            + "<map source=\"${json.array['items'].sequence['1'].string['sku']}\""
            + " target=\"${json.array['lines'].sequence['0'].string['sku']}\"/>"
            + "<map source=\"${json.array['items'].sequence['0'].decimalvalue['price']}\""
            + " target=\"${json.array['lines'].sequence['0'].decimalvalue['unitPrice']}\"/>"
            + "<map source=\"${json.boolean['priority']}\" target=\"${json.boolean['express']}\"/>"
            + "<map source=\"${json.array['tags']}\" target=\"${json.array['labels']}\"/>"
            + "<map source=\"${http.uri.path}\" target=\"${json.string['path']}\"/>",
            request("application/json; charset=UTF-8", FIXTURE));

        Response r = response.getResponseBuilder().build();
        assertEquals(201, r.getStatus());
        assertEquals("POST", r.getMetadata().getFirst("X-Method"));
        assertEquals("req-123", r.getMetadata().getFirst("X-Correlation-Id"));
        // The written JSON is taken from the thread-local context under json_write_node, not from
        // the response entity.
        assertEquals("{\"id\":\"ORD-1001\",\"limit\":10,\"lines\":[{\"sku\":\"B-2\",\"unitPrice\":19.99}],\"express\":true,"
            + "\"labels\":[\"gift\",\"express\"],\"path\":\"/api/customers/C-77/orders\"}",
            jsonContext().getObject("json_write_node").toString());
    }

    @Test
    public void outputRulesWriteTheJsonBodyOfARequestWithoutBody() throws Exception {
        // With no content type and an empty body the rules still write JSON. rest:pathparam
        // matches the template /customers/{custId}/orders against the path to get C-77.
        run("<map source=\"${rest:pathparam('/customers/{custId}/orders', 'custId')}\" target=\"${json.string['customer']}\"/>"
            + "<map source=\"${rest.verb}\" target=\"${json.string['verb']}\"/>", request(null, ""));
        assertEquals("{\"customer\":\"C-77\",\"verb\":\"POST\"}", jsonContext().getObject("json_write_node").toString());
    }

    @Test
    public void formParamPathParamAndContextAreReadAndRestVerbIsNotWritable() throws Exception {
        // The form body's %20 is decoded, so f gives "v 1". The upper-case REST.verb resolves like
        // rest.verb.
        run("<map source=\"${rest.formparam['f']}\" target=\"${http.header['F']}\"/>"
            + "<map source=\"${rest:pathparam('/customers/{custId}/orders', 'custId')}\" target=\"${http.header['P']}\"/>"
            + "<map source=\"${rest.context.http_headers}\" target=\"${http.header['H']}\"/>"
            + "<map source=\"${REST.verb}\" target=\"${http.header['V']}\"/>",
            request("application/x-www-form-urlencoded", "f=v%201&g=2"));
        Response r = response.getResponseBuilder().build();
        assertEquals("v 1", r.getMetadata().getFirst("F"));
        assertEquals("C-77", r.getMetadata().getFirst("P"));
        assertEquals("POST", r.getMetadata().getFirst("V"));
        // the header holds the JAX-RS HttpHeaders the source gave, as text
        assertTrue(r.getMetadata().getFirst("H").toString().startsWith(HttpHeadersImpl.class.getName() + "@"));

        // A rule that writes to rest.verb fails, and the cause of the MappingException is an
        // UnsupportedOperationException.
        assertEquals(UnsupportedOperationException.class,
            failure("<map source=\"GET\" target=\"${rest.verb}\"/>", request("text/plain", "x")).getClass());
    }

    @Test
    public void jsonThatDoesNotParseAndASequenceIndexThatIsNoNumberFail() throws Exception {
        // The body is cut short after "a": and is sent as text/plain, yet json.string still tries
        // to parse it. The map is kept so the ERROR_ON_PARSE flag can be checked after the
        // failure.
        Map<Object, Object> metaData = metaData(request("text/plain", "{\"a\":"));
        assertTrue(failure("<map source=\"${json.string['a']}\" target=\"${http.header['A']}\"/>", metaData)
            instanceof JSONELException);
        assertEquals(Boolean.TRUE, metaData.get("ERROR_ON_PARSE"));
        clearJsonContext(); // as the binding strategy does after each run


        // A sequence index must be numeric; 'x' gives a JSONELException whose message names the
        // sequence.
        Throwable e = failure("<map source=\"${json.sequence['x']}\" target=\"${http.header['S']}\"/>",
            metaData(request("application/json", "[1]")));
        assertTrue(e.getMessage(), e instanceof JSONELException && e.getMessage().contains("sequence"));
    }

    @Test
    public void invokeSideWritesBodyUriAndHeaderIntoTheParameterMap() throws Exception {
        // All three resolvers share one helper, and the target ParameterMap is passed in the
        // metadata under the ParameterMap class key.
        HttpInvokeResolverHelper helper = new HttpInvokeResolverHelper();
        CompositeELResolver chain = new CompositeELResolver();
        chain.add(new HttpELResolver(helper));
        chain.add(new HttpBodyELResolver(helper));
        chain.add(new HttpUriELResolver(helper));
        MappingFramework framework = new MappingFramework(chain);
        ParameterMap params = new DefaultParameterMap();
        Map<Object, Object> metaData = new HashMap<Object, Object>();
        metaData.put(ParameterMap.class, params);

        // The rules sit under <input> and run with MAPPING_TYPE.INPUT, unlike the output rules
        // elsewhere.
        framework.executeModel(framework.getMappingParser().parseXMLString("<mappings><input>"
            + "<map source=\"hello\" target=\"${http.body}\"/>"
            + "<map source=\"http://h/x\" target=\"${http.uristring}\"/>"
            + "<map source=\"v\" target=\"${http.header['X']}\"/></input></mappings>", null),
            Mapper.MAPPING_TYPE.INPUT, metaData);

        // Each target becomes its own parameter: the body under "body", the URI under "uristring",
        // and a header under its own name with type local part "header".
        assertEquals("hello", params.getParameter("body").getParameterValue());
        assertEquals("http://h/x", params.getParameter("uristring").getParameterValue());
        assertEquals("header", params.getParameter("X").getType().getLocalPart());
        assertEquals("v", params.getParameter("X").getParameterValue());

        // without a helper, the body and the URI are read from the exchange's out message
        CompositeELResolver plain = new CompositeELResolver();
        plain.add(new HttpELResolver(null));
        plain.add(new HttpBodyELResolver(null));
        plain.add(new HttpUriELResolver(null));
        Exchange exchange = new DefaultExchange(new DefaultCamelContext());
        exchange.getOut().setBody("reply");
        exchange.getOut().setHeader("uristring", "http://h/y");
        // evaluate fills both expressions into the one string, reading the out body and the out
        // header "uristring".
        assertEquals("reply http://h/y", new MappingFramework(plain).evaluate("${http.body} ${http.uristring}",
            Collections.<Object, Object>singletonMap(Exchange.class, exchange)));
    }

    @Test
    public void conditionsCompareJsonValuesAndReadTheListAndTheMapOfOneNode() throws Exception {
        // Eight values: booleans, null, a string, an int, a number beyond int range, a number
        // beyond long range and a decimal. Equality of the two arrays must hold across all of
        // these value kinds.
        String values = "[true,false,null,\"x\",3,12345678901,123456789012345678901234567890,1.5]";
        Map<Object, Object> metaData = metaData(request("application/json",
            "{\"p\":" + values + ",\"q\":" + values + ",\"o\":{\"k\":\"v\"}}"));
        // The condition framework comes from the MappingService singleton rather than from the
        // default one used by run.
        MappingFramework conditions = MappingService.getInstance().getConditionMappingFramework();

        assertEquals(Boolean.TRUE, conditions.evaluate("${json.array['p'] == json.array['q']}", metaData));
        // Object o has one entry, so its list has size 1, and map['k'] gives the node whose text
        // value is "v".
        assertEquals("1 v", conditions.evaluate("${json.object['o'].list.size()} ${json.object['o'].map['k'].textValue}",
            metaData));
    }

    @Test
    public void rulesThatAreNoMappingXmlAreRejected() throws Exception {
        // Four inputs: unclosed XML, a wrong root, an unknown section element and a map without a
        // target. Each one must throw MappingException.
        for (String xml : Arrays.asList("<mappings><output>", "<rules/>", "<mappings><both/></mappings>",
                                        "<mappings><input><map source=\"${rest.verb}\"/></input></mappings>")) {
            try {
                new MappingParser().parseXMLString(xml, null);
                fail(xml);
            } catch (MappingException expected) {
                // rejected
            }
        }

        // in a <MappingBean>, the MappingException fails the loading of the context
        File xml = File.createTempFile("bad-mapping", ".xml");
        xml.deleteOnExit();
        // A Spring beans file with the mapping namespace, whose MappingBean holds unclosed mapping
        // XML in a CDATA section.
        Files.write(xml.toPath(), ("<beans xmlns='http://www.springframework.org/schema/beans'"
            + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:mapping='http://www.galletro.com/caf/mapping'"
            + " xsi:schemaLocation='http://www.springframework.org/schema/beans"
            + " http://www.springframework.org/schema/beans/spring-beans.xsd"
            + " http://www.galletro.com/caf/mapping http://www.galletro.com/caf/mapping/mapping.xsd'>"
            + "<mapping:MappingBean id='bad'>"
            + "<![CDATA[<mappings><input>]]></mapping:MappingBean></beans>").getBytes("UTF-8"));
        try {
            // Loading the context parses the MappingBean definition. The MappingException surfaces
            // as the cause of a BeanDefinitionParsingException.
            new CafFileSystemXmlApplicationContext("file:" + xml.getPath());
            fail("loaded");
        } catch (BeanDefinitionParsingException expected) {
            assertTrue(expected.getCause() instanceof MappingException);
        }
    }

    private Object run(String outputRules, RestRequestMessage request) throws MappingException {
        return run(outputRules, metaData(request));
    }

    /**
     * Each call parses the rules anew and executes them in OUTPUT mode against the given metadata.
     */
    private Object run(String outputRules, Map<Object, Object> metaData) throws MappingException {
        MappingFramework framework = MappingService.getInstance().getDefaultMappingFramework();
        MappingModel model = framework.getMappingParser().parseXMLString(
            "<mappings><output>" + outputRules + "</output></mappings>", null);
        return framework.executeModel(model, Mapper.MAPPING_TYPE.OUTPUT, metaData);
    }

    /**
     * Takes either a request or a prepared metadata map, so a caller can keep the map and inspect
     * it after the failure. A run that does not throw is turned into an AssertionError naming the
     * rules.
     */
    private Throwable failure(String outputRules, Object requestOrMetaData) {
        try {
            if (requestOrMetaData instanceof RestRequestMessage) {
                run(outputRules, (RestRequestMessage) requestOrMetaData);
            } else {
                @SuppressWarnings("unchecked")
                Map<Object, Object> metaData = (Map<Object, Object>) requestOrMetaData;
                run(outputRules, metaData);
            }
        } catch (MappingException e) {
            return e.getCause();
        }
        throw new AssertionError("no failure: " + outputRules);
    }

    /** The mapping metadata as RestMappingBindingStrategy's OUT mapping gives it. */
    private Map<Object, Object> metaData(RestRequestMessage request) {
        // The exchange holds the request and the shared response as properties; the metadata holds
        // the exchange, the request and CREATE_JSON set to true.
        Exchange exchange = new DefaultExchange(new DefaultCamelContext());
        exchange.setProperty("PRG_RS_REQUEST_MESSAGE", request);
        exchange.setProperty("PRG_RS_RESPONSE_MESSAGE", response);
        Map<Object, Object> metaData = new HashMap<Object, Object>();
        metaData.put(Exchange.class, exchange);
        metaData.put("PRG_RS_REQUEST_MESSAGE", request);
        metaData.put("CREATE_JSON", Boolean.TRUE);
        return metaData;
    }

    private static JSONResolverContext jsonContext() {
        return (JSONResolverContext) ThreadLocalContexts.getThreadLocalContext(JSONResolverContext.class);
    }

    /** POST .../customers/C-77/orders?limit=10&status=201 with X-Request-Id, made by CafJAXRSUtils.processParameters. */
    private static RestRequestMessage request(String contentType, String body) throws Exception {
        // The model has one resource, /customers, with one operation, createOrder, a POST to
        // /{custId}/orders with one path and two query parameters.
        UserResource resource = CafResourceUtils.getResourcesFromElement(DocumentBuilderFactory.newInstance()
            .newDocumentBuilder().parse(new InputSource(new StringReader(
                "<model xmlns='http://www.galletro.com/caf/camel/component/prgrs'>"
                + "<resource name='test.Customers' path='/customers'>"
                + "<operation name='createOrder' verb='POST' path='/{custId}/orders'><param name='custId' type='PATH'/>"
                + "<param name='limit' type='QUERY'/><param name='status' type='QUERY'/></operation>"
                + "</resource></model>"))).getDocumentElement()).get(0);
        ClassResourceInfo cri = CafResourceUtils.createClassResourceInfo(
            Collections.singletonMap(resource.getName(), resource), resource, true, false, new DefaultResourceInfoFactory());
        // The resource has only one operation, so the first one is the operation wanted.
        OperationResourceInfo ori = cri.getMethodDispatcher().getOperationResourceInfos().iterator().next();

        Message m = new MessageImpl();
        m.setExchange(new ExchangeImpl());
        m.getExchange().setInMessage(m);
        // the endpoint parts that reading headers and the body asks for
        EndpointInfo info = new EndpointInfo();
        Endpoint endpoint = new EndpointImpl(null, null, info);
        info.setBinding(new BindingInfo(null, null));
        endpoint.put(ProviderFactory.class.getName(), ProviderFactory.getInstance());
        m.getExchange().put(Endpoint.class, endpoint);
        m.put(Message.HTTP_REQUEST_METHOD, "POST");
        // The endpoint address is the base, so the request URL beyond it is
        // /customers/C-77/orders, matching the resource template.
        m.put(Message.ENDPOINT_ADDRESS, "http://localhost:8080/api");
        m.put(Message.REQUEST_URL, "http://localhost:8080/api/customers/C-77/orders");
        m.put(Message.REQUEST_URI, "/api/customers/C-77/orders");
        m.put(Message.QUERY_STRING, "limit=10&status=201");
        // A case-insensitive TreeMap lets header lookups match names in any case.
        Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        headers.put("X-Request-Id", Arrays.asList("req-123"));
        // Content type is set only when given; the body stream is set either way, empty when the
        // body is "".
        if (contentType != null) {
            m.put(Message.CONTENT_TYPE, contentType);
            headers.put("Content-Type", Arrays.asList(contentType));
        }
        m.put(Message.PROTOCOL_HEADERS, headers);
        m.setContent(java.io.InputStream.class, new ByteArrayInputStream(body.getBytes("UTF-8")));
        MetadataMap<String, String> values = new MetadataMap<String, String>();
        values.putSingle("custId", "C-77");
        // The template values are put on the message as well as being passed to processParameters.
        m.put(URITemplate.TEMPLATE_PARAMETERS, values);
        return CafJAXRSUtils.processParameters(ori, values, m,
            new HashMap<com.galletro.adapters.cxf.jaxrs.model.AdaptersParameter.AdaptersParameterType, Object>());
    }
}
