/*
 * Wraps one CXF request message and its operation resource info for the REST adapter, and exposes
 * the request's verb, URI, headers, body, binding parameters and IDL metadata. Derived values are
 * computed on first use under double-checked locking on this instance and cached in fields: the
 * operation name, resource name, IDL names, the Description and the buffered body. Parameter
 * lookups only see what earlier add*Param calls stored, except headers, which fall back to the
 * message's protocol headers. getResourceModelParamValue routes a RestBindingType to the matching
 * getter. A Description missing from the operation info is built through the init context, so
 * setInitContext must be called before getIDL for that build to happen.
 */
package com.galletro.adapters.rest.message.impl;

import com.galletro.adapters.cxf.jaxrs.model.AdaptersOperationResourceInfo;
import com.galletro.adapters.cxf.jaxrs.model.AdaptersParameter;
import com.galletro.adapters.rest.IDLUtils;
import com.galletro.adapters.rest.RestBindingType;
import com.galletro.adapters.rest.message.RestRequestMessage;
import com.galletro.caf.context.CafIDLServiceContext;
import com.galletro.caf.context.InitContext;
import com.galletro.caf.context.handler.IdlContextHandler;
import com.galletro.caf.cxf.jaxrs.interceptor.RestContextParams;
import com.galletro.caf.cxf.jaxrs.utils.AdaptersHTTPUtils;
import com.galletro.caf.cxf.jaxrs.utils.CafCommonJAXRSUtils;
import com.galletro.caf.idl.idl10.Description;
import com.galletro.caf.service.mapping.ParameterMap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.helpers.IOUtils;
import org.apache.cxf.helpers.LoadingByteArrayOutputStream;
import org.apache.cxf.jaxrs.model.ClassResourceInfo;
import org.apache.cxf.jaxrs.model.OperationResourceInfo;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.Message;

public class RestRequestMessageImpl implements RestRequestMessage {
	
	/**
	 * Instance logger keyed to the runtime class, so subclasses log under their own name.
	 */
	private Log LOG = LogFactory.getLog(getClass());
	
	private Message cxfMsg;
	private RestContextParams restContextParams;
	private String opName;
	private String resName;
	private ClassResourceInfo cri;
	private OperationResourceInfo ori;
	private String idlNames;
	/**
	 * Keyed by the constant strings used in the get/set*ParameterMap pairs ("INTERFACE_PARAM",
	 * "TRANSPORT_PARAM", "BINDING_PARAM", "CUSTOM_PARAM"); a getter returns null until its setter
	 * has run.
	 */
	private Map<String, ParameterMap> paramMaps = Collections.synchronizedMap(new HashMap<String, ParameterMap>());
	private Description description;
	private Map<String, Object> properties = Collections.synchronizedMap(new HashMap<String, Object>());
	private String idlBindingName;
	/**
	 * Set once resolveIDLName has run, so a null idlName or idlBindingName is not resolved again
	 * on every call.
	 */
	private boolean idlNamesProcessed;
	private String idlName;
	private InitContext initCtx;
	
	/**
	 * One map per parameter source; adding a name twice keeps the last value, and these maps are
	 * plain HashMaps with no wrapper.
	 */
	private Map<String, String> pathParams = new HashMap<String, String>();
	private Map<String, String> queryParams = new HashMap<String, String>();
	private Map<String, String> matrixParams = new HashMap<String, String>();
	private Map<String, String> formParams = new HashMap<String, String>();
	private Map<String, String> cookieParams = new HashMap<String, String>();
	private Map<String, String> headerParams = new HashMap<String, String>();

	/**
	 * Holds the whole request body once read, so the body can be handed out as a fresh stream any
	 * number of times.
	 */
	private LoadingByteArrayOutputStream lBaos;
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

	private static final String IDL_BINDING_SEPERATOR = "::";
	
	public RestRequestMessageImpl(Message message, OperationResourceInfo ori) {
		this(message, null, ori, null);
	}
	
	public RestRequestMessageImpl(Message message, ClassResourceInfo resource,
			OperationResourceInfo ori) {
		this(message, resource, ori, null);
	}
	
	/**
	 * preBuiltContext is handed to RestContextParams along with the message; a null resource means
	 * the class resource info is taken from ori instead.
	 */
	public RestRequestMessageImpl(Message message, ClassResourceInfo resource,
								OperationResourceInfo ori,
								HashMap<AdaptersParameter.AdaptersParameterType, Object> preBuiltContext) {
		this.cxfMsg = message;
		
		this.restContextParams = new RestContextParams(message, preBuiltContext);
		this.ori = ori;
		if(resource == null && ori != null) {
			this.cri = ori.getClassResourceInfo();			
		} else {
			this.cri = resource;
		}
	}

