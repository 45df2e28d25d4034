/*
 * Turns an incoming CXF message and its matched operation into a RestRequestMessage.
 * processParameters walks the invoked method's parameters in order and resolves each value through
 * processParameter: request body, context object, header, or another HTTP parameter via CXF.
 * addParameter then records each value in the message's interface parameter map and in the typed
 * parameter lists of the message. It also stores context values into the caller's preBuiltContext
 * map, keyed by subtype. Reading the body consumes the message's input stream and puts the parsed
 * body back on the message.
 */
package com.galletro.caf.cxf.jaxrs.utils.expose;

import com.galletro.adapters.cxf.jaxrs.model.AdaptersParameter;
import com.galletro.adapters.cxf.jaxrs.model.AdaptersParameter.AdaptersParameterType;
import com.galletro.adapters.rest.RestBindingType;
import com.galletro.adapters.rest.RestParameter;
import com.galletro.adapters.rest.message.RestRequestMessage;
import com.galletro.adapters.rest.message.impl.RestRequestMessageImpl;
import com.galletro.caf.cxf.jaxrs.utils.AdaptersHTTPUtils;
import com.galletro.caf.cxf.jaxrs.utils.CafCommonJAXRSUtils;
import com.galletro.caf.service.mapping.DefaultParameterMap;
import com.galletro.caf.service.mapping.ParameterMap;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.common.i18n.BundleUtils;
import org.apache.cxf.jaxrs.model.OperationResourceInfo;
import org.apache.cxf.jaxrs.model.Parameter;
import org.apache.cxf.jaxrs.model.ParameterType;
import org.apache.cxf.jaxrs.utils.InjectionUtils;
import org.apache.cxf.jaxrs.utils.JAXRSUtils;
import org.apache.cxf.message.Message;

public class CafJAXRSUtils {
    private static final Log LOG = LogFactory.getLog(CafJAXRSUtils.class);
	/**
	 * Uses CXF's own JAXRSUtils messages, so the NO_CONTENT_TYPE_SPECIFIED key resolves as it does
	 * in CXF.
	 */
	private static final ResourceBundle BUNDLE = BundleUtils.getBundle(JAXRSUtils.class);
	
	/**
	 * When the operation has no method to invoke, the result has an empty parameter map;
	 * preBuiltContext is filled as a side effect.
	 */
	public static RestRequestMessage processParameters(OperationResourceInfo ori,
			MultivaluedMap<String, String> values, Message message, HashMap<AdaptersParameterType, Object> preBuiltContext) {
		
		RestRequestMessageImpl rqMsg = new RestRequestMessageImpl(message, ori);
		
		ParameterMap intParamMap = new DefaultParameterMap();
		rqMsg.setInterfaceParameterMap(intParamMap);
		
		Method method = ori.getMethodToInvoke();
		if (method != null) {
			Class<?>[] parameterTypes = method.getParameterTypes();
			// Parameter info is matched to Java parameters by index, so it needs at least as many
			// entries as the method has parameters.
			Parameter[] paramsInfo = ori.getParameters().toArray(new Parameter[0]);
			Method annotatedMethod = ori.getAnnotatedMethod();

			// Generic types and annotations come from the annotated method when there is one;
			// otherwise the invoked method's generic types are used with empty annotation arrays.
			Type[] genericParameterTypes = annotatedMethod == null ? method.getGenericParameterTypes() : annotatedMethod
					.getGenericParameterTypes();
			Annotation[][] anns = annotatedMethod == null ? null : annotatedMethod.getParameterAnnotations();

			for (int i = 0; i < parameterTypes.length; i++) {
				Class<?> param = parameterTypes[i];
				Type genericParam = genericParameterTypes[i];
				// A type-variable parameter erased to Object is resolved against the service
				// class's generic supertype, so readers see the concrete class.
				if (param == Object.class && genericParam instanceof TypeVariable) {
					genericParam = InjectionUtils.getSuperType(ori.getClassResourceInfo().getServiceClass(),
							(TypeVariable<?>) genericParam);
					param = (Class<?>) genericParam;
				}
				Object paramValue = processParameter(param, genericParam, anns == null ? new Annotation[0] : anns[i],
						paramsInfo[i], values, message, ori);
				addParameter(rqMsg, intParamMap, paramsInfo[i], paramValue, preBuiltContext);

			}
		}
		return rqMsg;
	}

	/**
	 * The binding name is the AdaptersParameter subtype for CONTEXT parameters and the
	 * ParameterType name otherwise. It must match a RestBindingType constant, or valueOf throws. A
	 * CONTEXT parameter that is not an AdaptersParameter gets no name and is only logged.
	 */
	private static void addParameter(RestRequestMessageImpl rqMsg, ParameterMap intParamMap, Parameter paramInfo,
			Object paramValue, HashMap<AdaptersParameterType, Object> preBuiltContext) {
		String name = paramInfo.getName();
		RestParameter param = new RestParameter();
		param.setParameterName(name);
		param.setParameterValue(paramValue);
		
		ParameterType type = paramInfo.getType();
		String localName = null; 
		if (type != null) {
			if (type == ParameterType.CONTEXT) {
                           if(paramInfo instanceof AdaptersParameter){
                              AdaptersParameterType subType = ((AdaptersParameter)paramInfo).getSubType();
                              localName = subType.toString();                              
                              // A later context parameter with the same subtype overwrites the
                              // earlier value.
                              preBuiltContext.put(subType, paramValue);
                           }
			} else{
				localName = type.toString();
			}		
		}
		
		if(localName != null){
			// Example: ParameterType.QUERY gives "QUERY", which maps to RestBindingType.QUERY.
			RestBindingType rBindingType = RestBindingType.valueOf(localName);
			param.setRestBindingType(rBindingType);
			addToInterfaceParams(intParamMap, rBindingType, param);
			setResourceModelParamValue(rqMsg, name, paramValue, rBindingType);
		}else if(LOG.isWarnEnabled()){
			LOG.warn("Parameter Type not found for param :: " + name);
		}
	}

