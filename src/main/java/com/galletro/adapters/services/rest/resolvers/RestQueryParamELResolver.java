package com.galletro.adapters.services.rest.resolvers;

import com.galletro.adapters.rest.RestResolverHelper;
import com.galletro.adapters.services.resolver.helper.ResolverHelper;

import javax.el.ELContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Resolves ${rest.queryparam.name} in two steps: rest.queryparam gives the marker
 * "rest_queryparam", and the marker's properties are the request's query params.
 */
public class RestQueryParamELResolver extends BaseRestELResolver {
   
   private static final Log LOG = LogFactory.getLog(RestQueryParamELResolver.class);
   
   /**
    * Null values count as resolved by default.
    */
   public RestQueryParamELResolver(ResolverHelper resolverHelper) {
       this(true, resolverHelper);
   }
   
   public RestQueryParamELResolver(boolean isNullConsideredResolved, ResolverHelper resolverHelper) {
       super(isNullConsideredResolved, resolverHelper);       
   }
   
   /**
    * Base and property names are compared ignoring case. Under the marker base, any String
    * property is a param name.
    */
   @Override
   protected boolean isResolvable(ELContext context, Object base, Object property) {
      if(base instanceof String && ((String)base).equalsIgnoreCase("rest") && property instanceof String && ((String)property).equalsIgnoreCase("queryparam")){
         return true;
      } else if(base instanceof String && ((String)base).equalsIgnoreCase("rest_queryparam") && property instanceof String){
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
          
          /*
          * The first if is for rest.queryparam itself; it yields "rest_queryparam" as the base for the next step.
          * The second if is for rest.queryparam.{param_name}, where rest_queryparam is the base and the property is {param_name}.
          */
          if(base.equals("rest") && "queryparam".equalsIgnoreCase((String) property)){
              //nothing to resolve here; so just use the same...
              result = "rest_queryparam";

              // The marker step always resolves, whatever the null setting.
              context.setPropertyResolved(true);
          } else if(base.equals("rest_queryparam") && property instanceof String){
              
              // Use the REST specific accessor when the helper supports it, else fall back to the generic lookup.
              if(getResolverHelper() instanceof RestResolverHelper){

                  RestResolverHelper restResolverHelper = (RestResolverHelper)getResolverHelper();
                  result = restResolverHelper.getQueryParam(getMappingContext(), property.toString());

              } else {
                  result = getResolverHelper().getValue(getMappingContext(), base, property);
              }      

              // A found value always resolves. A null one resolves below only when null counts as
              // resolved; otherwise the chain moves on to the next resolver.
              if(result != null){
                  context.setPropertyResolved(true);
              }
          }

          if(result == null && isNullConsideredResolved()){
              context.setPropertyResolved(true);
          }

      }

      return result;
   }

   /**
    * Any resolvable set marks the property resolved, even when value is null.
    */
   @Override
   public void setValue(ELContext context, Object base, Object property, Object value) {
      if (isResolvable(context, base, property)) {
          if (LOG.isDebugEnabled()) {
              LOG.debug("setValue() called for property'" + property + "' on base '" + base + "' with value '" + value + "'");
          }
          
          // Use the REST specific accessor when the helper supports it, else fall back to the generic setter.
          if(getResolverHelper() instanceof RestResolverHelper){

              RestResolverHelper restResolverHelper = (RestResolverHelper)getResolverHelper();
              restResolverHelper.setQueryParam(getMappingContext(), property.toString(), value);

          } else {
              getResolverHelper().setValue(getMappingContext(), base, property, value);
          }      

          context.setPropertyResolved(true);
      }
   }
}
