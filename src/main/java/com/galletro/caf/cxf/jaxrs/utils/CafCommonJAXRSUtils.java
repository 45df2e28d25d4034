/*
 * Reads a request body by trying each media type common to the consumed types and the request
 * content type, and using the first one for which the endpoint's ProviderFactory gives readers.
 */
package com.galletro.caf.cxf.jaxrs.utils;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ReaderInterceptor;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.jaxrs.provider.ProviderFactory;
import org.apache.cxf.jaxrs.utils.JAXRSUtils;
import org.apache.cxf.message.Message;

public class CafCommonJAXRSUtils {

    /**
     * Reads the request body with the first of the endpoint's message body readers that
     * accepts the target type for a media type both sent and consumed.
     */
    public static <T> Object readFromMessageBody(Class<T> targetTypeClass, Type parameterType,
            Annotation[] parameterAnnotations, InputStream is, MediaType contentType,
            List<MediaType> consumeTypes, Message m) {
        // Null annotations become an empty array before they are passed to the providers.
        Annotation[] anns = parameterAnnotations == null ? new Annotation[0] : parameterAnnotations;
        ProviderFactory pf = ProviderFactory.getInstance(m);
        // For example, consumes application/json with content type text/plain gives no common
        // type, so the loop does not run and 415 is thrown.
        for (MediaType type : JAXRSUtils.intersectMimeTypes(consumeTypes, contentType)) {
            List<ReaderInterceptor> readers =
                pf.createMessageBodyReaderInterceptor(targetTypeClass, parameterType, anns, type, m);
            // A null reader list means nothing can read this media type, so the next common type
            // is tried.
            if (readers != null) {
                try {
                    return JAXRSUtils.readFromMessageBodyReader(readers, targetTypeClass, parameterType,
                                                                anns, is, type, m);
                } catch (WebApplicationException ex) {
                    // Rethrown unchanged so its HTTP status is kept.
                    throw ex;
                } catch (Exception ex) {
                    // Every other read error is wrapped in a CXF Fault.
                    throw new Fault(ex);
                }
            }
        }
        // Reached when no common media type has a reader.
        throw new WebApplicationException(Response.Status.UNSUPPORTED_MEDIA_TYPE);
    }
}
