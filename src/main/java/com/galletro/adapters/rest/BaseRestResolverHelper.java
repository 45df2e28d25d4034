/*
 * Shared helpers for resolvers: typed lookups in a MappingContext, turning values into strings,
 * and reading one form parameter from a CXF message. The two getMessage variants differ in key:
 * one takes any key object, the other uses the requested class itself and can fall back to a
 * default. processFormParam parses the request's form data once per message, caches the map on the
 * message, then builds the requested value from that map.
 */
package com.galletro.adapters.rest;

import com.galletro.el.mapping.MappingContext;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.jaxrs.ext.MessageContext;
import org.apache.cxf.jaxrs.ext.MessageContextImpl;
import org.apache.cxf.jaxrs.ext.multipart.MultipartBody;
import org.apache.cxf.jaxrs.impl.MetadataMap;
import org.apache.cxf.jaxrs.model.ParameterType;
import org.apache.cxf.jaxrs.utils.FormUtils;
import org.apache.cxf.jaxrs.utils.HttpUtils;
import org.apache.cxf.jaxrs.utils.InjectionUtils;
import org.apache.cxf.jaxrs.utils.multipart.AttachmentUtils;
import org.apache.cxf.message.Message;

/**
 * Helper class which implements methods used by multiple resolvers within the Adapter
 */

public class BaseRestResolverHelper {

    private final Log LOG = LogFactory.getLog(BaseRestResolverHelper.class);
    
    /**
     * A non-null value is cast to type, throwing ClassCastException if it is of another type; a
     * missing or null value gives null after an optional debug log.
     */
    public <T> T getMessage(MappingContext mapContext, Object key, Class<T> type) {
        Object result = null;

        result = mapContext.getObject(key);
        if (result != null) {
            return type.cast(result);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("No context present on mapping context with key " + type);
        }
        return null;
    }
    
    /**
     * The class object is the lookup key. A default is returned only when it is an instance of
     * type, so a String default for Integer.class gives null rather than a cast failure.
     */
    public <T> T getMessage(MappingContext mapContext, Class<T> type, Object defaultValue) {
        Object result = null;

        result = mapContext.getObject(type);
        if (result != null) {
            return type.cast(result);
        }
        if (defaultValue != null && type.isAssignableFrom(defaultValue.getClass())) {
            return type.cast(defaultValue);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("No context present on mapping context with key " + type);
        }
        return null;
    }
    
    /**
     * With isEmptyString true, null becomes ""; otherwise null stays null; non-null values use
     * toString either way.
     */
    protected String getValueAsStringOrNull(Object value, boolean isEmptyString) {
        String strValue = null;
        if (isEmptyString) {
            strValue = (value == null) ? "" : value.toString();
        } else {
            strValue = (value == null) ? null : value.toString();
        }
        return strValue;
    }
    
    
    protected Object processFormParam(Message m, String key, Class<?> pClass, Type genericType, Annotation[] paramAnns, String defaultValue, boolean decode) {
        MessageContext mc = new MessageContextImpl(m);
        MediaType mt = mc.getHttpHeaders().getMediaType();

        // Reusing the cached map lets later form parameters of the same request skip rereading the
        // body stream.
        MultivaluedMap<String, String> params =
            (MultivaluedMap<String, String>)m.get("org.apache.cxf.form_data");
        if (params == null) {
            params = new MetadataMap<String, String>();
            // The empty map is cached before the media type is checked, so after a rejected type
            // later calls find an empty map and skip parsing.
            m.put("org.apache.cxf.form_data", params);
            // No content type or a URL-encoded type takes the else branch; multipart/form-data is
            // read from the attachments; any other type logs a warning and yields null.
            if (mt != null
                && !(mt.isCompatible(MediaType.APPLICATION_FORM_URLENCODED_TYPE))) {
                if (mt != null && "multipart".equalsIgnoreCase(mt.getType())
                    && MediaType.MULTIPART_FORM_DATA_TYPE.isCompatible(mt)) {
                    MultipartBody body = AttachmentUtils.getMultipartBody(mc);
                    FormUtils.populateMapFromMultipart(params, body, m, decode);
                } else {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("Wrong Media Type while processing Form Params");
                    }
                    return null;
                }
            } else {
                // The charset comes from the media type, with UTF-8 when none is given.
                String enc = HttpUtils.getEncoding(mt, "UTF-8");
                String body =
                    FormUtils.readBody(m.getContent(InputStream.class), enc);
                HttpServletRequest request = (HttpServletRequest)m.get("HTTP.REQUEST");
                FormUtils.populateMapFromString(params, m, body, enc, decode, request);
            }
        }
        // An empty key injects the whole form into a bean of pClass instead of one named field.
        if ("".equals(key)) {
            return InjectionUtils.handleBean(pClass, paramAnns, params, ParameterType.FORM, m, false);
        }
        // Holds every value sent under key, or null when the key is absent; conversion to pClass
        // and use of defaultValue are left to InjectionUtils.
        List<String> results = params.get(key);

        return InjectionUtils.createParameterObject(results, pClass, genericType, paramAnns,
                                                    defaultValue, false, ParameterType.FORM, m);
    }

}