	public ParameterMap getInterfaceParams() {
		return paramMaps.get("INTERFACE_PARAM");
	}


	public ParameterMap getTransportParams() {
		return paramMaps.get("TRANSPORT_PARAM");
	}


	public ParameterMap getBindingParams() {
		return paramMaps.get("BINDING_PARAM");
	}


	public ParameterMap getCustomParams() {
		return paramMaps.get("CUSTOM_PARAM");
	}

	public Map<String, ParameterMap> getParameterMaps() {
		return paramMaps;
	}
	
	/**
	 * Unchecked cast of the raw PROTOCOL_HEADERS entry; returns null when the message carries
	 * none.
	 */
	public Map<String, List<String>> getHttpHeaders() {
		return (Map<String, List<String>>) cxfMsg.get(Message.PROTOCOL_HEADERS);
	}
	
	/**
	 * A value stored with addHeaderParam wins over the protocol header of the same name.
	 */
	public String getHttpHeader(String hName) {
		String value = headerParams.get(hName);
		if(value == null) {
			// if no header param was added, fall back to the protocol headers
			value = AdaptersHTTPUtils.getProtocolHeader(cxfMsg, hName, null);
		}
		return value;
	}

	public RestContextParams getRestContextParams() {
		return restContextParams;
	}

	/**
	 * Uses the adapter's own operation name when ori is an AdaptersOperationResourceInfo, else the
	 * Java method name; if neither yields a name, opName stays null and is looked up again on the
	 * next call.
	 */
	public String getOperationName() {
		if(opName == null) {
			synchronized(this) {
				if(opName == null) {
					if(ori instanceof AdaptersOperationResourceInfo) {
						AdaptersOperationResourceInfo adaptersORI = (AdaptersOperationResourceInfo)ori;
						opName = adaptersORI.getOperationName();
					} else if(ori != null) {
						Method method = ori.getMethodToInvoke();
			        	if (method != null) {
			        		opName = method.getName();
			        	}
					}
				}
			}
        }
		return opName;
	}
	
	/**
	 * Fully qualified name of the resource class; stays null while no class resource info is
	 * known.
	 */
	public String getResourceName() {
		if(resName == null) {
			synchronized(this) {
				if(resName == null && getCRI() != null) {
					resName = getCRI().getResourceClass().getName();
				}
			}
        }
		return resName;
	}
	
	public String getHttpVerb() {
		return (String)cxfMsg.get(Message.HTTP_REQUEST_METHOD);
	}
	
	public String getHttpURI() {
		return (String)cxfMsg.get(Message.REQUEST_URL);
	}

	/**
	 * Reads the message input stream fully into memory on the first call, with a starting capacity
	 * of at least 4096 bytes: available() of 100 gives 4096, of 10000 gives 10000. On IOException
	 * or no content the buffer stays null, null is returned, and the next call tries again.
	 */
	public InputStream getRequestBodyStream() {
		if(lBaos == null) {
			synchronized(this) {
				if(lBaos == null) {
					try {
						InputStream contentIS = cxfMsg.getContent(InputStream.class);
						
						if (contentIS != null) {
							int i = contentIS.available();
					        
					        if (i < DEFAULT_BUFFER_SIZE) {
					            i = DEFAULT_BUFFER_SIZE;
					        }

					        LoadingByteArrayOutputStream bout = new LoadingByteArrayOutputStream(i);
					        IOUtils.copy(contentIS, bout);
					        lBaos = bout;
						}
					} catch (IOException e) {
						if(LOG.isDebugEnabled()) {
							LOG.debug("Exception occurred reading the request input stream", e);
						}
					} 					
				}
			}
		}
        
        if(lBaos != null) {
        	// Each call returns a new stream that starts at the first buffered byte.
        	return lBaos.createInputStream();
        } else {
        	return null;
        }
	}

	public Object getRequestBodyObject() {
		// Without an explicit target, the body is read as a String.
		return getRequestBodyObject(String.class, String.class);
	}
	public <T> Object getRequestBodyObject(Class<T> targetTypeClass, Type parameterType) {
		Object reqBody = cxfMsg.getContent(Object.class);
		if(reqBody == null) {
			synchronized(this) {
				reqBody = cxfMsg.getContent(Object.class);
				if(reqBody == null) {
					String contentType = (String)cxfMsg.get(Message.CONTENT_TYPE);
					if(contentType == null) {
						if(LOG.isDebugEnabled()) {
							LOG.debug("No content-type available for the message, using wildcard(*/*)");
						}
						contentType = MediaType.WILDCARD;
					}
					
					reqBody = CafCommonJAXRSUtils.readFromMessageBody(targetTypeClass, parameterType, null, getRequestBodyStream(), MediaType.valueOf(contentType), 
									getConsumes(), cxfMsg);
					
					cxfMsg.setContent(Object.class, reqBody);
				}
			}
		}
		
		return reqBody;
	}
	
