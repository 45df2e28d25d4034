package com.galletro.adapters.v2.binding.strategy.impl;

import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyContext;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyMode;
import com.galletro.el.mapping.MappingContext;
import com.galletro.el.mapping.MappingException;
import com.galletro.mapping.service.Mapper;
import com.galletro.mapping.service.MappingFramework;
import com.galletro.mapping.service.MappingModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A binding strategy that runs mapping rules on the exchange: IN the INPUT rules, OUT the OUTPUT rules.
 */
public class DefaultMappingBindingStrategy extends BaseCamelProcessorStrategy {
	private static final Log LOG = LogFactory.getLog(DefaultMappingBindingStrategy.class);

	/**
	 * The objects of the strategy context, the exchange under Exchange.class and the exchange
	 * property named messageName under its class.
	 */
	protected Map<Object, Object> populateMappingMetaData(StrategyContext context, Exchange exchange,
			String messageName) {
		// A copy: entries added for the mapping run do not reach the strategy context's own
		// objects.
		Map<Object, Object> mappingMetaData = new HashMap<Object, Object>(context.getAllObjects());
		mappingMetaData.put(Exchange.class, exchange);
		Object message = exchange.getProperty(messageName);
		if (message != null) {
			// Keyed by the runtime class, so a lookup by a supertype finds nothing; no entry when
			// the property is absent.
			mappingMetaData.put(message.getClass(), message);
		}
		return mappingMetaData;
	}

	/**
	 * Adds the REST request and response messages of the exchange under their property names,
	 * where the resolver helpers look for them.
	 */
	protected void processCamelExchange(Map<Object, Object> mappingMetaData, Exchange exchange, StrategyMode mode) {
		// Both keys are put even when the property is absent, with null values; executeModel later
		// reads the response message back from this map.
		mappingMetaData.put("PRG_RS_REQUEST_MESSAGE", exchange.getProperty("PRG_RS_REQUEST_MESSAGE"));
		mappingMetaData.put("PRG_RS_RESPONSE_MESSAGE", exchange.getProperty("PRG_RS_RESPONSE_MESSAGE"));
	}

	protected Object executeModel(MappingModel model, MappingFramework framework, Exchange exchange,
			Map<Object, Object> mappingMetaData, Mapper.MAPPING_TYPE type) throws MappingException {
		// A missing model or framework skips the rules with a warning and returns null instead of
		// failing the exchange.
		if (model == null || framework == null) {
			LOG.warn("No mapping model or framework: the " + type + " mapping rules are not run.");
			return null;
		}
		Object result = framework.executeModel(model, type, mappingMetaData);
		// a response message the rules created goes to the exchange, where the reply is built from
		if (exchange.getProperty("PRG_RS_RESPONSE_MESSAGE") == null) {
			// Only when the exchange has none yet: a response message already on the exchange is
			// never replaced.
			exchange.setProperty("PRG_RS_RESPONSE_MESSAGE", mappingMetaData.get("PRG_RS_RESPONSE_MESSAGE"));
		}
		return result;
	}

	/** Hands the mapping run's context on to the strategies that run after this one. */
	protected void populateResponseData(StrategyContext context, Object returnObj) {
		// A null result leaves any MappingContext already in the context in place.
		if (returnObj != null) {
			context.putObject(MappingContext.class, returnObj);
		}
	}

	/** Mapping rules bind through expressions: there are no other binding types. */
	protected void insertCustomBindingTypes(Object part, Object value, StrategyContext context, Object bindingType,
			Exchange exchange) {
		LOG.debug("No binding type " + bindingType + " in a mapping binding strategy.");
	}

	protected Object extractCustomBindingType(Object partName, Object bindingType, Exchange camelExchange,
			StrategyContext context) {
		LOG.debug("No binding type " + bindingType + " in a mapping binding strategy.");
		return null;
	}
}