	/**
	 * Only the six HTTP bindings, and only non-null values, are copied as strings; every other
	 * binding, such as body or context, falls to default and is skipped.
	 */
	private static void setResourceModelParamValue(RestRequestMessageImpl rqMsg, String paramName, Object paramValue, RestBindingType rBindingType) {
		if(rBindingType != null && paramValue != null){
			switch(rBindingType){
			case PATH:
				  rqMsg.addPathParam(paramName, paramValue.toString());
				break;
			case QUERY:
			  rqMsg.addQueryParam(paramName, paramValue.toString());
				break;
			case MATRIX:
			rqMsg.addMatrixParam(paramName, paramValue.toString());
				break;
			case HEADER:
			  rqMsg.addHeaderParam(paramName, paramValue.toString());
				break;
			case COOKIE:
			  rqMsg.addCookieParam(paramName, paramValue.toString());
				break;
			case FORM:
			  rqMsg.addFormParam(paramName, paramValue.toString());
				break;
          default:
             break;
			}
		}
		
	}

	/**
	 * When a parameter of the same name is already mapped, the new one is added only if the
	 * existing binding's enum ordinal is greater, so the binding declared earlier in
	 * RestBindingType wins whatever the parameter order. An entry that is not a RestParameter gets
	 * its binding from the local part of its type.
	 */
	private static void addToInterfaceParams(ParameterMap intParamMap, RestBindingType rBindingType,
			com.galletro.caf.service.mapping.Parameter param) {
		com.galletro.caf.service.mapping.Parameter alreadyPresentParam = intParamMap.getParameter(param.getParameterName());
		if(alreadyPresentParam !=  null){
			RestBindingType alreadyPresendParamType = null;
			if(alreadyPresentParam instanceof RestParameter){
				RestParameter restP = (RestParameter)alreadyPresentParam;
				alreadyPresendParamType = restP.getRestBindingType();
			}else{
				alreadyPresendParamType = RestBindingType.valueOf(alreadyPresentParam.getType().getLocalPart());
			}
			if(alreadyPresendParamType != null){
				if(alreadyPresendParamType.compareTo(rBindingType) > 0){
					intParamMap.addParameter(param);
				}
			}
		}else{
			intParamMap.addParameter(param);
		}
	}

	/*
	 * Resolves the value of a single operation parameter from the message:
	 * request body, context object, header or other HTTP parameter.
	 */
	private static Object processParameter(Class<?> parameterClass, Type parameterType, Annotation[] parameterAnns,
			Parameter parameter, MultivaluedMap<String, String> values, Message message, OperationResourceInfo ori) {
		if (parameter.getType() == ParameterType.REQUEST_BODY) {
			InputStream is = message.getContent(InputStream.class);
			String contentType = (String) message.get(Message.CONTENT_TYPE);

			if (contentType == null) {
				org.apache.cxf.common.i18n.Message errorMsg = new org.apache.cxf.common.i18n.Message("NO_CONTENT_TYPE_SPECIFIED", BUNDLE, new Object[] { ori.getHttpMethod() });
				LOG.trace(errorMsg.toString());
				contentType = MediaType.WILDCARD;
			}

			Object msgBody = CafCommonJAXRSUtils.readFromMessageBody(parameterClass, parameterType, parameterAnns, is,
					MediaType.valueOf(contentType), ori.getConsumeTypes(), message);
			// The parsed body is also stored on the message as its Object content.
			message.setContent(Object.class, msgBody);
			return msgBody;
		} else if (parameter.getType() == ParameterType.CONTEXT) {

			return JAXRSUtils.createContextValue(message, parameterType, parameterClass);
		} else if (parameter.getType() == ParameterType.HEADER) {
			// Headers are read through AdaptersHTTPUtils rather than CXF's header handling, with
			// the parameter's default value passed through.
			return processHeaderParam(message, parameter.getName(), parameterClass, parameterType, parameterAnns,
					parameter.getDefaultValue());
		}

		// Every remaining parameter type is left to CXF, which uses the values map passed in.
		return JAXRSUtils.createHttpParameterValue(parameter, parameterClass, parameterType, parameterAnns, message,
				values, ori);
	}

	@SuppressWarnings("unchecked")
	private static Object processHeaderParam(Message m, String header, Class<?> pClass, Type genericType,
			Annotation[] paramAnns, String defaultValue) {

		// Gives the header value or the default; when both are absent the result stays null and no
		// conversion is attempted.
		String result = AdaptersHTTPUtils.getProtocolHeader(m, header, defaultValue);
		Object value = null;

		if (result != null) {
			// The header string is converted to the parameter class by CXF's InjectionUtils.
			value = InjectionUtils.handleParameter(result, false, pClass, paramAnns, ParameterType.HEADER, m);
		}
		return value;
	}

}
