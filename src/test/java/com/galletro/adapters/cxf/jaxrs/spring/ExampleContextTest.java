/*
 * Integration test over one running context. start reserves a free port, publishes it as a system
 * property and loads the example Spring XML once for every test. The tests then fetch beans from
 * that context or send real HTTP requests to base through HttpURLConnection. stop closes the
 * context and removes the property, and all tests depend on the shared context and server built in
 * start.
 */
package com.galletro.adapters.cxf.jaxrs.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galletro.adapters.cxf.jaxrs.model.AdaptersParameter;
import com.galletro.adapters.cxf.jaxrs.spring.PrgRsResourceModelBeanDefinitionParser.CafJAXRSResourceModel;
import com.galletro.adapters.rest.ThreadLocalCxfBus;
import com.galletro.caf.binding.strategy.MappingBean;
import com.galletro.caf.cxf.jaxrs.client.AdaptersWebClient;
import com.galletro.caf.service.spring.CafFileSystemXmlApplicationContext;
import com.galletro.mapping.service.Mapper;
import com.galletro.mapping.service.MappingService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.client.WebClient;
import org.apache.cxf.jaxrs.model.Parameter;
import org.apache.cxf.jaxrs.model.ParameterType;
import org.apache.cxf.jaxrs.model.UserOperation;
import org.apache.cxf.jaxrs.model.UserResource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loads the example's Spring XML as the README start does and checks the resource model, server, client, MappingBean parsing and CXF bus it declares.
 */
