/*
 * Resolves the multi-step http.header.NAME expression. Each step's return value becomes the next
 * step's base. First (null, "http") yields "http", then ("http", "header") yields the marker
 * "http_header", and finally ("http_header", NAME) yields the header value. The header value comes
 * from the ResolverHelper if one is set, or else from the Exchange's out message. Writes to a
 * header go to the helper, or update a parameter in the ParameterMaps binding map or a plain
 * ParameterMap, and fail when neither is present.
 */
package com.galletro.caf.services.http;

import com.galletro.adapters.services.resolver.helper.ResolverHelper;
import com.galletro.caf.service.mapping.DefaultParameter;
import com.galletro.caf.service.mapping.Parameter;
import com.galletro.caf.service.mapping.ParameterMap;
import com.galletro.caf.service.mapping.ParameterMaps;
import com.galletro.caf.services.soap.SoapConstants;
import com.galletro.caf.util.MessageFormatter;
import com.galletro.el.expression.ExpressionException;
import com.galletro.el.mapping.MappingContext;
import com.galletro.el.util.MappingConstants;

import javax.el.ELContext;

import org.apache.camel.Exchange;

public class HttpELResolver extends BaseHttpELResolver {

    public HttpELResolver() {
        this((ResolverHelper) null);
    }

    public HttpELResolver(boolean readOnly, boolean isNullConsideredResolved,
            ResolverHelper resolverHelper) {
        super(readOnly, isNullConsideredResolved, resolverHelper);
    }

    public HttpELResolver(ResolverHelper resolverHelper) {
        this(false, true, resolverHelper);
    }

    @Override
    protected boolean isResolvable(ELContext context, Object base,
            Object property) {
    	/**
    	 * For the 'HTTP' expression base = null and property = 'http'
    	 */
        if (base == null) {
        	// Case-insensitive, unlike the other checks. getValue then returns lowercase "http",
        	// so "HTTP" and "Http" both feed the case-sensitive check of the next step.
        	if (property instanceof String && ((String) property).equalsIgnoreCase("http"))
            return true;
        }
        
        /**
    	 * For the 'HTTP.HEADER' expression base = 'http' and property = 'header'
    	 */
        if (base != null && base.equals("http") && property != null
                && property.equals("header")) {
            return true;
        }
        
        /**
    	 * For the 'HTTP.HEADER.XYZ' expression base = 'http_header' and property = 'xyz'
    	 */
        if(base != null && base.equals("http_header") && property instanceof String){
        	// Any String property is accepted under http_header, so every header name resolves
        	// here, including names absent from the message.
        	return true;
        }
        
        return false;
    }

    @Override
    protected boolean isResolvable(Object base) {
        return false;
    }

