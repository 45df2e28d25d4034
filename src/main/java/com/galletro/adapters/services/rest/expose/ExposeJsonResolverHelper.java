/*
 * Pulls the raw JSON request body and its Content-Type header out of the REST request message
 * stored in the mapping context under "PRG_RS_REQUEST_MESSAGE". Both accessors return null when
 * that message is absent. The EL getValue and setValue entry points from the level-based parent
 * are rejected with UnsupportedOperationException, so this helper is reached only through the two
 * payload accessors.
 */
package com.galletro.adapters.services.rest.expose;

import com.galletro.adapters.rest.message.RestRequestMessage;
import com.galletro.adapters.services.json.LevelBasedJsonResolverHelper;
import com.galletro.el.mapping.MappingContext;

import javax.el.ELException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExposeJsonResolverHelper extends LevelBasedJsonResolverHelper
{
	private static Log LOG = LogFactory.getLog(ExposeJsonResolverHelper.class);
	
	public ExposeJsonResolverHelper()
	{
		super();
	}
	public ExposeJsonResolverHelper(int level)
	{
		super(level);
	}

	
	/**
	 * Reads the body as a String and returns null when there is no request message or the body is
	 * null or empty, so an empty string is never returned.
	 */
	public String getJsonFromPayload( MappingContext mappingContext)
	{
		RestRequestMessage restReqMsg = (RestRequestMessage)mappingContext.getObject("PRG_RS_REQUEST_MESSAGE");
		  if(restReqMsg != null)
		  {
		     String jsonPayload = (String)restReqMsg.getRequestBodyObject(String.class, String.class);
		     if(jsonPayload != null && jsonPayload.length() > 0){
		       if (LOG.isDebugEnabled()) {
		          LOG.debug("JSON Payload is: " + jsonPayload);
		       }
		       return jsonPayload;
		     }
		  }
		  return null;
	}
	
	
	/**
	 * Returns null without a request message; otherwise returns whatever the header lookup yields,
	 * which may itself be null.
	 */
	public String getContentTypeOfPayload( MappingContext mappingContext)
	{
		String cType = null;
		RestRequestMessage restReqMsg = (RestRequestMessage)mappingContext.getObject("PRG_RS_REQUEST_MESSAGE");
		  if(restReqMsg != null)
		  {
		    cType = restReqMsg.getHttpHeader("Content-Type");
		    if (LOG.isDebugEnabled()) {
		       LOG.debug("JSON Payload Content Type is: " + cType);
		    }
		  }
		  return cType;
	}
	
	@Override
	public Object getValue(MappingContext mappingContext, Object base,
			Object property) {
		throw new UnsupportedOperationException("ExposeJsonResolverHelper doesnt need to implement this method. Invalid api call.");
	}

	@Override
	public void setValue(MappingContext mappingContext, Object base,
			Object property, Object value) throws ELException {
		throw new UnsupportedOperationException("ExposeJsonResolverHelper doesnt need to implement this method. Invalid api call.");
	}
	

}
