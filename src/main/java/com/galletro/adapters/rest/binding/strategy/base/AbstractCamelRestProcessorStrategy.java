/*
 * Base processor strategy for REST bindings over a Camel exchange. It narrows a generic binding
 * object to AdaptersRestBindingType and then hands insert and extract work to the subclass hooks.
 * Its helpers read or create the message body as a map from a parameter-type name to a
 * ParameterMap of named parameters, and getParameterMap and setParameter work on that shape. A
 * per-thread JSONResolverContext is created lazily and stays bound to the thread until
 * clearJSONResolverContext is called. A REST binding type is kept either on a RestParameter or as
 * the local part of a parameter's QName type.
 */
package com.galletro.adapters.rest.binding.strategy.base;

import com.galletro.adapters.rest.RestBindingType;
import com.galletro.adapters.rest.RestParameter;
import com.galletro.adapters.services.json.JSONResolverContext;
import com.galletro.adapters.v2.binding.strategy.impl.BaseCamelProcessorStrategy;
import com.galletro.caf.service.mapping.DefaultParameter;
import com.galletro.caf.service.mapping.DefaultParameterMap;
import com.galletro.caf.service.mapping.Parameter;
import com.galletro.caf.service.mapping.ParameterMap;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyContext;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyMode;
import com.galletro.el.mapping.context.ThreadLocalContexts;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractCamelRestProcessorStrategy extends
		BaseCamelProcessorStrategy {

	private static final Log LOG = LogFactory
			.getLog(AbstractCamelRestProcessorStrategy.class);

	protected void insertCustomBindingTypes(Object part, Object value,
			StrategyContext context, Object bindingType, Exchange exchange) {
		// Any other binding type only produces a debug log, so the insert does nothing.
		if (bindingType instanceof AdaptersRestBindingType) {
			insertSpecificTypes(part, value, context, (AdaptersRestBindingType) bindingType, exchange);
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug("BindingType needs to be of type "
						+ AdaptersRestBindingType.class);
			}
		}
	}

	protected Object extractCustomBindingType(Object partName,
			Object bindingType, Exchange camelExchange, StrategyContext context) {
		// A binding that is not a REST binding yields null, which callers cannot tell apart from
		// an absent value.
		if (bindingType instanceof AdaptersRestBindingType) {
			return extractSpecificType(partName, (AdaptersRestBindingType) bindingType, camelExchange, context);
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Returning null value. BindingType needs to be of type "
						+ AdaptersRestBindingType.class);
			}
		}

		return null;
	}

	// Leaf level Strategy insert values to specific REST parameter
	// should be implemented by nested types and alike
	protected abstract void insertSpecificTypes(Object part, Object value,
			StrategyContext context, AdaptersRestBindingType bindingType,
			Exchange exchange);

	// Leaf level Strategy extract values to specific REST parameter
	// should be implemented by nested types and alike
	protected abstract Object extractSpecificType(Object partName,
			AdaptersRestBindingType type, Exchange exchange,
			StrategyContext context);

	/**
	 * Function name: getJSONResolverContext
	 * 
	 * Description: Function to fetch the resolver context for JSON datatype
	 * from the thread local context
	 * 
	 * 
	 * @return JSONResolverContext
	 */
	protected JSONResolverContext getJSONResolverContext() {
		// Calls on the same thread reuse the instance already bound there, so they share resolver
		// state; the first call creates one and binds it.
		JSONResolverContext jsonResolverContext = (JSONResolverContext) ThreadLocalContexts
				.getThreadLocalContext(JSONResolverContext.class);
		if (jsonResolverContext == null) {
			jsonResolverContext = new JSONResolverContext();
			ThreadLocalContexts.setThreadLocalContext(
					JSONResolverContext.class, jsonResolverContext);
		}

		return jsonResolverContext;

	}

	/**
	 * Removes the JSONResolverContext from ThreadLocal
	 */
	protected void clearJSONResolverContext() {
		// After this, the next getJSONResolverContext call on this thread creates and binds a
		// fresh context.
		ThreadLocalContexts.clearThreadLocalContext(JSONResolverContext.class);
	}

	/**
	 * 
	 * @param context
	 * @param exchange
	 *            the Camel exchange
	 * @param messageName
	 *            the name of the exchange property holding the message object
	 * @return the mapping meta data
	 */
	protected Map<Object, Object> populateMappingMetaData(
			StrategyContext context, Exchange exchange, String messageName) {
		// Context objects are copied first, so the exchange and message entries added below
		// replace any context entry under the same key.
		Map<Object, Object> mappingMetaData = new HashMap<Object, Object>();

		mappingMetaData.putAll(context.getAllObjects());

		mappingMetaData.put(Exchange.class, exchange);
		Object message = exchange.getProperty(messageName);
		if (message != null) {
			// The message is keyed by its runtime class, so a message of class Foo is found under
			// Foo.class; a missing or null property adds nothing.
			mappingMetaData.put(message.getClass(), message);
		}

		return mappingMetaData;
	}

	protected Map<String, ParameterMap> extractBody(Exchange exchange,
			StrategyMode stratMode) {
		Map<String, ParameterMap> paramMaps = null;
		Message camelMessage = null;
		// Only OUT mode reads the out message; every other mode, null included, reads the in
		// message.
		if (stratMode == StrategyMode.OUT) {
			camelMessage = exchange.getOut();
		} else {
			camelMessage = exchange.getIn();
		}
		Object body = camelMessage.getBody();
		// Any Map body is accepted without checking its keys or values.
		if (body instanceof Map<?, ?>) {
			paramMaps = (Map<String, ParameterMap>) body;
		} else {
			if (body != null && LOG.isWarnEnabled()) {
				LOG.warn("The body in Camel Exchange was not Map and was not null, overidding with a new Map<String, ParameterMap> instance.");
			}
			// A null or non-Map body is replaced, and the new map is stored as the body so later
			// calls on the same message get the same instance.
			paramMaps = new HashMap<String, ParameterMap>();
			camelMessage.setBody(paramMaps);
		}
		return paramMaps;
	}

	protected Parameter newParameterInstance() {
		return new RestParameter();
	}

	protected RestBindingType getRestBindingType(Parameter param) {
		if (param instanceof RestParameter) {
			return ((RestParameter) param).getRestBindingType();
		}
		// For a plain parameter, the QName local part is matched against the enum constant names;
		// a local part equal to a constant's name gives that constant.
		QName type = param.getType();
		if (type != null) {
			RestBindingType rType = null;
			try {
				rType = RestBindingType.valueOf(type.getLocalPart());
			} catch (IllegalArgumentException ie) {
				// no restType value
			}
			// An unknown name leaves rType null, so it is returned as null without an exception.
			return rType;
		}
		return null;
	}

	protected void setRestBindingType(RestBindingType restBindingType,
			Parameter param) {
		// A null type leaves the parameter unchanged; otherwise the type is stored in the same
		// place getRestBindingType reads it from.
		if (restBindingType != null) {
			if (param instanceof RestParameter) {
				((RestParameter) param).setRestBindingType(restBindingType);
			} else {
				param.setType(new QName(restBindingType.name()));
			}
		}
	}

	/**
	 * Return the ParameterMap from the source object if available based on the
	 * parameterType name. If there is something wrong returns null.
	 * 
	 * @param sourceObject
	 * @param parameterType
	 */
	protected ParameterMap getParameterMap(Object sourceObject,
			String parameterType) {
		// A source that is not a map, a missing key, or a value that is not a ParameterMap all
		// give null.
		if (!(sourceObject instanceof Map<?, ?>)) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Map of ParameterMap's is expected to get Parameters.");
			}
		} else {
			Map<?, ?> map = (Map<?, ?>) sourceObject;
			Object value = map.get(parameterType);
			if (value instanceof ParameterMap) {
				return (ParameterMap) value;
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	protected void setParameter(Object sourceObject, String parameterType,
			String name, Object value) {
		if (!(sourceObject instanceof Map<?, ?>)) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Map of ParameterMap's is expected to set Parameters.");
			}
		} else {
			Map<Object, Object> map = (Map<Object, Object>) sourceObject;
			Object entryVal = map.get(parameterType);
			// A new parameter type gets a DefaultParameterMap that is stored in the map, so later
			// calls add into that same ParameterMap.
			if (entryVal == null) {
				entryVal = new DefaultParameterMap();
				map.put(parameterType, entryVal);
			}
			// An existing entry that is not a ParameterMap is left alone, and the value is
			// dropped.
			if (entryVal instanceof ParameterMap) {
				ParameterMap paramMap = (ParameterMap) entryVal;
				// Each call adds a new DefaultParameter instead of updating one with the same
				// name; what happens to duplicates depends on addParameter.
				Parameter p = new DefaultParameter();
				p.setParameterName(name);
				p.setParameterValue(value);
				paramMap.addParameter(p);
			}
		}
	}
}
