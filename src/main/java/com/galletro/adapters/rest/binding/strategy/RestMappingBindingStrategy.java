/*
 * Runs the mapping model of a configured MappingBean over a REST exchange, in both the inbound and
 * the outbound direction. A thread-bound JSON resolver context is in place while each mapping
 * runs. On the way out the mapping is asked to create JSON, and the node left under
 * json_write_node becomes the text of the response message body. Both directions install the JSON
 * context first and clear it in a finally block, and both wrap MappingException in CafException.
 */
package com.galletro.adapters.rest.binding.strategy;

import com.galletro.adapters.rest.message.RestResponseMessage;
import com.galletro.adapters.rest.message.impl.RestResponseMessageImpl;
import com.galletro.adapters.services.json.JSONResolverContext;
import com.galletro.adapters.v2.binding.strategy.impl.DefaultMappingBindingStrategy;
import com.galletro.caf.binding.strategy.MappingBean;
import com.galletro.caf.exception.CafException;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyContext;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyMode;
import com.galletro.el.mapping.MappingException;
import com.galletro.el.mapping.context.ThreadLocalContexts;
import com.galletro.mapping.service.Mapper;
import com.galletro.mapping.service.MappingFramework;
import com.galletro.mapping.service.MappingModel;

import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestMappingBindingStrategy extends DefaultMappingBindingStrategy {

    private Log LOG = LogFactory.getLog(RestMappingBindingStrategy.class);
    /**
     * Source of the mapping model and framework; while it is unset both private getters below
     * return null.
     */
    private MappingBean mappingBean;

    public void setMappingBean(MappingBean mappingBean) {
        this.mappingBean = mappingBean;
    }

    public MappingBean getMappingBean() {
        return mappingBean;
    }

    /**
     * The JSON context is fetched before mapping so it exists on this thread while the mapping
     * writes into it; it is read back afterwards to fill the response body.
     */
    protected Object doExecuteOut(StrategyContext context, Exchange exchange) throws CafException {
        Object returnObj = null;
        try {

            JSONResolverContext jsonCtxt = getJSONResolverContext();
            RestResponseMessage resMsg = (RestResponseMessage) exchange.getProperty("PRG_RS_RESPONSE_MESSAGE");
            if (resMsg == null) {
                resMsg = new RestResponseMessageImpl();
                exchange.setProperty("PRG_RS_RESPONSE_MESSAGE", resMsg);
            }

            //populate Mapping Metadata
            Map<Object, Object> mappingMetaData = populateMappingMetaData(context, exchange, "PRG_RS_RESPONSE_MESSAGE");

            // Asks the mapping to build JSON output, which is what leaves a node in the JSON
            // context for setJsonResponse.
            mappingMetaData.put("CREATE_JSON", Boolean.TRUE);

            //process the Camel exchange's metadata and add to mappingMetaData
            processCamelExchange(mappingMetaData, exchange, StrategyMode.OUT);

            returnObj = executeModel(getMappingModel(), getMappingFramework(), exchange, mappingMetaData, Mapper.MAPPING_TYPE.OUTPUT);
            //populate response
            setJsonResponse(resMsg, jsonCtxt);
            //populate specific data.
            populateResponseData(context, returnObj);


        } catch (MappingException e) {

            throw new CafException("Exception executing Mapping Rules in BindingStrategy.", e);
        } finally {
            // Cleared even when mapping fails, so JSON state from this exchange is not left on the
            // thread for the next exchange it handles.
            clearJSONResolverContext();
        }


        return returnObj;
    }

    private void setJsonResponse(RestResponseMessage resMsg, JSONResolverContext jsonCtxt) {
        if (resMsg != null && jsonCtxt != null) {
            // The written node's toString is used as the body text; with no node the body is left
            // as it was.
            Object jsonObj = jsonCtxt.getObject("json_write_node");
            if (jsonObj != null) {
                resMsg.setResponseBody(jsonObj.toString());
            }
        }
    }

    protected Object doExecuteIn(StrategyContext context, Exchange exchange) throws CafException {
        Object returnObj = null;
        try {

            // Called for its side effect: it installs a JSON context on this thread before the
            // input mapping runs.
            getJSONResolverContext();
            //populate Mapping Metadata
            Map<Object, Object> mappingMetaData = populateMappingMetaData(context, exchange, "PRG_RS_REQUEST_MESSAGE");

            //process the Camel exchange's metadata and add to mappingMetaData
            processCamelExchange(mappingMetaData, exchange, StrategyMode.IN);

            returnObj = executeModel(getMappingModel(), getMappingFramework(), exchange, mappingMetaData, Mapper.MAPPING_TYPE.INPUT);
            //populate specific data.
            populateResponseData(context, returnObj);

        } catch (MappingException e) {
            throw new CafException("Exception executing Mapping Rules in BindingStrategy.", e);
        } finally {
            clearJSONResolverContext();
        }
        return returnObj;
    }


    /**
     * Returns this thread's JSON resolver context, creating and registering one when none exists,
     * so repeated calls within one exchange share it.
     */
    protected JSONResolverContext getJSONResolverContext() {

        JSONResolverContext jsonResolverContext = (JSONResolverContext) ThreadLocalContexts.getThreadLocalContext(JSONResolverContext.class);
        if (jsonResolverContext == null) {
            jsonResolverContext = new JSONResolverContext();
            ThreadLocalContexts.setThreadLocalContext(JSONResolverContext.class, jsonResolverContext);
        }
        return jsonResolverContext;
    }


    protected void clearJSONResolverContext() {
        ThreadLocalContexts.clearThreadLocalContext(JSONResolverContext.class);
    }


    private MappingModel getMappingModel() {

        if (mappingBean != null) {
            return mappingBean.getMappingModel();

        } else {
            return null;
        }


    }

    private MappingFramework getMappingFramework() {
        if (mappingBean != null) {
            return mappingBean.getMappingFramework();

        } else {
            return null;
        }

    }
}
