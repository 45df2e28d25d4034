/*
 * Resolves the EL expression rest.resourcename against the current mapping context, both for
 * reading and for writing. isResolvable gates both getValue and setValue. Each of them calls the
 * REST-specific helper accessor when the configured ResolverHelper is a RestResolverHelper, and
 * otherwise calls the generic getValue or setValue with the original base and property. Marking
 * the property resolved on the ELContext tells the surrounding EL resolver chain to stop asking
 * other resolvers.
 */
package com.galletro.adapters.services.rest.resolvers;

import com.galletro.adapters.rest.RestResolverHelper;
import com.galletro.adapters.services.resolver.helper.ResolverHelper;

import javax.el.ELContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestResourceNameELResolver extends BaseRestELResolver {
    
    private static final Log LOG = LogFactory.getLog(RestFormParamElResolver.class);
    
    /**
     * Defaults isNullConsideredResolved to true, so a null resource name still ends resolution
     * here.
     */
    public RestResourceNameELResolver(ResolverHelper resolverHelper) {
        this(true, resolverHelper);
    }
    
    public RestResourceNameELResolver(boolean isNullConsideredResolved, ResolverHelper resolverHelper) {
        super(isNullConsideredResolved, resolverHelper);        
    }
    
    @Override
    protected boolean isResolvable(ELContext context, Object base, Object property) {
        // Both base and property must be Strings and match case-insensitively: "Rest" with
        // "ResourceName" passes, while "rest" with "verb" returns false and leaves the expression
        // to other resolvers.
        if(base instanceof String && ((String)base).equalsIgnoreCase("rest") && property instanceof String && ((String)property).equalsIgnoreCase("resourcename")){
            return true;
        }
        return false;
    }
    
    /**
     * Returns the value for the specified property on the specified base in the context so that
     * further resolution can be made.
     */
    @Override
    public Object getValue(ELContext context, Object base, Object property) {
        
        Object result = null;
        
        if (isResolvable(context, base, property)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("getValue() called for property'" + property + "' on base '" + base + "'");
            }
            
            // The base is compared case-sensitively here, so a base of "REST" passes isResolvable
            // but skips the lookup and leaves result null.
            if(base.equals("rest") && "resourcename".equalsIgnoreCase((String) property)){
                
                // Use the REST specific accessor when the helper supports it, else fall back to the generic lookup.
                if(getResolverHelper() instanceof RestResolverHelper){
    
                    RestResolverHelper restResolverHelper = (RestResolverHelper)getResolverHelper();
                    result = restResolverHelper.getResourceName(getMappingContext());
    
                } else {
                    result = getResolverHelper().getValue(getMappingContext(), base, property);
                }      
    
                if(result != null){
                    context.setPropertyResolved(true);
                }            
            }
            
            // With null treated as resolved, a missing name still stops the chain, and the
            // expression evaluates to null.
            if(result == null && isNullConsideredResolved()){
                context.setPropertyResolved(true);
            }
        }
           
        return result;
    }
    
    @Override
    public void setValue(ELContext context, Object base, Object property, Object value) {
        if (isResolvable(context, base, property)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("setValue() called for property'" + property + "' on base '" + base + "' with value '" + value + "'");
            }
            
            // Use the REST specific accessor when the helper supports it, else fall back to the generic setter.
            if(getResolverHelper() instanceof RestResolverHelper){
    
                RestResolverHelper restResolverHelper = (RestResolverHelper)getResolverHelper();
                // The property is not passed on; only the value reaches the helper's setter.
                restResolverHelper.setResourceName(getMappingContext(), value);
    
            } else {
                getResolverHelper().setValue(getMappingContext(), base, property, value);
            }      
    
            // Set unconditionally, whichever helper path was taken.
            context.setPropertyResolved(true);
        }
    }
}
