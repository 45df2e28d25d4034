/*
 * Binds REST request and response data between a Camel exchange and strategy parameters for an
 * exposed REST service, choosing the work by the strategy context's IN or OUT mode. Request and
 * response messages are shared through the exchange properties PRG_RS_REQUEST_MESSAGE and
 * PRG_RS_RESPONSE_MESSAGE. The response message is created on first use, so successive header,
 * cookie, code and body bindings all land on one object. Custom parameters travel in the body's
 * CUSTOM_PARAM parameter map: they are written on the way in and read on the way out. The IDL
 * description is cached on the exchange after its first successful lookup.
 */
package com.galletro.adapters.rest.binding.strategy;

import com.galletro.adapters.rest.RestBindingType;
import com.galletro.adapters.rest.binding.strategy.base.AbstractCamelRestProcessorStrategy;
import com.galletro.adapters.rest.binding.strategy.base.AdaptersRestBindingType;
import com.galletro.adapters.rest.message.RestRequestMessage;
import com.galletro.adapters.rest.message.RestResponseMessage;
import com.galletro.adapters.rest.message.impl.RequestUtil;
import com.galletro.adapters.rest.message.impl.ResponseUtil;
import com.galletro.adapters.rest.message.impl.RestRequestMessageImpl;
import com.galletro.adapters.rest.message.impl.RestResponseMessageImpl;
import com.galletro.caf.context.InitContext;
import com.galletro.caf.idl.idl10.Description;
import com.galletro.caf.service.mapping.ParameterMap;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyContext;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyMode;

