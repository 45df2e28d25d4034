/*
 * Binding convertor that first tries its parent's Camel conversion and only when that returns null
 * maps the binding's string form to an AdaptersRestBindingType by constant name.
 */
package com.galletro.adapters.rest.binding.strategy.base;

import com.galletro.adapters.v2.binding.strategy.impl.CamelBindingConvertor;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestToCamelBindingConvertor extends CamelBindingConvertor {

	private Log LOG = LogFactory.getLog(RestToCamelBindingConvertor.class);

	@Override
	public Object convertBinding(Object originalBinding, StrategyContext context) {

		Object superBinding = super.convertBinding(originalBinding, context);
		if (superBinding != null) {
			return superBinding;
		}

		/**
		 * If super binding was not of type Camel then try REST
		 */
		try {
			// A binding whose toString is "HEADER" gives HEADER; a null binding throws
			// NullPointerException here, which is caught, and like an unknown name it ends in
			// null.
			return AdaptersRestBindingType.valueOf(originalBinding.toString());
		} catch (Exception e) {
			// Log and return binding null to further imply no action
			if (LOG.isDebugEnabled()) {
				String bindingName = originalBinding == null ? null
						: originalBinding.toString();
				LOG.debug(
						"Exception thrown while trying to convert binding of type "
								+ bindingName
								+ ". Expected instead type of "
								+ AdaptersRestBindingType.class, e);
			}
		}
		return null;
	}

}
