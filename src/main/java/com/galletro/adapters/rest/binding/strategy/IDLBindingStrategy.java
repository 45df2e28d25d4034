/*
 * Applies the REST binding section of the service IDL to the parameters carried in a Camel
 * exchange. Inbound, it renames and fills the INTERFACE_PARAM map so each parameter named by the
 * IDL's input bindings sits under its IDL name, with values taken from the REST request. Outbound,
 * it walks the INTERFACE_PARAM map and pushes each parameter into the shared response message,
 * using the output or fault bindings and falling back to the parameter's own metadata. Both
 * directions first locate the REST protocol extension of the matching IDL binding operation; the
 * matched operation element is cached in the strategy context, and the IDL itself is cached on the
 * exchange by the parent class.
 */
package com.galletro.adapters.rest.binding.strategy;

import com.galletro.adapters.rest.RestBindingInfo;
import com.galletro.adapters.rest.RestBindingType;
import com.galletro.adapters.rest.message.RestRequestMessage;
import com.galletro.adapters.rest.message.RestResponseMessage;
import com.galletro.adapters.rest.message.impl.ResponseUtil;
import com.galletro.adapters.rest.message.impl.RestResponseMessageImpl;
import com.galletro.caf.exception.CafException;
import com.galletro.caf.idl.idl10.Binding;
import com.galletro.caf.idl.idl10.BindingOperation;
import com.galletro.caf.idl.idl10.Description;
import com.galletro.caf.idl.idl10.extensions.ExtensionElement;
import com.galletro.caf.idl.idl10.xml.BindingOperationElement;
import com.galletro.caf.idl.xml.StringAttr;
import com.galletro.caf.rest.idl.binding.RestProtocolBindingOperation;
import com.galletro.caf.service.mapping.DefaultParameterMap;
import com.galletro.caf.service.mapping.Parameter;
import com.galletro.caf.service.mapping.ParameterMap;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyContext;
import com.galletro.caf.v2.binding.strategy.cafProcessor.StrategyMode;