    @Override
    public Object getValue(ELContext context, Object base, Object property) {
        if (LOG.isDebugEnabled()) {
            String[] params = new String[] {
                    (property == null ? null : property.toString()),
                    (base == null ? null : base.toString()) };
            LOG.debug(MessageFormatter.formatMessage(null, "MAP010", params,
                    MappingConstants.MAP_MESSAGES));
        }

        Object result = null;
        Exchange exchange = null;

        MappingContext mappingContext = this.getMappingContext();

        if (isResolvable(context, base, property)) {
        	// The first match has a null base, so stringBase is only dereferenced in the branches
        	// after that case has been handled.
        	String stringBase = (String) base;
        	String stringProp = (String) property;
        	/**
        	 * base = null and property = 'http'. This is the first method called and the String 'http' is returned.
        	 */
        	if (base == null && stringProp.equalsIgnoreCase("http")) {
				result = "http";
			}
        	/**
        	 * base = 'http_header' and property = String(XYZ). This is the final method called and if no ResolverHelper is set
        	 * the header is read from the out message of the Exchange.
        	 */
            else if(stringBase.equals("http_header"))
            {
            	// Only the header step consults the helper. The first two steps return fixed
            	// marker strings without it.
            	ResolverHelper resolverHelper = this.getResolverHelper();
    			if(resolverHelper != null){
    				// The helper receives ("http_header", NAME), with the header name as property.
    				result = resolverHelper.getValue(mappingContext, stringBase, property);
    			} else {
                	exchange = (Exchange)mappingContext.getObject(Exchange.class);
                	String headerName = (String)property;
                	// A header absent from the out message gives null, which still counts as
                	// resolved by default. Example: (null, "HTTP"), ("http", "header"),
                	// ("http_header", "Accept") return "http", "http_header", then the out
                	// message's Accept header.
                	result = exchange.getOut().getHeader(headerName);
    			}
            }
            /**
        	 * base = http and property = 'header'. This is the second method called and 'http_header' is returned.
        	 */
            else if(stringBase.equals("http") && property.equals("header")){
            	// Joins the two path segments into one marker that the third isResolvable check
            	// recognizes as the base for the header name.
            	result = "http_header";
            }
			
            // The marker strings are non-null, so the intermediate steps are always marked
            // resolved and later resolvers never see them.
            if (result != null) {
                context.setPropertyResolved(true);
            }
            if (result == null && this.isNullConsideredResolved()) {
                context.setPropertyResolved(true);
            }
        }
        return result;
    }

    /**
     * Can set headers values on the ParameterMap
     */
    @Override
    public void setValue(ELContext context, Object base, Object property,
            Object value) {
        if (LOG.isDebugEnabled()) {
            String[] params = new String[] {
                    (property == null ? null : property.toString()),
                    (base == null ? null : base.toString()),
                    (value == null ? null : value.toString()) };
            LOG.debug(MessageFormatter.formatMessage(null, "MAP012", params,
                    MappingConstants.MAP_MESSAGES));
        }

        // The pairs (null, "http") and ("http", "header") also pass this check. With a helper they
        // are handed to it. Without one they skip the http_header branch below and return
        // unresolved.
        if (!this.isResolvable(context, base, property)) {
            return;
        }

        MappingContext mapContext = this.getMappingContext();
        ResolverHelper resolverHelper = this.getResolverHelper();
        
        if (resolverHelper != null) {
            resolverHelper.setValue(mapContext, base, property, value);
            context.setPropertyResolved(true);
        } else {
        	
        	if(LOG.isDebugEnabled()){
        		LOG.debug("The ResolverHelper has not been set for '" + this.getClass().getName() + "' ." +
        				"Will resort to default behavior. Will set the value in the ParameterMap.");
        	}
        	
        	ParameterMap paramMap = null;
        	String expr = (String)base;
        	
            
            Parameter param = null;       
            
            // Without a helper, only the final header step is written. The earlier steps have no
            // value to store.
            if("http_header".equals(expr)){
                // ParameterMaps takes precedence: when present, its binding map is used even if a
                // plain ParameterMap is also in the context.
                Object mapObj =  mapContext.getObject(ParameterMaps.class);
                if(mapObj != null){
                    ParameterMaps paramMaps = (ParameterMaps)mapObj;
                    paramMap = paramMaps.getBindingParameterMap();
                }else{
                    paramMap = (ParameterMap) mapContext.getObject(ParameterMap.class);
                }

                // Either source may be absent. That case ends in an ExpressionException that
                // carries the expression base.
                if(paramMap == null){
                    throw new ExpressionException(MessageFormatter.formatMessage(null, "EXP_HTTP0002", 
                            new String[]{expr}, SoapConstants.SOAP_MESSAGES));
                }

                // Update-or-insert keyed by header name, so writing Accept twice leaves one
                // parameter holding the second value.
                String name = (String)property;
                param = paramMap.getParameter(name);
                if(param == null){
                    param = new DefaultParameter();
                    param.setParameterName(name);
                    param.setParameterValue(value);
                    paramMap.addParameter(param);
                } else {
                    param.setParameterValue(value);
                }
                context.setPropertyResolved(true);
            }

        }

    }

}
