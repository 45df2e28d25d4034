/*
 * Turns the request payload of an EL mapping into a Jackson JsonNode tree for the resolvers built
 * on this class. parseJsonText first asks the JsonResolverHelper for an already parsed node, and
 * only falls back to reading the raw payload text with an ObjectMapper. That mapper and the
 * JSONResolverContext that holds it are created lazily and kept per thread through
 * ThreadLocalContexts, so each thread reuses one mapper. Parse failures surface as
 * JSONELException.
 */
package com.galletro.adapters.services.json.resolvers;

import com.galletro.adapters.services.json.JSONResolverContext;
import com.galletro.adapters.services.json.JsonFactoryCreator;
import com.galletro.adapters.services.json.JsonResolverHelper;
import com.galletro.adapters.services.json.resolvers.exception.JSONELException;
import com.galletro.el.expression.BaseELResolver;
import com.galletro.el.mapping.MappingContext;
import com.galletro.el.mapping.context.ThreadLocalContexts;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public abstract class AbstractJsonELResolver extends BaseELResolver {
	
	private static final Log LOG             		  = LogFactory.getLog(AbstractJsonELResolver.class);
	/**
	 * Defaults to true, but the constructor always overwrites it; this class only reports it
	 * through the getter.
	 */
	private        boolean   isNullConsideredResolved = true;
	
	/**
	 * Supplies the pre-parsed node, the raw JSON text and its content type that parseJsonText
	 * works from.
	 */
	private        JsonResolverHelper jsonResolverUtil = null;

	public AbstractJsonELResolver(boolean isNullConsideredResolved,
			JsonResolverHelper jsonResolverUtil) {
		
		this.isNullConsideredResolved = isNullConsideredResolved;
		this.jsonResolverUtil         = jsonResolverUtil;
		
	}

	/**
	 * this is an abstract class so default implementation of this method returns <b>false</b>
	 * @return <b>false</b>
	 */
	@Override
	protected boolean isResolvable(Object base) {
		return false;
	}

	/**
	 * @return boolean isNullConsideredResolved
	 */
	public boolean isNullConsideredResolved() {
		return isNullConsideredResolved;
	}

	/**
	 * @return JsonResolverHelper jsonResolverUtil
	 */
	public JsonResolverHelper getJsonResolverUtil() {
		return jsonResolverUtil;
	}
    
    protected JsonNode parseJsonText(MappingContext mappingContext) {
	
    	// A node the helper has already parsed is used as is, so the payload text is not parsed a
    	// second time.
    	JsonNode rootNode = getJsonNodeFromHelper(mappingContext);
    	
    	if ( rootNode == null ) {
    		//-- the helper supplied no parsed node, so parse the raw payload text
    		
			String requestDs = getRequestDataStructure(mappingContext);
			
			// With neither a parsed node nor payload text, the method returns null rather than
			// failing.
			if ( requestDs != null ) {
				
	        	String contentType = getRequestContentType(mappingContext);
	        	
	        	boolean isContentTypeValid = true;
	        	// A non-JSON content type, for example text/xml, is only logged at debug level and
	        	// parsing still goes ahead; a null content type is accepted.
	        	if ( contentType != null ) {
	    			if ( ! ( contentType.contains("application/json") || contentType.contains("text/json") ) ) { 
	    				isContentTypeValid = false;
	    				if (LOG.isDebugEnabled()) {
	    					LOG.debug("The 'Content-Type' of the request payload is not application/json or text/json but is: " +
	    							contentType);
	    				}
	    			}
	        	}
				
				// JsonParseException and JsonMappingException both extend IOException, so their
				// catches must stay ahead of the IOException catch or the code would not compile.
				try {
					rootNode = getDefaultObjectMapper().readValue(requestDs, JsonNode.class);
				} catch (JsonParseException e) {
					// Only a syntax error flags ERROR_ON_PARSE in the mapping context, which lets
					// later steps tell malformed input apart from mapping or I/O failures; the
					// flag is set before the throw so it remains after it.
					mappingContext.addObject("ERROR_ON_PARSE", true);
					throw new JSONELException(e.getMessage(), e);
				} catch (JsonMappingException e) {
					throw new JSONELException(e.getMessage(), e);
				} catch (IOException e) {
					throw new JSONELException(e.getMessage(), e);
				}
			}	//-- "if ( requestDs != null )"	
    	}		//-- "if ( rootNode == null )"
    	
    	return rootNode;
    }
    
    private JsonNode getJsonNodeFromHelper(MappingContext mappingContext) {
    	
    	JsonNode jsonNode = null;
    	
    	// With no helper the node stays null, and parseJsonText moves on to the raw text path.
    	if ( jsonResolverUtil != null ) {
    		jsonNode = jsonResolverUtil.getJsonNodeFromPayload(mappingContext);
    	}
    	
    	return jsonNode;
    }
    
    public String getRequestDataStructure(MappingContext mappingContext) {
    	
    	return getJsonResolverUtil().getJsonFromPayload(mappingContext);
    }
    
    public String getRequestContentType(MappingContext mappingContext) {
    	
    	return getJsonResolverUtil().getContentTypeOfPayload(mappingContext);
    }
    
    public ObjectMapper getDefaultObjectMapper() {
    
    	ObjectMapper mapper = null;
    	
       	JSONResolverContext jsonResolverContext = getJSONResolverContext();
       	// The mapper is cached in the thread's context with its class as the key; the first call
       	// on a thread builds it from the JsonFactory and stores it, and later calls on that thread
       	// get the same instance.
       	mapper = (ObjectMapper)jsonResolverContext.getObject(ObjectMapper.class);
    	if (mapper == null) {
    		JsonFactory factory = getJSONFactory();
       		mapper = new ObjectMapper(factory);
			jsonResolverContext.setObject(ObjectMapper.class, mapper);
    	}
	        	
    	return mapper;
    }
    
    public JsonFactory getJSONFactory() {
    	// Every mapper that getDefaultObjectMapper builds uses the factory returned here.
    	return JsonFactoryCreator.getInstance();
    }
    
    public JSONResolverContext getJSONResolverContext() {
       	// Creates and registers an empty context the first time a thread asks for one, so callers
       	// never get null.
       	JSONResolverContext jsonResolverContext = (JSONResolverContext) ThreadLocalContexts.getThreadLocalContext(JSONResolverContext.class);
    	if (jsonResolverContext == null) {
    		jsonResolverContext = new JSONResolverContext();
    		ThreadLocalContexts.setThreadLocalContext(JSONResolverContext.class, jsonResolverContext);
    	}
    	
    	return jsonResolverContext;
    }
    

    /**
     * Returns the JSON-EL specific Mapping Context stored in ThreadLocalContext under
     * the name "MAPPING_CONTEXT".
     * 
     * @return : a {@link MappingContext}
     */
    public MappingContext getMappingContext() {
    	return (MappingContext) ThreadLocalContexts.getThreadLocalContext("MAPPING_CONTEXT", MappingContext.class);
    }
}
