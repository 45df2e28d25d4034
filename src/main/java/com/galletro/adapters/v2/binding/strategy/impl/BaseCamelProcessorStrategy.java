/*
 * Lets binding strategies act on a Camel exchange. doExecute takes the exchange from the context
 * by mode and passes it to doExecuteIn or doExecuteOut, which return the context unchanged unless
 * a subclass overrides them. insertValue and extractValue convert the binding first. Camel binding
 * types are served from the exchange, with the out message in OUT mode and the in message
 * otherwise. Every other binding goes to the abstract custom-binding methods. A data holder that
 * is not an Exchange logs a warning, and nothing is done with it.
 */
package com.galletro.adapters.v2.binding.strategy.impl;

import com.galletro.adapters.v2.binding.strategy.impl.CamelBindingConvertor.CamelBindingType;
import com.galletro.caf.exception.CafException;
import com.galletro.caf.v2.binding.strategy.cafProcessor.BindingConvertor;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyContext;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyMode;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A processor strategy over a Camel exchange: the exchange is the target data holder in IN mode
 * and the source in OUT mode. Values of Camel bindings are read and written here, any other
 * binding goes to the subclass.
 */
public abstract class BaseCamelProcessorStrategy extends NestedBindingStrategy {
	private static final Log LOG = LogFactory.getLog(BaseCamelProcessorStrategy.class);

	/**
	 * The default convertor maps the CamelBindingType names; replacing it changes which bindings
	 * reach the switch below.
	 */
	private BindingConvertor bindingConvertor = new CamelBindingConvertor();

	public void setBindingConvertor(BindingConvertor convertor) {
		this.bindingConvertor = convertor;
	}

	/**
	 * A mode other than IN or OUT returns the context untouched.
	 */
	public Object doExecute(StrategyContext context) throws CafException {
		if (context.getStrategyMode() == StrategyMode.IN) {
			Exchange exchange = getCamelExchange(context.getTargetDataInfoHolder());
			// A holder that is not an exchange returns the context as is, after getCamelExchange
			// has logged the warning.
			return exchange == null ? context : doExecuteIn(context, exchange);
		} else if (context.getStrategyMode() == StrategyMode.OUT) {
			Exchange exchange = getCamelExchange(context.getSourceDataInfoHolder());
			return exchange == null ? context : doExecuteOut(context, exchange);
		}
		return context;
	}

	protected Object doExecuteIn(StrategyContext context, Exchange exchange) throws CafException {
		return context;
	}

	protected Object doExecuteOut(StrategyContext context, Exchange exchange) throws CafException {
		return context;
	}

	public void insertValue(Object targetDS, Object bindingInfo, Object part, Object value, StrategyContext context) {
		Exchange exchange = getCamelExchange(targetDS);
		if (exchange == null) {
			return;
		}
		// An unknown binding name converts to null, which is not a CamelBindingType and so goes to
		// the subclass.
		Object binding = bindingConvertor.convertBinding(bindingInfo, context);
		if (binding instanceof CamelBindingType) {
			Message message = getMessage(exchange, context);
			switch ((CamelBindingType) binding) {
			case EXCHANGE_HEADER:
				// String.valueOf turns a null part into the header name "null".
				message.setHeader(String.valueOf(part), value);
				break;
			case EXCHANGE_PROPERTY:
				exchange.setProperty(String.valueOf(part), value);
				break;
			// EXCHANGE_BODY writes the body, and part is not used for it.
			default:
				message.setBody(value);
			}
		} else {
			// The subclass receives the converted binding, which may be null.
			insertCustomBindingTypes(part, value, context, binding, exchange);
		}
	}

	public Object extractValue(Object sourceDS, Object bindingInfo, Object partName, StrategyContext context)
			throws CafException {
		Exchange exchange = getCamelExchange(sourceDS);
		if (exchange == null) {
			return null;
		}
		Object binding = bindingConvertor.convertBinding(bindingInfo, context);
		if (binding instanceof CamelBindingType) {
			Message message = getMessage(exchange, context);
			switch ((CamelBindingType) binding) {
			case EXCHANGE_HEADER:
				return message.getHeader(String.valueOf(partName));
			case EXCHANGE_PROPERTY:
				return exchange.getProperty(String.valueOf(partName));
			default:
				return message.getBody();
			}
		}
		// Non-Camel bindings, including null from the convertor, are read by the subclass.
		return extractCustomBindingType(partName, binding, exchange, context);
	}

	protected abstract void insertCustomBindingTypes(Object part, Object value, StrategyContext context,
			Object bindingType, Exchange exchange);

	protected abstract Object extractCustomBindingType(Object partName, Object bindingType, Exchange camelExchange,
			StrategyContext context);

	private Message getMessage(Exchange exchange, StrategyContext context) {
		// In OUT mode, exchange.getOut() creates an out message if there is none;
		// CamelStrategyProcessor copies the in message into it first.
		return context.getStrategyMode() == StrategyMode.OUT ? exchange.getOut() : exchange.getIn();
	}

	/**
	 * Returns null for any holder that is not an Exchange, null included, so that callers can skip
	 * their work.
	 */
	private Exchange getCamelExchange(Object dataHolder) {
		if (dataHolder instanceof Exchange) {
			return (Exchange) dataHolder;
		}
		if (LOG.isWarnEnabled()) {
			LOG.warn("The data holder is not a Camel Exchange, " + getClass().getName() + " takes no action.");
		}
		return null;
	}
}
