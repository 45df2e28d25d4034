/*
 * Checks how CafResourceUtils builds the resource model from prgrs XML and how parameters of a
 * request are processed. parse wraps each fragment in a namespaced model element and reads it with
 * a namespace-aware parser before handing it to getResourcesFromElement. The tests cover unknown
 * parameter types and comma-separated verbs, operation names that are not Java identifiers, and a
 * parameter name used for both path and query.
 */
package com.galletro.caf.cxf.jaxrs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galletro.adapters.rest.RestBindingType;
import com.galletro.adapters.rest.RestParameter;
import com.galletro.adapters.rest.message.RestRequestMessage;
import com.galletro.adapters.rest.message.impl.RequestUtil;
import com.galletro.caf.cxf.jaxrs.utils.expose.CafJAXRSUtils;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.cxf.jaxrs.impl.MetadataMap;
import org.apache.cxf.jaxrs.model.ClassResourceInfo;
import org.apache.cxf.jaxrs.model.OperationResourceInfo;
import org.apache.cxf.jaxrs.model.Parameter;
import org.apache.cxf.jaxrs.model.ParameterType;
import org.apache.cxf.jaxrs.model.UserOperation;
import org.apache.cxf.jaxrs.model.UserResource;
import org.apache.cxf.message.ExchangeImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageImpl;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The rules the resource model and the request messages rest on.
 */
public class CafResourceUtilsTest {

    /**
     * Namespace-aware parsing, so each element carries the namespace declared on the wrapping
     * model element.
     */
    private static List<UserResource> parse(String resourceXml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element model = f.newDocumentBuilder().parse(new InputSource(new StringReader(
            "<model xmlns='http://www.galletro.com/caf/camel/component/prgrs'>" + resourceXml + "</model>")))
            .getDocumentElement();
        return CafResourceUtils.getResourcesFromElement(model);
    }

    @Test
    public void illegalParameterTypesAreKeptWithoutATypeAndVerbsAreTrimmed() throws Exception {
        List<UserResource> resources = parse("<resource name='test.Illegal' path='/i'>"
            + "<operation name='op' verb='GET, DELETE'>"
            + "<param name='a' type='NOT_A_TYPE'/><param name='c' type='HTTP_HEADERS'/>"
            + "</operation></resource>");

        // "GET, DELETE" splits into op_GET and op_DELETE with the space trimmed from DELETE.
        // op_GET keeps both parameters: NOT_A_TYPE as a parameter with a null type, and
        // HTTP_HEADERS as a CONTEXT parameter.
        List<UserOperation> ops = resources.get(0).getOperations();
        assertEquals("op_DELETE", ops.get(1).getName());
        assertEquals("DELETE", ops.get(1).getVerb());
        List<Parameter> params = ops.get(0).getParameters();
        assertEquals(2, params.size());
        assertNull(params.get(0).getType());
        assertEquals(ParameterType.CONTEXT, params.get(1).getType());
    }

    @Test
    public void operationNamesThatAreNoJavaIdentifiersBecomeMethodNames() throws Exception {
        UserResource resource = parse("<resource name='test.Renamed' path='/r'>"
            + "<operation name='9-lives' verb='GET'><param name='x-y' type='QUERY'/></operation></resource>").get(0);

        // The generated class has __lives_GET, where the leading '9' and '-' of "9-lives" both
        // show up as '_'. The method takes one String for the single query parameter and returns
        // void. The model's operation name is changed to the same name.
        Class<?> cls = DefaultResourceInfoFactory.getResourceClassObject(resource);
        Method m = cls.getMethod("__lives_GET", String.class);
        assertEquals("__lives_GET", resource.getOperations().get(0).getName());
        assertEquals(void.class, m.getReturnType());
    }

    @Test
    public void aDuplicateParameterNameIsKeptByBindingTypeOrder() throws Exception {
        List<UserResource> resources = parse("<resource name='test.Duplicate' path='/d'>"
            + "<operation name='op' verb='GET' path='/{id}' consumes='application/json' produces='text/plain'>"
            + "<param name='id' type='QUERY'/><param name='id' type='PATH'/><param name='h' type='QUERY'/>"
            + "</operation></resource>");
        // A single-entry map is enough because the model holds only this resource.
        Map<String, UserResource> map = Collections.singletonMap(resources.get(0).getName(), resources.get(0));
        ClassResourceInfo cri = CafResourceUtils.createClassResourceInfo(map, resources.get(0), true, false,
                                                                         new DefaultResourceInfoFactory());
        // The resource has one operation, so the first ORI is the one under test.
        OperationResourceInfo ori = cri.getMethodDispatcher().getOperationResourceInfos().iterator().next();

        // The message carries the query string id=9&h=1 and an empty exchange. The template value
        // id=7 is passed separately in values, as if matched from /{id}.
        Message m = new MessageImpl();
        m.setExchange(new ExchangeImpl());
        m.put(Message.QUERY_STRING, "id=9&h=1");
        MetadataMap<String, String> values = new MetadataMap<String, String>();
        values.putSingle("id", "7");

        RestRequestMessage msg = CafJAXRSUtils.processParameters(ori, values, m,
            new HashMap<com.galletro.adapters.cxf.jaxrs.model.AdaptersParameter.AdaptersParameterType, Object>());

        // The interface parameter id holds the PATH value 7, although the QUERY parameter of the
        // same name comes first. The query value 9 is still reachable through getQueryParam.
        RestParameter id = (RestParameter) msg.getInterfaceParams().getParameter("id");
        assertEquals(RestBindingType.PATH, id.getRestBindingType());
        assertEquals("7", id.getParameterValue());
        assertEquals("9", msg.getQueryParam("id"));
        assertEquals("op", msg.getOperationName());
        assertEquals("test.Duplicate", msg.getResourceName());
        // produces and consumes come back as single-element lists under PRODUCE_TYPE and
        // CONSUME_TYPE; the operation name stays "op" without a verb suffix.
        assertEquals("[text/plain]", RequestUtil.getValue(RestBindingType.PRODUCE_TYPE, msg, null).toString());
        assertEquals("[application/json]", RequestUtil.getValue(RestBindingType.CONSUME_TYPE, msg, null).toString());
    }
}