public class ExampleContextTest {
    /**
     * Shared by every test; built in start and closed in stop.
     */
    private static CafFileSystemXmlApplicationContext context;
    /**
     * Root URL of the server, including the /rest prefix that every request path is appended to.
     */
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 asks the system for a free port; the socket is closed so the server can bind that
        // port.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // Set before the context loads; base uses the same port, so the requests below go to
        // whatever the context starts on it.
        System.setProperty("example.port", String.valueOf(port));
        base = "http://localhost:" + port + "/rest";
        context = new CafFileSystemXmlApplicationContext("example/example-context.xml");
    }

    @AfterClass
    public static void stop() {
        // Closing the context ends the server; clearing the property keeps it from reaching later
        // test classes in the same JVM.
        context.close();
        System.clearProperty("example.port");
    }

    @Test
    public void modelHoldsEveryResourceOperationPerVerbAndTheUnknownResource() {
        List<UserResource> resources = context.getBean("exampleModel", CafJAXRSResourceModel.class).getModelBeans();
        assertEquals(3, resources.size());
        assertEquals("com.progres.adapters.prgrs.UnknownResource", resources.get(2).getName());

        UserResource orders = resources.get(0);
        assertEquals("/orders", orders.getPath());
        List<String> names = new ArrayList<String>();
        for (UserOperation op : orders.getOperations()) {
            names.add(op.getName() + " " + op.getVerb());
        }
        assertEquals("[getOrder_GET GET, cancelOrder_DELETE DELETE, saveOrder_PUT PUT, searchOrders_GET GET,"
                     + " searchOrders_POST POST]", names.toString());

        // The default "short" of getOrder's second parameter is also the body returned later when
        // no detail query parameter is sent.
        assertEquals("short", orders.getOperations().get(0).getParameters().get(1).getDefaultValue());
        List<Parameter> params = orders.getOperations().get(3).getParameters();
        assertEquals(ParameterType.MATRIX, params.get(0).getType());
        assertEquals(ParameterType.CONTEXT, params.get(5).getType());
        assertEquals(AdaptersParameter.AdaptersParameterType.URI_INFO, ((AdaptersParameter) params.get(5)).getSubType());
    }

    @Test
    public void requestsReachTheRouteAsRestRequestMessagesAndTheResponseMessageComesBack() throws Exception {
        // One request fills a matrix, a query, a header and a cookie parameter; the form parameter
        // status stays empty because a GET has no form body.
        HttpURLConnection get = open("/orders/search;region=north?q=x", "GET");
        get.setRequestProperty("X-Client", "cli");
        get.setRequestProperty("Cookie", "session=s1");
        assertEquals(202, get.getResponseCode());
        assertEquals("searchOrders", get.getHeaderField("X-Operation"));
        assertTrue(get.getHeaderField("Set-Cookie").startsWith("lastOperation=searchOrders"));
        String reply = read(get.getInputStream());
        // The check stops at the class name of the uriInfo value, so anything that follows it is
        // not compared.
        assertTrue(reply, reply.startsWith("operation=searchOrders resource=com.galletro.example.Orders verb=GET uri="
                + base + "/orders/search;region=north params=region:MATRIX=north,q:QUERY=x,status:FORM=,"
                + "X-Client:HEADER=cli,session:COOKIE=s1,"
                + "uriInfo:URI_INFO=org.apache.cxf.jaxrs.impl.UriInfoImpl"));

        // The text/plain body becomes the REQUEST_BODY parameter order, and the 7 in the path
        // becomes the PATH parameter id.
        HttpURLConnection put = open("/orders/7", "PUT");
        send(put, "text/plain", "two pizzas");
        assertEquals("operation=saveOrder resource=com.galletro.example.Orders verb=PUT uri=" + base
                + "/orders/7 params=id:PATH=7,order:REQUEST_BODY=two pizzas", read(put.getInputStream()));

        // The form body fills status, while the matrix and query parameters absent from the URL
        // come back empty.
        HttpURLConnection post = open("/orders/search", "POST");
        send(post, "application/x-www-form-urlencoded", "status=open");
        reply = read(post.getInputStream());
        assertTrue(reply, reply.startsWith("operation=searchOrders resource=com.galletro.example.Orders verb=POST uri="
                + base + "/orders/search params=region:MATRIX=,q:QUERY=,status:FORM=open,"));
    }

    @Test
    public void unmatchedUrlsReachTheUnknownResourceWhereItsTemplateMatches() throws Exception {
        // DELETE on the root matches the unknown resource's template and reports no parameters;
        // /nothing/here matches no template and gets 404.
        HttpURLConnection root = open("/", "DELETE");
        assertEquals(202, root.getResponseCode());
        assertEquals("operation=prg_RS_UnknownOperation resource=com.progres.adapters.prgrs.UnknownResource"
                + " verb=DELETE uri=" + base + "/ params=", read(root.getInputStream()));

        assertEquals(404, open("/nothing/here", "GET").getResponseCode());
    }

    @Test
    public void clientBeanCallsTheServer() {
        // The client bean from the XML produces an AdaptersWebClient pointed at the same server,
        // so its PUT reaches saveOrder like the raw request above.
        AdaptersSpringJAXRSClientFactoryBean bean =
            context.getBean("exampleClient", AdaptersSpringJAXRSClientFactoryBean.class);
        WebClient client = bean.createWebClient();
        assertTrue(client instanceof AdaptersWebClient);

        Response response = client.path("orders/7").type("text/plain").put("one salad");
        assertEquals(202, response.getStatus());
        assertTrue(read((InputStream) response.getEntity()).startsWith(
            "operation=saveOrder resource=com.galletro.example.Orders verb=PUT"));
    }

    @Test
    public void cxfBusOfTheContextIsSetAndCleared() {
        // Setting from the context makes getCxfBus return the context's "cxf" bean; clearing
        // leaves null, so this test does not leave a bus behind on the thread.
        ThreadLocalCxfBus.setCxfBus(context);
        assertSame(context.getBean("cxf"), ThreadLocalCxfBus.getCxfBus());
        ThreadLocalCxfBus.clearCxfBus();
        assertNull(ThreadLocalCxfBus.getCxfBus());
    }

    @Test
    public void mappingBeanHoldsTheRulesParsedFromItsCdataAndTheFrameworkThatParsedThem() {
        // The bean's framework is the same instance as the service's default framework. Rule 1 of
        // its five output rules reads a path variable through rest:pathparam, the function
        // MappingFramework registers.
        MappingBean bean = context.getBean("exampleMapping", MappingBean.class);
        assertSame(MappingService.getInstance().getDefaultMappingFramework(), bean.getMappingFramework());
        List<String[]> rules = bean.getMappingModel().getRules(Mapper.MAPPING_TYPE.OUTPUT);
        assertEquals(5, rules.size());
        assertEquals("${rest:pathparam('/customers/{custId}/orders', 'custId')} -> ${json.string['customer']}",
                     rules.get(1)[0] + " -> " + rules.get(1)[1]);
        assertEquals(2, bean.getMappingModel().getRules(Mapper.MAPPING_TYPE.INPUT).size());
    }

    @Test
    public void idlBindingAnswersWithTheHeaderStatusAndBodyTheIdlNames() throws Exception {
        // The status query parameter sets the response code (201, then 202) and the path id comes
        // back in X-Order-Id. Without detail the body is "short".
        HttpURLConnection first = open("/orders/42?detail=full&status=201", "GET");
        assertEquals(201, first.getResponseCode());
        assertEquals("42", first.getHeaderField("X-Order-Id"));
        assertEquals("full", read(first.getInputStream()));

        HttpURLConnection second = open("/orders/7?status=202", "GET");
        assertEquals(202, second.getResponseCode());
        assertEquals("7", second.getHeaderField("X-Order-Id"));
        assertEquals("short", read(second.getInputStream()));

        // cancelOrder's binding operation has no <rest:protocol>: nothing is bound, the reply is plain
        HttpURLConnection cancel = open("/orders/42", "DELETE");
        // 200 rather than the 202 of the other replies, since no binding sets the status.
        assertEquals(200, cancel.getResponseCode());
        assertNull(cancel.getHeaderField("X-Order-Id"));
    }

    @Test
    public void ruleBindingCopiesRequestValuesToTheResponseAndSkipsARuleWhoseConditionIsFalse() throws Exception {
        // With X-Client vip, code=203 becomes the status, and the header, cookie and path value
        // are copied to the response. With cli the status rule is skipped and stays 200, while the
        // copy rules still run.
        HttpURLConnection vip = open("/customers/ann?code=203", "GET");
        vip.setRequestProperty("X-Client", "vip");
        vip.setRequestProperty("Cookie", "session=s1");
        assertEquals(203, vip.getResponseCode());
        assertEquals("vip", vip.getHeaderField("X-Client"));
        assertTrue(vip.getHeaderField("Set-Cookie").startsWith("session=s1"));
        assertEquals("ann", read(vip.getInputStream()));

        HttpURLConnection other = open("/customers/bob?code=203", "GET");
        other.setRequestProperty("X-Client", "cli");
        assertEquals(200, other.getResponseCode());
        assertEquals("cli", other.getHeaderField("X-Client"));
        assertEquals("bob", read(other.getInputStream()));
    }

    @Test
    public void mappingBindingWritesStatusHeadersAndTheJsonBodyAndFailsOnABodyThatIsNoJson() throws Exception {
        // The customer comes from the path via rest:pathparam, id from orderId, and firstSku from
        // items[0].sku. limit arrives as the query string "10" and is written as the JSON number
        // 10. X-Request-Id is copied to X-Correlation-Id.
        HttpURLConnection first = open("/customers/C-77/orders?limit=10&status=201", "POST");
        first.setRequestProperty("X-Request-Id", "req-123");
        send(first, "application/json", "{\"orderId\":\"ORD-1001\",\"items\":[{\"sku\":\"A-1\"},{\"sku\":\"B-2\"}]}");
        assertEquals(201, first.getResponseCode());
        assertEquals("POST", first.getHeaderField("X-Method"));
        assertEquals("req-123", first.getHeaderField("X-Correlation-Id"));
        assertEquals("{\"customer\":\"C-77\",\"id\":\"ORD-1001\",\"limit\":10,\"firstSku\":\"A-1\"}",
                     read(first.getInputStream()));

        // Without a status parameter the code stays 200; the body is built the same way from the
        // new values.
        HttpURLConnection second = open("/customers/D-1/orders?limit=3", "POST");
        send(second, "application/json", "{\"orderId\":\"ORD-2\",\"items\":[{\"sku\":\"Z-9\"}]}");
        assertEquals(200, second.getResponseCode());
        assertEquals("{\"customer\":\"D-1\",\"id\":\"ORD-2\",\"limit\":3,\"firstSku\":\"Z-9\"}",
                     read(second.getInputStream()));

        // A body that is not JSON makes the mapping fail, and the request ends with 500.
        HttpURLConnection notJson = open("/customers/C-77/orders", "POST");
        send(notJson, "application/json", "not json");
        assertEquals(500, notJson.getResponseCode());
    }

    /**
     * Only prepares the request; HttpURLConnection connects when headers are read or a stream is
     * opened, so callers can still add headers after this.
     */
    private static HttpURLConnection open(String path, String method) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        return c;
    }

    /**
     * setDoOutput must precede getOutputStream; closing the stream finishes the body before the
     * response is read.
     */
    private static void send(HttpURLConnection c, String contentType, String body) throws Exception {
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
    }

    /**
     * The \A delimiter makes the whole stream one token; an empty stream yields "" instead of an
     * exception.
     */
    private static String read(InputStream in) {
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