import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.camel.Exchange;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IDLBindingStrategy extends CamelRestExposeProcessorStrategy {
	private static final String PROTOCOL = "protocol";
    private static final String REST_OPERATION = "operation";
    private static final String NS_REST = "http://www.galletro.com/adapters/rest";
    /**
     * Qualified type of the REST protocol extension element looked for on a binding operation.
     */
    private static final QName REST_EXT_ELEM_TYPE = new QName(NS_REST,PROTOCOL);
    /**
     * Qualified name of the extension attribute that may name the REST operation a binding
     * operation stands for.
     */
    private static final QName REST_EXT_OPERATION_NAME = new QName(NS_REST,REST_OPERATION);
    /**
     * Key under which the matched binding operation element is cached in the strategy context.
     */
    private static final String IDL_BINDING_OPERATION ="IDL_Binding_Operation";
	private static final Log LOG = LogFactory.getLog(IDLBindingStrategy.class);

	/**
	 * Example: an input binding for IDL name "id" with REST name "itemId" removes "itemId" from
	 * the map. That parameter is kept if its REST binding type matches; otherwise a new one is
	 * built from the request's resource model. Either way it is re-added as "id". Without a REST
	 * binding operation the body is left unchanged.
	 */
	@Override
	protected Object doExecuteIn(StrategyContext context, Exchange exchange)
			throws CafException {
		RestRequestMessage cafMsg = (RestRequestMessage) exchange.getProperty("PRG_RS_REQUEST_MESSAGE");
		RestProtocolBindingOperation restBindingOp = getRestIDLBindingExtension(context, cafMsg, exchange);
		if (restBindingOp != null) {
			//retrieve Map of Input Bindings of IDL's
			Map<String,RestBindingInfo> idlBindingInfo = restBindingOp.getInputBindingInfo();
			//retrieve the Map of input Param Maps
			Map<String, ParameterMap> mapOfParamMap = extractBody(exchange,StrategyMode.IN);
			//Retrieve the interface param map
			ParameterMap paramMap = mapOfParamMap.get("INTERFACE_PARAM");
			// The map is created when missing, so the loop always has a target and the result is
			// visible through the body.
			if (paramMap == null) {
				paramMap = new DefaultParameterMap();
				// Add this map to the map of param maps
				mapOfParamMap.put("INTERFACE_PARAM", paramMap);
			}
			//apply IDL Binding: For each Parameter convert an REST input
			for(Map.Entry<String,RestBindingInfo> entry:idlBindingInfo.entrySet()) {
				String idlParamName = entry.getKey();
				RestBindingInfo bInfo = entry.getValue();
				if (bInfo != null) {
					RestBindingType restBindingType = bInfo.getRestBindingType();
					Parameter param;
					String restParamName = bInfo.getRestParamName();
					// With no REST name in the binding, the IDL name is used both for the lookup
					// and for the result.
					if (restParamName ==null) {//bindingElement Name is optional
						restParamName = idlParamName;
					}
					
					param = paramMap.removeParameter(restParamName);
					// A parameter already in the map keeps its value only when its REST binding
					// type matches the IDL; otherwise the value is read afresh from the request.
					if (param == null || (param != null && restBindingType != getRestBindingType(param))) {
						param = newParameterInstance();
						//set the type of the parameter according to the binding type specified in the IDL
						setRestBindingType(restBindingType,param);
						//set the value of the parameter
						Object value = cafMsg.getResourceModelParamValue(restBindingType, restParamName);
						param.setParameterValue(value);
					}					
					// Because the REST-named entry was removed first, adding under the IDL name
					// replaces it instead of duplicating it.
					param.setParameterName(idlParamName);
					paramMap.addParameter(param);
				}
			}//for each parameter
		}
		
		return context;
	}

	/**
	 * Binding type and REST name come from the IDL's output bindings, then its fault bindings, and
	 * finally from the parameter's own metadata. Parameters whose type still cannot be resolved
	 * are logged at debug level and skipped, and the context is returned either way.
	 */
	@Override
	protected Object doExecuteOut(StrategyContext context, Exchange exchange)
			throws CafException {
		
	    RestResponseMessage resMsg = (RestResponseMessage) exchange.getProperty("PRG_RS_RESPONSE_MESSAGE");
    
        // Created on demand and stored, so later strategies see the same response message.
        if (resMsg == null) {
        	resMsg = new RestResponseMessageImpl();
            exchange.setProperty("PRG_RS_RESPONSE_MESSAGE", resMsg);
    	}
        


        //retrieve the Map of output Param Maps
        Map mapOfParamMaps = extractBody(exchange,StrategyMode.OUT);
        //retrieve param map
        Object intParamsObj = mapOfParamMaps.get("INTERFACE_PARAM");
        ParameterMap interfaceParams = null;
        // Any value under INTERFACE_PARAM that is not a ParameterMap is treated as if no map were
        // present.
        if (intParamsObj instanceof ParameterMap) {
                interfaceParams = (ParameterMap) intParamsObj;
        }
        if (interfaceParams != null) {
            Map<String, RestBindingInfo> idlBindingInfo = null;
            Map<String, RestBindingInfo> faultBindingInfo = null;

            // Get Rest IDL Extension
            RestRequestMessage cafMsg = (RestRequestMessage)exchange.getProperty("PRG_RS_REQUEST_MESSAGE");
            RestProtocolBindingOperation restBindingOp = getRestIDLBindingExtension(context, cafMsg, exchange);

            if (restBindingOp != null) {
                idlBindingInfo = restBindingOp.getOutputBindingInfo();
                faultBindingInfo = restBindingOp.getFaultBindingInfo();
            }

            //apply IDL Binding: For each Parameter populate the REST output
            for (String idlParamName : interfaceParams.getParameterNames()) {
                Parameter param = interfaceParams.getParameter(idlParamName);
                if (param != null) {
                        // Get BindingType & rest param name from idl
                       RestBindingType bindingType = null;
                       String restParamName = null;
                       RestBindingInfo bInfo = null;

                       // Get rest binding info from idl
                       if (idlBindingInfo != null) {
                          bInfo = idlBindingInfo.get(idlParamName);
                          if (bInfo == null) {
                              // Fault bindings are consulted only when an output binding map
                              // exists and has no entry for this name.
                              if (faultBindingInfo != null) {
                                  bInfo = faultBindingInfo.get(idlParamName);
                              }
                          }
                       }
                       if (bInfo != null) {
                          bindingType = bInfo.getRestBindingType();
                          restParamName = bInfo.getRestParamName();
                       }

                       // If no binding data available from the idl, check the
                       // parameter's metadata
                       if (bindingType == null) {
                          // Here restParamName keeps whatever the IDL supplied, which is null when
                          // no binding info was found.
                          bindingType = ResponseUtil.getBindingType(param);
                       }

                        // The whole Parameter object is passed to ResponseUtil, not just its
                        // value.
                        if (bindingType != null) {
                       // If the Binding Type is resolved for a parameter,
                       // process this parameter

                            ResponseUtil.populateResponse(exchange, resMsg, restParamName, param, bindingType);
                            
                        } else {
                        	if (LOG.isDebugEnabled()) {
                                    LOG.debug(idlParamName +
                                        " parameter was not processed by IDLBindingStrategy, as it could not resolve the parameter's Rest Binding Type.");
                            }
                        }
                }
            } //for each parameter
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("IDL binding strategy is not applied as no INTERFACE_PARAM map could be extracted from the exchange body.");
            }
        }

        return context;
    }

	/**
	 * Finds the REST protocol extension for the current operation. A binding operation element
	 * cached in the context is used directly. Otherwise the request's operation name is matched
	 * against the chosen binding's operations, and the first match is cached for later calls with
	 * the same context. Returns null, after logging, when there is no operation name, IDL,
	 * binding, matching operation or registered extension.
	 */
	private RestProtocolBindingOperation getRestIDLBindingExtension(StrategyContext context, RestRequestMessage cafMsg, Exchange exchange) throws CafException{
		BindingOperationElement bindingOpEl = (BindingOperationElement) context.getObject(IDL_BINDING_OPERATION);
		String operationName=null;
		if (cafMsg !=null) {
			operationName = cafMsg.getOperationName();
		}
		if(bindingOpEl == null) {
        	if (operationName != null) {
		        Description idl = getIDL(context, exchange, cafMsg);

           if (idl!=null) {

            // Binding names from the request are resolved in the IDL's target namespace.
            String tgtNs = idl.toElement().getTargetNamespace().toString();
            //get binding
            Binding binding = getBinding(idl,tgtNs, cafMsg);
            	if (binding != null) {
                //get all rest binding Operations
                BindingOperation[] bindingOps = binding.getBindingOperations();
                //get binding operation where REST_EXT_OPERATION_NAME attribute matches to this RequestMessage's operation name
                for (BindingOperation oper : bindingOps) {
                    BindingOperationElement operElement = oper.toElement();
                    QName ref = operElement.getRef();
                    StringAttr restOpFromBinding = (StringAttr)operElement.getExtensionAttribute(REST_EXT_OPERATION_NAME);
                    // An operation matches when its REST operation attribute equals the operation
                    // name, or when the local part of its referenced operation does; the first
                    // match wins.
                    if ((restOpFromBinding != null && operationName.equals(restOpFromBinding.getString())) || (ref.getLocalPart().equals(operationName))) {
                        bindingOpEl = operElement;
                        context.putObject(IDL_BINDING_OPERATION, bindingOpEl);
                        break;
                    }
                }
                }
           }
          }
        else {
           LOG.error("Operation Name not found in the CAFMessage.");
        }
	}

		if (bindingOpEl !=null){
		// Only the first extension element of the REST protocol type is used.
		ExtensionElement[] extEl= bindingOpEl.getExtensionElementsOfType(REST_EXT_ELEM_TYPE);
		if(extEl.length>0){
			if (extEl.length >1) {
				LOG.warn("More than once Rest IDL Extension found for one operation, defaulting to first one.");
			}
			// Any other element class means the REST extension type was not registered, so nothing
			// is returned.
			if (extEl[0] instanceof RestProtocolBindingOperation) {
				return (RestProtocolBindingOperation)extEl[0];
			} else {
				LOG.error("The Rest IDL extension are not registered during 1P-Adapters initialization.");
				return null;
			}
		}
		else LOG.warn("The Rest IDL extension not defined for this operation.");
		}
		else LOG.debug("The binding section not defined for operation :: "+operationName);
		return null;
	}

    /**
     * Uses the request's first IDL binding name, qualified by the target namespace, when the
     * request gives one, and otherwise the first binding in the IDL. Returns null when the named
     * binding is absent, the IDL has no bindings, or the IDL is null.
     */
    protected Binding getBinding(Description idl, String tgtNs, RestRequestMessage cafMsg) {
        Binding binding = null;

           String bindingName = null;
           if (cafMsg != null) {
              bindingName = cafMsg.getFirstIDLBindingName();
           }         
            if (idl != null) {
           if (bindingName != null) {
              binding = idl.getBinding(new QName(tgtNs,bindingName));
              if (binding ==null && LOG.isDebugEnabled()){
                  LOG.debug("The bindingName " + bindingName + " provided in the idl attribute of operation is not available on the IDL ::" + idl.toElement().getDocumentBaseURI());
              }
           } else {
              if (LOG.isDebugEnabled()){
                  LOG.debug("There is no bindingName provided in the idl attribute of operation is not available on the IDL ::" + idl.toElement().getDocumentBaseURI() + ". Thus, using the first binding.");
               }
              Binding[] bindings = idl.getBindings();
              //No binding name given, so use the first available binding
              if (bindings.length > 0) {
                 binding = bindings[0];
              }
               }
            }
        return binding;
    }

}