	/**
	 * Only an AdaptersOperationResourceInfo can supply or receive a Description; for other ori
	 * types, and whenever processIDL returns null, this returns null and retries on the next call.
	 */
	public Description getIDL() {
		if(description == null) {
			synchronized(this) {
				if(description == null) {
					if(ori instanceof AdaptersOperationResourceInfo) {
						AdaptersOperationResourceInfo adaptersOri = (AdaptersOperationResourceInfo)ori;
						description = adaptersOri.getDescription();
						if(description == null) {
							if(LOG.isDebugEnabled()) {
								LOG.debug("The Description object is not pre built on the ORI. Constructing IDL at request time. ");
							}
							description = processIDL();
							
							if(description != null) {
								// store the IDL to ORI
								synchronized(adaptersOri) {
									adaptersOri.setDescription(description);
								}
							}
						}
					}
				}
			}
		}
		
		return description;
	}

	public String getIDLNamesString() {
		if (idlNames == null) {
			synchronized (this) {
				if (idlNames == null && ori instanceof AdaptersOperationResourceInfo) {
					AdaptersOperationResourceInfo adaptersORI = (AdaptersOperationResourceInfo) ori;
					idlNames = adaptersORI.getIdlPaths();
				}
			}
		}

		return idlNames;
	}

	/**
	 * Shares one resolveIDLName pass with getFirstIDLName; after that pass a null binding name is
	 * returned without resolving again.
	 */
	public String getFirstIDLBindingName() {
		if (idlBindingName == null && !idlNamesProcessed) {
			synchronized (this) {
				if (idlBindingName == null && !idlNamesProcessed) {
					resolveIDLName();
				}
			}
		}
		return idlBindingName;
	}

	public String getFirstIDLName() {
		if (idlName == null && !idlNamesProcessed) {
			synchronized (this) {
				if (idlName == null && !idlNamesProcessed) {
					resolveIDLName();
				}
			}
		}

		return idlName;
	}
	
	public List<MediaType> getProduces() {
		return ori.getProduceTypes();
	}
	
	public List<MediaType> getConsumes() {
		return ori.getConsumeTypes();
	}
	
	public Exchange getCxfExchange() {
		return cxfMsg.getExchange();
	}
	
	public ClassResourceInfo getCRI() {
		return cri;
	}
	
	public OperationResourceInfo getORI() {
		return ori;
	}
	
	public Object getProperty(String name) {
		return properties.get(name);
	}
	
	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	/**
	 * Returns null for a null bType, for REQUEST_BODY, and for the context types when
	 * restContextParams is null.
	 */
	@Override
	public Object getResourceModelParamValue(RestBindingType bType, String paramName) {
		Object value = null;
		RestContextParams restContextParams = getRestContextParams();

		if(bType != null) {
			switch (bType) {
				case PATH:
					value = getPathParam(paramName);
					break;
				case QUERY:
					value = getQueryParam(paramName);
					break;
				case MATRIX:
					value = getMatrixParam(paramName);
					break;
				case HEADER:
					value = getHttpHeader(paramName);
					break;
				case COOKIE:
					value = getCookieParam(paramName);
					break;
				case FORM:
					value = getFormParam(paramName);
					break;
				case REQUEST_BODY:
					// the request body is not resolved here
					break;
				case HTTP_URI:
					value = getHttpURI();
					break;
				case HTTP_VERB:
					value = getHttpVerb();
					break;
				case PRODUCE_TYPE:
					value = getProduces();
					break;
				case CONSUME_TYPE:
					value = getConsumes();
					break;
				case OPERATION_NAME:
					value = getOperationName();
					break;
				case RESOURCE_NAME:
					value = getResourceName();
					break;
				case IDL_NAMES:
					value = getIDLNamesString();
					break;
				case URI_INFO:
					if(restContextParams != null) {
						value = restContextParams.getUriInfo();
					}
					break;
				case HTTP_HEADERS:
					if(restContextParams != null) {
						value = restContextParams.getHttpHeaders();
					}
					break;
				case REQUEST:
					if(restContextParams != null) {
						value = restContextParams.getRequest();
					}
					break;
				case SECURITY_CONTEXT:
					if(restContextParams != null) {
						value = restContextParams.getSecurityContext();
					}
					break;
				case APPLICATION:
					if(restContextParams != null) {
						value = restContextParams.getApplication();
					}
					break;
				case PROVIDERS:
					if(restContextParams != null) {
						value = restContextParams.getProviders();
					}
					break;
				case SERVLET_CONFIG:
					if(restContextParams != null) {
						value = restContextParams.getServletConfig();
					}
					break;
				case SERVLET_CONTEXT:
					if(restContextParams != null) {
						value = restContextParams.getServletContext();
					}
					break;
				case HTTP_SERVLET_REQUEST:
					if(restContextParams != null) {
						value = restContextParams.getHttpServletRequest();
					}
					break;
				case HTTP_SEVLET_RESPONSE:
					if(restContextParams != null) {
						value = restContextParams.getHttpServletResponse();
					}
					break;
				// Types not listed above are logged and give null.
				default:
					if (LOG.isWarnEnabled()) {
						LOG.warn(bType + " RestBindingType not allowed for request context extra params.");
					}
			}
		}

		return value;
	}