import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CamelRestExposeProcessorStrategy extends AbstractCamelRestProcessorStrategy {

	private static final Log LOG = LogFactory.getLog(CamelRestExposeProcessorStrategy.class);

	
	/**
	 * Writes one binding part into the exchange. In IN mode only a named CUSTOM_PARAM part is
	 * stored, in the body's CUSTOM_PARAM map. In OUT mode header and cookie parts need a name,
	 * while response code and full body ignore it. Every other combination is silently ignored.
	 */
	@Override
	protected void insertSpecificTypes(Object part, Object value,
			StrategyContext context, AdaptersRestBindingType bindingType, Exchange exchange) {
	
        // A null part stays null rather than becoming the text "null", and the name checks below
        // rely on that.
        String partNameString = (part == null) ? null : part.toString();
        
        StrategyMode strategyMode = context.getStrategyMode();
        
        if (strategyMode == StrategyMode.IN) {
        	if (bindingType == AdaptersRestBindingType.CUSTOM_PARAM && partNameString != null) {
                Map<String, ParameterMap> mapOfParamMap = extractBody(exchange,strategyMode);
                setParameter(mapOfParamMap, "CUSTOM_PARAM", partNameString, value );    
            }    
        } else if (strategyMode == StrategyMode.OUT) {
	    	if (bindingType == AdaptersRestBindingType.HEADER && partNameString != null) {
	    		bindResponseTransportHeader(partNameString, value, exchange, context);
	    	} else if (bindingType == AdaptersRestBindingType.COOKIE && partNameString != null) {
	    		bindResponseCookie(partNameString, value, exchange, context);
	    	} else if (bindingType == AdaptersRestBindingType.RESPONSE_CODE) {
	    		bindResponseCode(value, exchange, context);
	    	} else if (bindingType == AdaptersRestBindingType.RESPONSE_BODY) {
	    		bindCompleteResponseBody(value, exchange, context);
	    	}
	    }
	}

	/**
	 * Reads one binding part and returns null when no case applies. In IN mode the adapter binding
	 * type is converted to a RestBindingType and looked up in the request message; a type with no
	 * REST counterpart gives null. In OUT mode only CUSTOM_PARAM is read, from the body's
	 * CUSTOM_PARAM map.
	 */
	@Override
	protected Object extractSpecificType(Object partName, AdaptersRestBindingType type,
			Exchange camelExchange, StrategyContext context) {
		Object result = null;

        String partNameString = (partName ==null) ? null : partName.toString();

        StrategyMode strategyMode = context.getStrategyMode();
        
        if (strategyMode == StrategyMode.IN) {
        	
            RestBindingType bt = type.toRestBindingType();
            
            if (bt != null) {
                // The request message is expected under the PRG_RS_REQUEST_MESSAGE property; if it
                // is absent the result stays null.
                RestRequestMessage reqMsg = getRequestMessage(camelExchange);
                if (reqMsg != null) {
                    result = RequestUtil.getValue(bt, reqMsg, partNameString); 
                }    
            }    
        } else if (strategyMode == StrategyMode.OUT) {
        	if (type == AdaptersRestBindingType.CUSTOM_PARAM) {                
              
                Map<String, ParameterMap> mapOfParamMap = extractBody(camelExchange,strategyMode);
                
                ParameterMap paramMap = getParameterMap(mapOfParamMap, "CUSTOM_PARAM" );
                if (paramMap == null) {
                	if (LOG.isDebugEnabled()) {
                		LOG.debug("CUSTOM_PARAM ParameterMap is not available on Exchange.");
                	}
                } else {
                	result = paramMap.getParameter(partNameString);
                }
            }
        }
		return result;
	}

	/**
	 * Each bind method fetches or creates the shared response message and lets ResponseUtil apply
	 * the value by the given REST binding type; code and body pass a null name because they have
	 * none.
	 */
	public void bindResponseCookie(String cookieName, Object value, Exchange exchange, StrategyContext context) {    
        RestResponseMessage resMsg = getResponseMessage(exchange);
        ResponseUtil.populateResponse(exchange, resMsg, cookieName, value, RestBindingType.COOKIE);
    }

    public void bindResponseCode(Object value, Exchange exchange, StrategyContext context) {
        RestResponseMessage resMsg = getResponseMessage(exchange);
        ResponseUtil.populateResponse(exchange, resMsg, null, value, RestBindingType.RESPONSE_CODE);
    }

    public void bindCompleteResponseBody(Object value, Exchange exchange, StrategyContext context) {
        RestResponseMessage resMsg = getResponseMessage(exchange);
        ResponseUtil.populateResponse(exchange, resMsg, null, value, RestBindingType.RESPONSE_BODY);
    }

    public void bindResponseTransportHeader(String name, Object headerValue, Exchange exchange, StrategyContext context) {    
        RestResponseMessage resMsg = getResponseMessage(exchange);
        String headerName = name.toString();
        ResponseUtil.populateResponse(exchange, resMsg, headerName, headerValue, RestBindingType.HEADER);
    }

	/**
	 * Retrieves IDL and stores it as a property on the exchange, so that the 
	 * already retrieved idl can be reused.
	 * 
	 * @param context strategy execution context
	 * @param exchange Camel exchange handling the RS Request
	 * @param cafMsg RS request message representing RS Request
	 * @return 
	 *         the IDL cached on the exchange, or the one obtained from the request message, 
	 *         or <code>null</code>.
	 */
	protected Description getIDL(StrategyContext context, Exchange exchange, RestRequestMessage cafMsg) {

	    // The description is cached under the Description class name, so later calls on the same
	    // exchange skip the lookup.
	    Object descObj = exchange.getProperty(Description.class.getName());
	    Description desc = null;
	    if (descObj != null) {
	        desc = (Description) descObj;
	    } else {
	        // Get the IDL
	        if (cafMsg != null) {
	            InitContext initCtx = (InitContext) context.getObject(InitContext.class);
	            if (initCtx != null) {
	                // Only the concrete RestRequestMessageImpl can take the init context, and one
	                // it already holds is not overwritten.
	                if (cafMsg instanceof RestRequestMessageImpl) {
	                    RestRequestMessageImpl prgRsRequestMessageImpl = (RestRequestMessageImpl) cafMsg;
	                    if (prgRsRequestMessageImpl.getInitContext() == null) {
	                        prgRsRequestMessageImpl.setInitContext(initCtx);
	                    }
	                }
	            }
	            desc = cafMsg.getIDL();
	        }
	        // A null result is not cached, so a later call tries the lookup again.
	        if (desc != null) {
	            exchange.setProperty(Description.class.getName(), desc);
	        }
	    }

	    return desc;
	}

	private RestRequestMessage getRequestMessage(Exchange exchange) {
		return (RestRequestMessage) exchange.getProperty("PRG_RS_REQUEST_MESSAGE");
	}
	
	/**
	 * Created lazily and stored back on the exchange so that later bind calls and later strategies
	 * add to the same response message.
	 */
	private RestResponseMessage getResponseMessage(Exchange exchange) {
		RestResponseMessage resMsg = (RestResponseMessage) exchange.getProperty("PRG_RS_RESPONSE_MESSAGE");
		if (resMsg == null) {
            resMsg = new RestResponseMessageImpl();
            exchange.setProperty("PRG_RS_RESPONSE_MESSAGE", resMsg);
        }    
        return resMsg;
	}
	
}
