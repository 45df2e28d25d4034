/*
 * Reads IDL documents with a rest:protocol element through DOMIDLReader and an ExtensionRegistry,
 * checks the REST parameter bindings that come out, and writes one back to read it again. Small
 * IDLs are built inline from HEAD plus an operation and closing tags; larger ones come from
 * shop.idl on the classpath. protocol() fetches the first rest:protocol element of a binding
 * operation. info() reduces a binding-info map to a sorted string, so assertions compare text. The
 * last test registers a deserializer and an element type for a product element on the same
 * registry before reading.
 */
package com.galletro.caf.rest.idl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galletro.adapters.rest.RESTConstants;
import com.galletro.adapters.rest.RestBindingInfo;
import com.galletro.caf.idl.idl10.Binding;
import com.galletro.caf.idl.idl10.Description;
import com.galletro.caf.idl.idl10.extensions.ExtensionRegistry;
import com.galletro.caf.idl.idl10.xml.BindingOperationElement;
import com.galletro.caf.idl.internal.DOMIDLReader;
import com.galletro.caf.idl.internal.idl10.BindingOperationImpl;
import com.galletro.caf.idl.xml.StringAttr;
import com.galletro.caf.rest.idl.binding.ProductBindingOperationDeserializer;
import com.galletro.caf.rest.idl.binding.ProductBindingOperationImpl;
import com.galletro.caf.rest.idl.binding.RestProtocolBindingOperationImpl;
import com.galletro.caf.rest.idl.binding.RestProtocolBindingOperationSerializer;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.namespace.QName;

import org.junit.Test;

/**
 * An IDL with <rest:protocol> read into a Description through a registry with the REST extension, and written back.
 */
public class RestIDLExtensionTest {
    /**
     * Opens a description with target namespace urn:shop, an interface Shop with operation buy,
     * and an open binding B. Callers must append the binding operations and close binding and
     * description.
     */
    private static final String HEAD = "<description xmlns='http://www.galletro.com/caf/idl1.0' xmlns:tns='urn:shop'"
        + " xmlns:rest='http://www.galletro.com/adapters/rest' targetNamespace='urn:shop'>"
        + "<interface name='Shop'><operation name='buy'/></interface><binding name='B' interface='tns:Shop'>";

    /**
     * The op-th binding operation must carry at least one rest:protocol element, or the [0] index
     * throws.
     */
    private static RestProtocolBindingOperationImpl protocol(Binding binding, int op) {
        return (RestProtocolBindingOperationImpl) binding.getBindingOperations()[op].toElement()
            .getExtensionElementsOfType(RESTConstants.PROTOCOL_QNAME)[0];
    }

