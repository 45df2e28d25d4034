/*
 * Deprecated ProcessorStrategy that maps values to and from a Camel exchange whose out body is a
 * map of ParameterMaps. doExecute first registers itself in the strategy context. It then takes
 * the exchange from the target holder in IN mode or from the source holder in OUT mode and passes
 * it to doExecuteIn or doExecuteOut. insertValue and extractValue both work on the
 * "INTERFACE_PARAM" entry of the out body: insertValue updates or adds a named parameter and
 * extractValue reads its value back. A data structure that is not an exchange is logged and
 * skipped.
 */
package com.galletro.adapters.rest.binding.strategy.base;

import com.galletro.adapters.rest.RestBindingType;
import com.galletro.adapters.rest.RestParameter;
import com.galletro.adapters.v2.binding.strategy.impl.NestedBindingStrategy;
import com.galletro.caf.exception.CafException;
import com.galletro.caf.service.mapping.Parameter;
import com.galletro.caf.service.mapping.ParameterMap;
import com.galletro.caf.v2.binding.strategy.cafProcessor.BindingConvertor;
import com.galletro.caf.v2.binding.strategy.cafProcessor.ProcessorStrategy;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyContext;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyMode;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public abstract class AbstractRestCamelStrategy extends NestedBindingStrategy
		implements ProcessorStrategy {

	/****************************************************************
	 * R E S T F I E L D S
	 ****************************************************************/
	private static final Log LOG = LogFactory
			.getLog(AbstractRestCamelStrategy.class);

	/**
	 * Volatile, so a convertor set on one thread is visible to the others; this class only stores
	 * and returns it.
	 */
	private volatile BindingConvertor bindingConvertor;

	/****************************************************************
	 * R E S T O V E R R I D E S
	 ****************************************************************/
	@Override
	public Object doExecute(StrategyContext context) throws CafException {
		/**
		 * We add ourselves as a strategy so that nested types can distinguish
		 * mapping is for a CAF to Camel Strategy.
		 */
		context.putObject(ProcessorStrategy.class, this);
		/**
		 * In IN mode the Camel exchange is the target, in OUT mode it is the
		 * source.
		 */
		if (context.getStrategyMode() == StrategyMode.IN) {
			Exchange exchange = getCamelExchange(context
					.getTargetDataInfoHolder());
			// When the holder is not an exchange, the context is returned unchanged and the
			// subclass hook never runs.
			if (exchange == null) {
				return context;
			}
			return doExecuteIn(context, exchange);
		} else if (context.getStrategyMode() == StrategyMode.OUT) {
			Exchange exchange = getCamelExchange(context
					.getSourceDataInfoHolder());
			if (exchange == null) {
				return context;
			}
			return doExecuteOut(context, exchange);
		}
		// any other mode: nothing to do
		return context;
	}

	@Override
	public void insertValue(Object targetDS, Object bindingInfo, Object part,
			Object value, StrategyContext context)

	{
		// A part that is not a String makes this cast throw ClassCastException.
		String partName = (String) part;
		Map<String, ParameterMap> paramMaps = null;

		Exchange exchange = getCamelExchange(targetDS);
		if (exchange == null) {
			return;
		}

		// Always uses the out message; on an exchange with no map body, extractBody installs an
		// empty map, no "INTERFACE_PARAM" entry exists, and the value is dropped.
		paramMaps = extractBody(exchange, StrategyMode.OUT);

		if (paramMaps != null) {
			ParameterMap paramMap = paramMaps.get("INTERFACE_PARAM");
			if (paramMap != null) {// if exist then continue else ignore this
									// execution
				Parameter param = paramMap.getParameter(partName);
				// An existing parameter keeps its name and binding type and only its value
				// changes; a newly added one gets no REST binding type.
				if (param != null) {
					param.setParameterValue(value);
				} else {
					addParameter(paramMap, partName, value, null);
				}
			}
		}

	}

	@Override
	public Object extractValue(Object sourceDS, Object binding, Object partName,
			StrategyContext context) throws CafException {

		Map<String, ParameterMap> paramMaps = null;

		Exchange exchange = getCamelExchange(sourceDS);
		if (exchange == null) {
			return null;
		}

		// Even though this is a read, extractBody can replace a missing or non-map out body with
		// an empty map.
		paramMaps = extractBody(exchange, StrategyMode.OUT);

		if (paramMaps != null) {
			ParameterMap paramMap = paramMaps.get("INTERFACE_PARAM");
			if (paramMap != null) {// if exist then continue else ignore this
									// execution
				Parameter param = paramMap.getParameter((String) partName);
				// A missing parameter and a parameter holding null both lead to null.
				if (param != null) {
					return param.getParameterValue();

				}
			}
		}

		// For all other error conditions return null
		return null;
	}

	public void setBindingConvertor(BindingConvertor convertor) {
		this.bindingConvertor = convertor;
	}

	public BindingConvertor getBindingConvertor() {
		return this.bindingConvertor;
	}

	/****************************************************************
	 * R E S T P R O T E C T E D M E T H O D S
	 ****************************************************************/

	protected abstract Object doExecuteOut(StrategyContext context,
			Exchange exchange) throws CafException;

	protected abstract Object doExecuteIn(StrategyContext context,
			Exchange exchange) throws CafException;

	protected void addParameter(ParameterMap paramMap, String idlParamName,
			Object value, RestBindingType restBindingType) {
		// The parameter comes from newParameterInstance, so a subclass that overrides that factory
		// changes the type added here.
		Parameter param = newParameterInstance();
		param.setParameterName(idlParamName);
		param.setParameterValue(value);
		setRestBindingType(restBindingType, param);
		// The position value is intentionally left unset.
		paramMap.addParameter(param);
	}

	protected void setRestBindingType(RestBindingType restBindingType,
			Parameter param) {
		if (restBindingType != null) {
			if (param instanceof RestParameter) {
				((RestParameter) param).setRestBindingType(restBindingType);
			} else {
				param.setType(new QName(restBindingType.name()));
			}
		}
	}

	/**
	 * A RestParameter reports its own type; otherwise the QName local part is matched to a
	 * constant by name, and a null type or an unknown name gives null.
	 */
	protected RestBindingType getRestBindingType(Parameter param) {
		if (param instanceof RestParameter) {
			return ((RestParameter) param).getRestBindingType();
		}
		QName type = param.getType();
		if (type != null) {
			RestBindingType rType = null;
			try {
				rType = RestBindingType.valueOf(type.getLocalPart());
			} catch (IllegalArgumentException ie) {
				// no restType value
			}
			return rType;
		}
		return null;
	}

	protected Parameter newParameterInstance() {
		return new RestParameter();
	}

	protected Map<String, ParameterMap> extractBody(Exchange exchange,
			StrategyMode stratMode) {
		Map<String, ParameterMap> paramMaps = null;
		Message camelMessage = null;
		// OUT mode reads the out message; any other mode reads the in message.
		if (stratMode == StrategyMode.OUT) {
			camelMessage = exchange.getOut();
		} else {
			camelMessage = exchange.getIn();
		}
		Object body = camelMessage.getBody();
		if (body instanceof Map<?, ?>) {
			paramMaps = (Map<String, ParameterMap>) body;
		} else {
			if (body != null && LOG.isWarnEnabled()) {
				LOG.warn("The body in Camel Exchange was not Map and was not null, overidding with a new Map<String, ParameterMap> instance.");
			}
			paramMaps = new HashMap<String, ParameterMap>();
			camelMessage.setBody(paramMaps);

		}
		return paramMaps;
	}

	protected Exchange getCamelExchange(Object rootDS) {
		// A null input also fails instanceof, so it is logged and null is returned, which callers
		// treat as a reason to skip.
		if (!(rootDS instanceof Exchange)) {
			if (LOG.isWarnEnabled()) {
				String warnMsg = "The  data structure provided is not of Camel Exchange type, "
						+ this.getClass().getName()
						+ " does not apply to it, so no action is being taken.";
				LOG.warn(warnMsg);
			}

			return null;
		}
		return ((Exchange) rootDS);
	}
}
