/*
 * Wraps one CXF message and builds the JAX-RS and servlet context objects for it (URI info,
 * headers, request, security context, application, providers, servlet objects and context
 * resolvers), each only when first asked for. Every getter uses the same pattern: test the field,
 * then test it again inside a block synchronized on the shared lock, and create and store the
 * value only if it is still null. The second constructor can fill fields up front from a map keyed
 * by adapter parameter type. A field that is already non-null is returned as is, so preset values
 * win over anything derived from the message.
 */
package com.galletro.caf.cxf.jaxrs.interceptor;

import com.galletro.adapters.cxf.jaxrs.model.AdaptersParameter;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Providers;

import org.apache.cxf.jaxrs.impl.HttpHeadersImpl;
import org.apache.cxf.jaxrs.impl.HttpServletResponseFilter;
import org.apache.cxf.jaxrs.impl.ProvidersImpl;
import org.apache.cxf.jaxrs.impl.RequestImpl;
import org.apache.cxf.jaxrs.impl.SecurityContextImpl;
import org.apache.cxf.jaxrs.impl.UriInfoImpl;
import org.apache.cxf.jaxrs.model.ProviderInfo;
import org.apache.cxf.jaxrs.utils.JAXRSUtils;
import org.apache.cxf.message.Message;

public class RestContextParams {
    /**
     * Source of every lazily derived value; it is set only by the constructors through
     * setCxfMessage.
     */
    private Message cxfMessage;
    private UriInfo uriInfo;
    private HttpHeaders httpHeaders;
    private Request request;
    private SecurityContext securityContext;
    private Application application;
    /**
     * Cache of resolvers keyed by generic type. The map is synchronized so the unlocked first
     * lookup in getContextResolver can run while another thread writes to it.
     */
    private Map<Type, ContextResolver<?>> contextResolvers =
            Collections.synchronizedMap(new HashMap<Type, ContextResolver<?>>());
    private Providers providers;
    private ServletConfig servletConfig;
    private ServletContext servletContext;
    private HttpServletRequest httpServletRequest;
    private HttpServletResponse httpServletResponse;

    /**
     * One monitor shared by all getters, so creating one context value blocks the creation of any
     * other on the same instance.
     */
    private Object lock = new Object();

    public RestContextParams(Message m) {
        setCxfMessage(m);
    }

    /**
     * Presets are applied after the message is stored, so any field they set is never rebuilt from
     * the message.
     */
    public RestContextParams(Message m, Map<AdaptersParameter.AdaptersParameterType, Object> preBuiltContexts) {
        this(m);
        preInitContextValues(preBuiltContexts);
    }

    public Message getCxfMessage() {
        return cxfMessage;
    }

    public UriInfo getUriInfo() {
        if (uriInfo == null) {
            synchronized (lock) {
                if (uriInfo == null) {
                    @SuppressWarnings("unchecked")
                    MultivaluedMap<String, String> templateParams = (MultivaluedMap<String, String>) getCxfMessage().get("jaxrs.template.parameters");
                    uriInfo = new UriInfoImpl(getCxfMessage(), templateParams);
                }
            }
        }
        return uriInfo;
    }

    public HttpHeaders getHttpHeaders() {
        if (httpHeaders == null) {
            synchronized (lock) {
                if (httpHeaders == null) {
                    httpHeaders = new HttpHeadersImpl(getCxfMessage());
                }
            }
        }
        return httpHeaders;
    }

    public Request getRequest() {
        if (request == null) {
            synchronized (lock) {
                if (request == null) {
                    request = new RequestImpl(getCxfMessage());
                }
            }
        }
        return request;
    }

    public SecurityContext getSecurityContext() {
        if (securityContext == null) {
            synchronized (lock) {
                if (securityContext == null) {
                    // A SecurityContext that is already stored in the message under its class key
                    // takes priority; a SecurityContextImpl built from the message is only the
                    // fallback.
                    SecurityContext customContext = getCxfMessage().get(SecurityContext.class);
                    securityContext = customContext == null
                            ? new SecurityContextImpl(getCxfMessage())
                            : customContext;
                }
            }
        }
        return securityContext;
    }

    public Application getApplication() {
        if (application == null) {
            synchronized (lock) {
                if (application == null) {
                    @SuppressWarnings("unchecked")
                    ProviderInfo<Application> providerInfo = (ProviderInfo<Application>)
                            getCxfMessage().getExchange().getEndpoint().get(Application.class.getName());
                    application =
                            providerInfo == null ? null : providerInfo.getProvider();
                }
            }
        }
        return application;
    }

    public Providers getProviders() {
        if (providers == null) {
            synchronized (lock) {
                if (providers == null) {
                    providers = new ProvidersImpl(getCxfMessage());
                }
            }
        }
        return providers;
    }

    public ServletConfig getServletConfig() {
        if (servletConfig == null) {
            synchronized (lock) {
                if (servletConfig == null) {
                    // The value is read straight from the message. A null result is not cached, so
                    // later calls read the message again; the same holds for the next three
                    // getters.
                    servletConfig = (ServletConfig) getCxfMessage().get("HTTP.CONFIG");
                }
            }
        }
        return servletConfig;
    }