    /**
     * A TreeMap sorts the entries by key, so the string does not depend on the order of the info
     * map. Each value reads as "parameter name, binding type", for example item=itemId PATH.
     */
    private static String info(Map<String, RestBindingInfo> infos) {
        Map<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, RestBindingInfo> e : infos.entrySet()) {
            sorted.put(e.getKey(), e.getValue().getRestParamName() + " " + e.getValue().getRestBindingType());
        }
        return sorted.toString();
    }

    @Test
    public void restProtocolReadsIntoBindingInfoWithLabelsFromThePatternAndReportsErrors() throws Exception {
        // A fresh registry, which the reader fills in; the test relies on it already knowing the
        // REST extension and collecting errors.
        ExtensionRegistry reg = new ExtensionRegistry();
        Description desc = new DOMIDLReader(reg).readIDL(getClass().getResourceAsStream("shop.idl"), null);

        // shop.idl has two bindings, ShopRest and ShopBroken.
        assertEquals(2, desc.getBindings().length);
        Binding shop = desc.getBinding(new QName("urn:shop", "ShopRest"));
        RestProtocolBindingOperationImpl buy = protocol(shop, 0);
        // Keys are either a message label (In, Out) or a parameter name (item, total), each paired
        // with its REST name and binding type.
        assertEquals("{In=q QUERY, item=itemId PATH}", info(buy.getInputBindingInfo()));
        assertEquals("{Out=null RESPONSE_BODY, total=X-Total HEADER}", info(buy.getOutputBindingInfo()));
        assertEquals("{Out=null FAULT_BODY}", info(buy.getFaultBindingInfo()));

        // The second binding operation refers to notify and carries a rest:operation attribute,
        // read back as a StringAttr.
        BindingOperationElement notify = shop.getBindingOperations()[1].toElement();
        assertEquals("notify", notify.getRef().getLocalPart());
        assertEquals("notifyAll", ((StringAttr) notify.getExtensionAttribute(new QName(RESTConstants.NS_REST_XSD, "operation"))).getString());
        // robust-in-only: an outfault is labelled In, an infault Out
        assertEquals("{In=null FAULT_CODE, Out=X-Reason HEADER}", info(protocol(shop, 1).getFaultBindingInfo()));

        // an unknown type leaves the parameter without a binding type, as on input
        assertEquals("{Out=null null}", info(protocol(desc.getBinding(new QName("urn:shop", "ShopBroken")), 0)
            .getFaultBindingInfo()));

        // The reader carries on past both problems. Both errors stay in the registry's reporter in
        // the order met: first the item message reference, then an IDL520 on a binding element.
        assertEquals(2, reg.getErrorReporter().getErrors().size());
        assertEquals("IDLBindingMessageReference [item]", reg.getErrorReporter().getErrors().get(0));
        assertTrue(reg.getErrorReporter().getErrors().get(1).startsWith("IDL520 [{http://www.galletro.com/caf/idl1.0}binding"));
    }

    @Test
    public void aWrittenRestProtocolReadsBackToTheSameBindingInfo() throws Exception {
        ExtensionRegistry reg = new ExtensionRegistry();
        Description desc = new DOMIDLReader(reg).readIDL(getClass().getResourceAsStream("shop.idl"), null);
        RestProtocolBindingOperationImpl buy = protocol(desc.getBinding(new QName("urn:shop", "ShopRest")), 0);

        StringWriter written = new StringWriter();
        // marshall writes only the rest:protocol element for buy, indented, into the writer. It
        // takes the owning description element and the registry.
        new RestProtocolBindingOperationSerializer().marshall(BindingOperationImpl.class, RESTConstants.PROTOCOL_QNAME, buy,
            new PrintWriter(written), desc.toElement(), reg);
        // The written element is wrapped in HEAD and a buy operation so the reader can parse it as
        // a full IDL.
        String idl = HEAD + "<operation ref='tns:buy'>" + written + "</operation></binding></description>";
        RestProtocolBindingOperationImpl back = protocol(new DOMIDLReader(reg)
            .readIDL(new ByteArrayInputStream(idl.getBytes("UTF-8")), null).getBindings()[0], 0);

        assertTrue(written.toString().startsWith("    <rest:protocol>"));
        assertEquals(info(buy.getInputBindingInfo()), info(back.getInputBindingInfo()));
        assertEquals(info(buy.getOutputBindingInfo()), info(back.getOutputBindingInfo()));
        assertEquals(info(buy.getFaultBindingInfo()), info(back.getFaultBindingInfo()));
        // The fourth binding message reference keeps its documentation text through the write and
        // the read.
        assertEquals("the order", ((org.w3c.dom.Element) back.getBindingMessageReferenceElements()[3]
            .getDocumentationElements()[0].getContent().getSource()).getTextContent());
    }

    @Test
    public void aProductExtensionElementReadsIntoAProductBindingOperationOnceRegistered() throws Exception {
        QName product = new QName("urn:product", "settings");
        ExtensionRegistry reg = new ExtensionRegistry();
        // Both the deserializer and the element type are registered for the product QName under a
        // binding operation parent. The test name says the element is read as a
        // ProductBindingOperationImpl only once registered.
        reg.registerDeserializer(BindingOperationElement.class, product, new ProductBindingOperationDeserializer());
        reg.registerExtElementType(BindingOperationElement.class, product, ProductBindingOperationImpl.class);
        String idl = HEAD + "<operation ref='tns:buy'><p:settings xmlns:p='urn:product'/></operation></binding></description>";

        BindingOperationElement buy = new DOMIDLReader(reg).readIDL(new ByteArrayInputStream(idl.getBytes("UTF-8")), null)
            .getBindings()[0].getBindingOperations()[0].toElement();
        ProductBindingOperationImpl settings = (ProductBindingOperationImpl) buy.getExtensionElementsOfType(product)[0];
        // The deserializer records the element's QName and the binding operation that holds it.
        assertEquals(product, settings.getExtensionType());
        assertEquals(buy, settings.getParentElement());
    }
}