	@Override
	public String getQueryParam(String paramName) {
		return queryParams.get(paramName);
	}

	@Override
	public String getPathParam(String paramName) {
		return pathParams.get(paramName);
	}

	@Override
	public String getMatrixParam(String paramName) {
		return matrixParams.get(paramName);
	}

	@Override
	public String getFormParam(String paramName) {
		return formParams.get(paramName);
	}

	@Override
	public String getCookieParam(String paramName) {
		return cookieParams.get(paramName);
	}
	
	public void setInterfaceParameterMap(ParameterMap paramMap) {
		paramMaps.put("INTERFACE_PARAM", paramMap);
	}
	
	public void setTransportParameterMap(ParameterMap paramMap) {
		paramMaps.put("TRANSPORT_PARAM", paramMap);
	}
	
	public void setBindingParameterMap(ParameterMap paramMap) {
		paramMaps.put("BINDING_PARAM", paramMap);
	}
	
	public void setCustomParameterMap(ParameterMap paramMap) {
		paramMaps.put("CUSTOM_PARAM", paramMap);		
	}
	
	public void setIDL(Description desc) {
		this.description = desc;
	}

	public void addQueryParam(String paramName, String value) {
		this.queryParams.put(paramName, value);
	}

	public void addPathParam(String paramName, String value) {
		this.pathParams.put(paramName, value);
		
	}

	public void addMatrixParam(String paramName, String value) {
		this.matrixParams.put(paramName, value);
		
	}

	public void addFormParam(String paramName, String value) {
		this.formParams.put(paramName, value);
		
	}

	public void addCookieParam(String paramName, String value) {
		this.cookieParams.put(paramName, value);
	}

	public void addHeaderParam(String paramName, String value) {
		this.headerParams.put(paramName, value);
	}
	
	/**
	 * Builds a Description only when the init context holds an IdlContextHandler and a full IDL
	 * path can be formed from the first IDL name; the handler gets a context that supplies just
	 * that URI, with no stream or properties.
	 */
	private Description processIDL() {
		Description desc = null;
		
		// build the Description through the IdlContextHandler of the init context
		InitContext initCtx = getInitContext();
		if(initCtx != null) {
			IdlContextHandler handler = (IdlContextHandler)initCtx.getProperty(IdlContextHandler.class);
			if(handler != null) {
				final String idlUri = IDLUtils.getFullIDLPath(getFirstIDLName(), initCtx);
				if(idlUri != null) {
					desc = handler.processIdlServiceContext(new CafIDLServiceContext() {
						
						@Override
						public Map<String, Object> getServiceProperties() {
							return null;
						}
						
						@Override
						public String getIDLURI() {
							return idlUri;
						}
						
						@Override
						public InputStream getIDLInputStream() {
							return null;
						}
					});
				}
			}
		}
					
		return desc;
	}
	
	/**
	 * Reads only the first comma-separated entry and splits it on "::": "a.idl::bindA,b.idl" gives
	 * idlName "a.idl" and idlBindingName "bindA", and "c.idl" gives idlName "c.idl" with no
	 * binding name. The processed flag is set even when the names string is null or empty.
	 */
	private void resolveIDLName() {

		// This local shadows the cached field of the same name; the getter fills that field.
		String idlNames = getIDLNamesString();
		if (idlNames != null && idlNames.length() > 0) {
			String[] idlNamesArr = idlNames.split(",");

			if (idlNamesArr.length > 0) {
				String idlNameBindingPair[] = idlNamesArr[0].split(IDL_BINDING_SEPERATOR);
				idlName = idlNameBindingPair[0];
				if (idlNameBindingPair.length > 1) {
					idlBindingName = idlNameBindingPair[1];
				}
			}
		}
		
		idlNamesProcessed = true;
	}

	public InitContext getInitContext() {
		return initCtx;
	}
	
	public void setInitContext(InitContext initCtx) {
		this.initCtx = initCtx;
	}
}