    public ServletContext getServletContext() {
        if (servletContext == null) {
            synchronized (lock) {
                if (servletContext == null) {
                    servletContext = (ServletContext) getCxfMessage().get("HTTP.CONTEXT");
                }
            }
        }
        return servletContext;
    }

    public HttpServletRequest getHttpServletRequest() {
        if (httpServletRequest == null) {
            synchronized (lock) {
                if (httpServletRequest == null) {
                    httpServletRequest = (HttpServletRequest) getCxfMessage().get("HTTP.REQUEST");
                }
            }
        }
        return httpServletRequest;
    }

    public HttpServletResponse getHttpServletResponse() {
        if (httpServletResponse == null) {
            synchronized (lock) {
                if (httpServletResponse == null) {
                    HttpServletResponse response = (HttpServletResponse) getCxfMessage().get("HTTP.RESPONSE");
                    // The raw response is wrapped in an HttpServletResponseFilter tied to the
                    // message. If the message has no response, the result stays null.
                    httpServletResponse = response != null
                            ? new HttpServletResponseFilter(response, getCxfMessage()) : null;
                }
            }
        }
        return httpServletResponse;
    }

    /**
     * Resolvers are cached per type: for example, a second call with the same Type returns the
     * stored instance without a new JAXRSUtils.createContextResolver call. The recheck inside the
     * lock keeps two threads from both creating one. A null result is stored, but get still
     * returns null for it, so creation is tried again on the next call.
     */
    public ContextResolver<?> getContextResolver(Type genericType) {
        ContextResolver<?> res = contextResolvers.get(genericType);
        if (res == null) {
            synchronized (lock) {
                res = contextResolvers.get(genericType);
                if (res == null) {
                    res = JAXRSUtils.createContextResolver(genericType, cxfMessage);
                    contextResolvers.put(genericType, res);
                }
            }
        }
        return res;
    }

    protected void setCxfMessage(Message cxfMessage) {
        this.cxfMessage = cxfMessage;
    }

    /**
     * The setters are protected so that subclasses, and the preset logic below, can place values
     * directly and bypass the lazy creation.
     */
    protected void setUriInfo(UriInfo uriInfo) {
        this.uriInfo = uriInfo;
    }

    protected void setHttpHeaders(HttpHeaders httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    protected void setRequest(Request request) {
        this.request = request;
    }

    protected void setSecurityContext(SecurityContext securityContext) {
        this.securityContext = securityContext;
    }

    protected void setApplication(Application application) {
        this.application = application;
    }

    protected void setProviders(Providers providers) {
        this.providers = providers;
    }

    protected void setServletConfig(ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
    }

    protected void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    protected void setHttpServletRequest(HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
    }

    protected void setHttpServletResponse(HttpServletResponse httpServletResponse) {
        this.httpServletResponse = httpServletResponse;
    }

    protected void setContextValue(AdaptersParameter.AdaptersParameterType type, Object value) {

        // Each case stores the value only if it has the matching interface type; a null or
        // mistyped value is ignored, and that field is still built lazily later. Constants not
        // listed here are ignored. A null type makes the switch throw NullPointerException.
        switch (type) {
            case URI_INFO :
                if (value instanceof UriInfo)
                    setUriInfo((UriInfo) value);
                break;
            case HTTP_HEADERS :
                if (value instanceof HttpHeaders)
                    setHttpHeaders((HttpHeaders) value);
                break;
            case REQUEST :
                if (value instanceof Request)
                    setRequest((Request) value);
                break;
            case APPLICATION :
                if (value instanceof Application)
                    setApplication((Application) value);
                break;
            case PROVIDERS :
                if (value instanceof Providers)
                    setProviders((Providers) value);
                break;
            case SECURITY_CONTEXT :
                if (value instanceof SecurityContext)
                    setSecurityContext((SecurityContext) value);
                break;
            case SERVLET_CONFIG :
                if (value instanceof ServletConfig)
                    setServletConfig((ServletConfig) value);
                break;
            case SERVLET_CONTEXT :
                if (value instanceof ServletContext)
                    setServletContext((ServletContext) value);
                break;
            case HTTP_SERVLET_REQUEST :
                if (value instanceof HttpServletRequest)
                    setHttpServletRequest((HttpServletRequest) value);
                break;
            case HTTP_SEVLET_RESPONSE :
                if (value instanceof HttpServletResponse)
                    setHttpServletResponse((HttpServletResponse) value);
                break;
        }
    }

    protected void preInitContextValues(Map<AdaptersParameter.AdaptersParameterType, Object> preBuiltContexts) {

        // A null or empty map changes nothing. Otherwise each entry is applied in the map's own
        // iteration order; since each type sets its own field, that order does not matter.
        if (preBuiltContexts != null && preBuiltContexts.size() > 0) {

            for (AdaptersParameter.AdaptersParameterType type : preBuiltContexts.keySet()) {
                Object value = preBuiltContexts.get(type);
                setContextValue(type, value);
            }
        }
    }
}
