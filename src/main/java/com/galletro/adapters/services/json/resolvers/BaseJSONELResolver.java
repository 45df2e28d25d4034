/*
 * Gives EL resolvers for expressions rooted at "json" a shared toolkit: reading the request
 * payload into a Jackson tree, caching that tree and other per-context objects, writing Java
 * values into object and array nodes, and coercing values through the JUEL type converter. Several
 * objects are created on first use and then kept in a JSONResolverContext: the ObjectMapper,
 * TypeConverterImpl, JsonParser, parsed root node and node cache. That context is itself created
 * and stored through ThreadLocalContexts. The base getValue and setValue only recognise the bare
 * "json" identifier; subclasses override isResolvable, getValue and setValue to resolve further
 * properties.
 */
package com.galletro.adapters.services.json.resolvers;

import com.galletro.adapters.services.json.JSONResolverContext;
import com.galletro.adapters.services.json.JsonFactoryCreator;
import com.galletro.adapters.services.json.JsonLastNodeInfo;
import com.galletro.adapters.services.json.JsonResolverHelper;
import com.galletro.adapters.services.json.LevelBasedJsonResolverHelper;
import com.galletro.adapters.services.json.resolvers.exception.JSONELException;
import com.galletro.adapters.services.json.wrapper.WrappedArrayNode;
import com.galletro.adapters.services.json.wrapper.WrappedJsonNodeFactory;
import com.galletro.adapters.services.json.wrapper.WrappedNullNode;
import com.galletro.caf.util.cache.AdaptersLRUCache;
import com.galletro.caf.util.cache.Cache;
import com.galletro.el.expression.BaseELResolver;
import com.galletro.el.mapping.MappingContext;
import com.galletro.el.mapping.RuleContext;
import com.galletro.el.mapping.context.ThreadLocalContexts;

import de.odysseus.el.misc.TypeConverterImpl;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

import javax.el.ELContext;
import javax.el.ELException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.BooleanNode;
import org.codehaus.jackson.node.DecimalNode;
import org.codehaus.jackson.node.DoubleNode;
import org.codehaus.jackson.node.IntNode;
import org.codehaus.jackson.node.LongNode;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.TextNode;

public class BaseJSONELResolver extends BaseELResolver{

	private static final Log LOG = LogFactory.getLog(BaseJSONELResolver.class); 
	/**
	 * Defaults to true and is changed only by the constructors that take it; this class reads it
	 * only through its getter.
	 */
	private boolean isNullConsideredResolved = true;
	/**
	 * Stays null when the boolean-only constructor is used; in that case getJsonNodeFromHelper
	 * returns null, and readStringAsJsonNode falls back to the context's ObjectMapper.
	 */
	private JsonResolverHelper jsonResolverUtil = null;
	
	/**
	 * @return the isNullConsideredResolved
	 */
	public boolean isNullConsideredResolved() {
		return isNullConsideredResolved;
	}
	
	
	/**
	 * @return the jsonResolverUtil
	 */
	public JsonResolverHelper getJsonResolverUtil() {
		return jsonResolverUtil;
	}

	public BaseJSONELResolver(boolean isNullConsideredResolved) {
		this.isNullConsideredResolved = isNullConsideredResolved;
	}
	
	/**
	 * Leaves isNullConsideredResolved at its default of true.
	 */
	public BaseJSONELResolver(JsonResolverHelper jsonResolverUtil) {
		this.jsonResolverUtil = jsonResolverUtil;
	}
	
	public BaseJSONELResolver(boolean isNullConsideredResolved,JsonResolverHelper jsonResolverUtil) {
		this.isNullConsideredResolved = isNullConsideredResolved;
		this.jsonResolverUtil = jsonResolverUtil;
	}
	
	/**
	 * Both this and getMappingContext look the context up by a fixed string key plus its class,
	 * and return whatever ThreadLocalContexts holds for that pair.
	 */
	public RuleContext getRuleContext(){
        return (RuleContext)ThreadLocalContexts
            .getThreadLocalContext("RULE_CONTEXT", RuleContext.class);
    }
	
	public MappingContext getMappingContext(){
        return (MappingContext) ThreadLocalContexts
            .getThreadLocalContext("MAPPING_CONTEXT", MappingContext.class);
    }
	
	public boolean isCreateJsonFlagOn(MappingContext mappingContext){
		boolean retVal = false;
		// Only the presence of a value under CREATE_JSON matters, so even a stored Boolean.FALSE
		// turns the flag on.
		if (mappingContext.getObject("CREATE_JSON") != null){
			retVal = true;
		} else{
			retVal = false;
		}
		return retVal;
	}
	
	
	
	public JSONResolverContext getJSONResolverContext() {
		
		// Created on first access and stored, so every later call on the same thread-local store
		// returns the same context and the objects cached in it.
		JSONResolverContext jsonResolverContext = (JSONResolverContext) ThreadLocalContexts.getThreadLocalContext(JSONResolverContext.class);
		if(jsonResolverContext==null)
		{
			jsonResolverContext = new JSONResolverContext();
			ThreadLocalContexts.setThreadLocalContext(JSONResolverContext.class,jsonResolverContext);
		}
		return jsonResolverContext;
	}

	
	/**
	 * Both payload accessors delegate to the helper, so they need a resolver built with a
	 * JsonResolverHelper.
	 */
	public String getRequestDataStructure(MappingContext mappingContext) {
		return getJsonResolverUtil().getJsonFromPayload(mappingContext);
	}

	public String getRequestContentType(MappingContext mappingContext) {
		return getJsonResolverUtil().getContentTypeOfPayload(mappingContext);
	}
	
	public JsonFactory getJSONFactory() {
		return JsonFactoryCreator.getInstance();
	}

	/**
	 * Customised implementation of JsonNodeFactory that return the appropriate
	 * WrappedJsonNode
	 * @return
	 */
	public WrappedJsonNodeFactory getJsonNodeFactory() {
		return WrappedJsonNodeFactory.instance;
	}

	/**
	 * Built once per resolver context from the shared JsonFactory and then reused, so parsing
	 * settings come from that factory.
	 */
	public ObjectMapper getObjectMapper() {
		JSONResolverContext jsonResolverContext = getJSONResolverContext();
		ObjectMapper mapper = (ObjectMapper) jsonResolverContext
				.getObject(ObjectMapper.class);
		if (mapper == null) {
			JsonFactory factory = getJSONFactory();
			mapper = new ObjectMapper(factory);
			jsonResolverContext.setObject(ObjectMapper.class, mapper);
		} 
		return mapper;
	}
	
	
	/**
     * Retrieves the JUEL TypeConverterImpl stored in the resolver context
     * 
     * @return
     */
    public TypeConverterImpl getJuelTypeConverter() {

        // Same lazy pattern as getObjectMapper: one converter per resolver context, shared by
        // every coerce method below.
        JSONResolverContext jsonResolverContext = getJSONResolverContext();
        TypeConverterImpl typeConverter = (TypeConverterImpl) jsonResolverContext.getObject(TypeConverterImpl.class);
        if (typeConverter == null) {
            typeConverter = new TypeConverterImpl();
            jsonResolverContext.setObject(TypeConverterImpl.class, typeConverter);
        }
        return typeConverter;
    }   
	
    protected boolean isResolvable(Object base) {
		return false;
	}
	
	/**
	 * Matches only the root identifier with no base, ignoring case, so "json", "JSON" and "Json"
	 * all resolve.
	 */
	protected boolean isResolvable(ELContext context, Object base, Object property) {
		if(base == null && property instanceof String && ((String) property).equalsIgnoreCase("json")){
			return true;
		}
		return false;
	}
	
	/**
	 * Parse's the JSON request payload and returns the JsonNode
	 * 
	 * @param mappingContext
	 * @return
	 */
	protected JsonNode parseJsonText(MappingContext mappingContext) {
		// A tree already parsed by the helper takes priority; the payload string is parsed only
		// when the helper gives none.
		JsonNode rootNode = getJsonNodeFromHelper(mappingContext);
		if (rootNode == null) {
			String requestDs = getRequestDataStructure(mappingContext);
			// A null payload leaves rootNode null, and the caller gets null rather than an
			// exception.
			if (requestDs != null) {
				String contentType = getRequestContentType(mappingContext);
				boolean isContentTypeValid = true;
				// A null content type counts as JSON; only a non-null type that contains neither
				// JSON media type is logged at debug level.
				if (contentType != null
						&& (!contentType.contains("application/json") && !contentType
								.contains("text/json"))) {
					isContentTypeValid = false;
					if (LOG.isDebugEnabled()) {
						LOG.debug("The 'Content-Type' of the request payload is not application/json or text/json but is: "
								+ contentType);
					}
				}
				try {
					// Any JSON value, including a bare scalar, is read as a JsonNode tree through
					// the context's shared mapper.
					rootNode = getObjectMapper().readValue(requestDs,
							JsonNode.class);
				} catch (JsonParseException e) {
					// Only syntax errors set ERROR_ON_PARSE, so isErrorOnParseFlagSet tells
					// malformed JSON apart from mapping or I/O failures; all three are rethrown as
					// JSONELException.
					mappingContext.addObject("ERROR_ON_PARSE",
							true);
					throw new JSONELException(e.getMessage(), e);
				} catch (JsonMappingException e) {
					throw new JSONELException(e.getMessage(), e);
				} catch (IOException e) {
					throw new JSONELException(e.getMessage(), e);
				}
			}
		}
		return rootNode;
	}
	
	private JsonNode getJsonNodeFromHelper(MappingContext mappingContext) {
		if (jsonResolverUtil != null) {
			return jsonResolverUtil.getJsonNodeFromPayload(mappingContext);
		} else {
			return null;
		}
	}

	protected boolean isErrorOnParseFlagSet(MappingContext mappingContext) {
		boolean retVal = false;
		// As with CREATE_JSON, any non-null value under the key counts as set.
		if (mappingContext.getObject("ERROR_ON_PARSE") != null) {
			retVal = true;
		} else {
			retVal = false;
		}
		return retVal;
	}
	/**
	 * Returns the last JsonNode in the JsonNode TREE where the 
	 * Most 'LEFT' Json Node is the ROOT of the TREE
	 * @param context
	 * @return
	 */
	protected JsonNode getLastJsonNodeFromELContext (ELContext context){
		// Uses the standard ELContext.getContext lookup by class, so this returns null until some
		// resolver has stored a JsonLastNodeInfo in this ELContext.
		JsonLastNodeInfo jsonLastNodeInfo = (JsonLastNodeInfo)context.getContext(JsonLastNodeInfo.class);
		JsonNode lastNode = null;
		if(jsonLastNodeInfo!=null){
			lastNode = jsonLastNodeInfo.getJsonNode();
		}
		return lastNode;
	}
	

	/**
     * Returns the LastNode Info as stored in the context
     * 
     * @param context
     * @return
     */
    protected JsonLastNodeInfo getLastNodeInfoFromELContext(ELContext context) {
        return (JsonLastNodeInfo) context.getContext(JsonLastNodeInfo.class);
    }

	
	/**
	 * 
	 * @param jsonResolverContext context in which the current DOM is stored as an Object
	 * @param mappingContext Used to get the payload of the request in JSON
	 * @return
	 */
	protected JsonNode checkIfTreeModelExistsElseBuild(JSONResolverContext jsonResolverContext, MappingContext mappingContext){
		// The parsed root is cached under "json_root_node", so the payload is parsed at most once
		// per context when parsing yields a tree.
		JsonNode rootNode = (JsonNode)jsonResolverContext.getObject("json_root_node");
		if(rootNode==null){
			rootNode =  parseJsonText(mappingContext);
			// A null result is not cached, so each later call tries to parse the payload again.
			if(rootNode != null){
				jsonResolverContext.setObject("json_root_node", rootNode);
			}
		}
		return rootNode;
	}
	
    
	/**
	 * Writes the Value to the ObjectNode
	 * @param objNodeToWrite ObjectNode to write to
	 * @param key name of the key in ObjectNode
	 * @param value The object to write to the ObjectNode
	 */
	protected void writeValueToObjectNode(ObjectNode objNodeToWrite,String key,Object value){
		boolean valAdded = false;
		// if the key is null, no point in writing the value
		if(key==null){
			// Both guards return before any write; a null key or a null target node leaves nothing
			// changed and only logs at debug level.
			if (LOG.isDebugEnabled()) {
				LOG.debug("Cannot write the key to the ObjectNode as the key is null.");
			}
			return;
		//if the ObjectNode is null there is no Point in writing the value
		} else if(objNodeToWrite==null){
			if (LOG.isDebugEnabled()) {
				LOG.debug("Cannot write value'"+value+"'  for key '"+key+"' to ObjectNode as its null.");
			}
			return;
		}
		// Each accepted type goes to its matching put overload, so the JSON node keeps the Java
		// type: Integer 5 becomes an int node, while BigDecimal 5.00 keeps its scale.
		if (value instanceof String) {
			objNodeToWrite.put(key, value.toString());
			valAdded = true;
		} else if(value instanceof Number){
			Number number = (Number)value;
			// writeout the appropriate types
			if(number instanceof Integer){
				objNodeToWrite.put(key, (int)(Integer)number);
				valAdded = true;
			} else if(number instanceof Long){
				objNodeToWrite.put(key, (long)(Long)number);
				valAdded = true;
			} else if(number instanceof Double){
				objNodeToWrite.put(key, (double)(Double)number);
				valAdded = true;
			} else if(number instanceof BigDecimal){
				objNodeToWrite.put(key, (BigDecimal)number);
				valAdded = true;
			} else if(number instanceof Float){
				objNodeToWrite.put(key, (float)(Float)number);
				valAdded = true;
			}
		} else if(value instanceof Boolean){
			objNodeToWrite.put(key, (boolean)(Boolean)value);
			valAdded = true;
		} else if(value == null){
			// A null value is stored as an explicit JSON null under the key rather than being
			// skipped.
			objNodeToWrite.putNull(key);
			valAdded = true;
		} else if (LOG.isDebugEnabled()) {
			LOG.debug("The left hand expression in the The SET value for expression of type ${json.object} ,is expected to be Primitive wrapper types, String values only.But it was "+value.getClass().getSimpleName());
		}
		if(!valAdded && LOG.isDebugEnabled()){
			LOG.debug(" value '"+value+"' could not be written to ObjectNode '"+objNodeToWrite);
		}
	}
	
	/**
	 * adds the value to the array node
	 * 
	 * @param arrayNodeToWrite
	 * @param object
	 */
	protected void writeValueToArrayNode(WrappedArrayNode arrayNodeToWrite, Object object) {
		// Appends to the end of the array, using the same type rules as writeValueToObjectNode,
		// with null added as a JSON null element.
		boolean valAdded = false;
		// With no array node the method returns before the type checks, so the "could not be
		// written" message is never logged for that case.
		if (arrayNodeToWrite == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Cannot write Object '"+object+"' to ArrayNode. As the arraynode is null."); 
			}
			return;
		} 
		
		if (object instanceof String) {
			arrayNodeToWrite.add((String) object);
			valAdded = true;
		} else if (object instanceof Number) {
			Number number = (Number) object;
			// writeout the appropriate types
			if (number instanceof Integer) {
				arrayNodeToWrite.add((int) (Integer) number);
				valAdded = true;
			} else if (number instanceof Long) {
				arrayNodeToWrite.add((long) (Long) number);
				valAdded = true;
			} else if (number instanceof Double) {
				arrayNodeToWrite.add((double) (Double) number);
				valAdded = true;
			} else if (number instanceof BigDecimal) {
				arrayNodeToWrite.add((BigDecimal) number);
				valAdded = true;
			} else if (number instanceof Float) {
				arrayNodeToWrite.add((float) (Float) number);
				valAdded = true;
			}
		} else if (object instanceof Boolean) {
			arrayNodeToWrite.add((boolean) (Boolean) object);
			valAdded = true;
		} else if(object == null){
			arrayNodeToWrite.addNull();
			valAdded = true;
		} 
		if (!valAdded && LOG.isDebugEnabled()) {
			LOG.debug(" value '" + object
					+ "' could not be written to ArrayNode '" + arrayNodeToWrite);
		}
	}
	
	/**
     * adds the value to the array node at the specified position index
     * 
     *
     * @param arrayNodeToWrite
     * @param object
     */
    protected void writeValueToArrayNodeWithIndex(WrappedArrayNode arrayNodeToWrite, Object object, int index) {
        
        boolean valAdded = false;
        if (arrayNodeToWrite != null) {
            boolean indexValIsNull = false;
            // A null from get(index) decides between insert and set; a non-null element at that
            // index is replaced, and a warning is logged first.
            if(arrayNodeToWrite.get(index) != null){
                if (LOG.isWarnEnabled()) {
                    LOG.warn("The sequence index '" + index + "is being overwritten in the array node '"+arrayNodeToWrite+"."
                            + "The new value for this index is '" + object + "'");
                }
            } else {
                indexValIsNull = true;
            }
            
            // Each branch builds the Jackson node itself, so the choice between insert and set can
            // be made once per node.
            if (object instanceof String) {
                TextNode textNode = new TextNode((String)object);
                if(indexValIsNull){
                    arrayNodeToWrite.insert(index, textNode);
                } else {
                    arrayNodeToWrite.set( index, textNode);    
                }
                valAdded = true;
            } else if (object instanceof Number) {
                Number number = (Number) object;
                // writeout the appropriate types
                if (number instanceof Integer) {
                    IntNode intNode = new IntNode((Integer)object);
                    if(indexValIsNull){
                        arrayNodeToWrite.insert(index, intNode);
                    } else {
                        arrayNodeToWrite.set(index, intNode );
                    }
                    valAdded = true;
                } else if (number instanceof Long) {
                    LongNode longNode = new LongNode((Long)object);
                    if(indexValIsNull){
                        arrayNodeToWrite.insert(index, longNode);
                    } else {
                        arrayNodeToWrite.set(index, longNode );
                    }
                    valAdded = true;
                } else if (number instanceof Double || number instanceof Float) {
                    DoubleNode doubleNode = new DoubleNode(number.doubleValue());
                    if(indexValIsNull){
                        arrayNodeToWrite.insert(index, doubleNode);
                    } else {
                        arrayNodeToWrite.set(index, doubleNode );
                    }
                    valAdded = true;
                } else if (number instanceof BigDecimal) {
                    DecimalNode decimalNode = new DecimalNode((BigDecimal)object);
                    if(indexValIsNull){
                        arrayNodeToWrite.insert(index, decimalNode);
                    } else {
                        arrayNodeToWrite.set(index, decimalNode );
                    }
                    valAdded = true;
                }
            } else if (object instanceof Boolean) {
                // BooleanNode.valueOf returns Jackson's shared TRUE or FALSE instance instead of a
                // new node.
                BooleanNode boolNode = BooleanNode.valueOf((Boolean)object);
                if(indexValIsNull){
                    arrayNodeToWrite.insert(index, boolNode);
                } else {
                    arrayNodeToWrite.set(index, boolNode );
                }
                valAdded = true;
            } else if(object == null){
                if(indexValIsNull){
                    // A null value becomes the shared WrappedNullNode instance, so the slot holds
                    // a JSON null rather than being left empty.
                    arrayNodeToWrite.insert(index, WrappedNullNode.getInstance());
                } else {
                    arrayNodeToWrite.set(index, WrappedNullNode.getInstance() );
                }
                valAdded = true;
            } 
        } 
        // The null check keeps this message for unsupported value types only, since a null array
        // node skips all writing.
        if (!valAdded && arrayNodeToWrite != null && LOG.isDebugEnabled()) {
            LOG.debug(" value '" + object
                    + "' could not be written to ArrayNode '" + arrayNodeToWrite+"at index '"+index);
        }
    }

	/**
	 * 
	 * @param valueString string value to be converted to Json Node
	 * @param clasz class of JSON Node
	 * @return
	 */
	public <T> T readStringAsJsonNode(String valueString,Class<T> clasz) {
		try {
			ObjectMapper mapper = null;
			// If the jsonresolverUtil is of type LevelBasedJsonResolverHelper,
			// we need to get the right object mapper based on the depth of the 
			// tree we are working on currently
			if(jsonResolverUtil != null && jsonResolverUtil instanceof LevelBasedJsonResolverHelper){
				mapper = ((LevelBasedJsonResolverHelper)jsonResolverUtil)
						.getObjectMapper(valueString);
			} else {
				mapper = getObjectMapper();
			}  
			// The target class can be any type the mapper can bind, for example JsonNode.class or
			// ObjectNode.class.
			return mapper.readValue(valueString, clasz);
		} catch (JsonParseException e) {
			// All three failures rethrow with the same message, naming the rejected value and the
			// target class, and keep the Jackson exception as cause.
			throw new JSONELException(
					"Cannot set this value "
							+ valueString
							+ " to the target expression as value cannot be parsed to a valid '"
							+ clasz + "' type.  " + e.getMessage(), e);
		} catch (JsonMappingException e) {
			throw new JSONELException(
					"Cannot set this value "
							+ valueString
							+ " to the target expression as value cannot be parsed to a valid '"
							+ clasz + "' type. " + e.getMessage(), e);
		} catch (IOException e) {
			throw new JSONELException(
					"Cannot set this value "
							+ valueString
							+ " to the target expression as value cannot be parsed to a valid '"
							+ clasz + "' type.  " + e.getMessage(), e);
		}
	}

	protected String coerceToString(Object value) {
        // Unlike the other coerce methods, conversion errors here are not caught and reach the
        // caller.
        return value == null ? null : getJuelTypeConverter().convert(value, String.class);
    }

    protected Integer coerceToInteger(Object value) {
        if (value == null) {
            return null;
        }
        // The zero default is returned when conversion throws, so coerceToInteger("abc") logs an
        // error and yields 0 rather than failing; null input still yields null.
        Integer defaultVal = new Integer(0);
        try {
            defaultVal = getJuelTypeConverter().convert(value, Integer.class); 
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error(
                        "Error occurred in Json Resolver in setting the value for the target expression while attempting to coerce to Integer. "
                                + "Could not convert value '" + value
                                + "'  to Integer. Hence, will return default value  ", e);
            }
        }       
        return defaultVal;
    }

    protected Long coerceToLong(Object value) {
        if (value == null) {
            return null;
        }
        // Same rule as coerceToInteger: null in gives null out, and a failed conversion gives 0L
        // after an error log.
        Long defaultVal = new Long(0);
        try {
            defaultVal = getJuelTypeConverter().convert(value, Long.class);
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error(
                        "Error occurred in Json Resolver in setting the value for the target expression while attempting to coerce to Long. "
                                + "Could not convert value '" + value
                                + "'  to Long. Hence, will return default value  ", e);
            }
        }
        return defaultVal;
    }

    protected Boolean coerceToBoolean(Object value) {
        if (value == null) {
            return null;
        }
        // A failed conversion gives Boolean.FALSE, so an invalid flag value reads as false.
        boolean defaultVal = false;
        try {
            defaultVal = getJuelTypeConverter().convert(value, Boolean.class);
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error(
                        "Error occurred in Json Resolver in setting the value for the target expression while attempting to coerce to Boolean. "
                                + "Could not convert value '" + value
                                + "'  to Boolean. Hence, will return default value  ", e);
            }
        }
        return defaultVal;
    }

    
    protected BigDecimal coerceToBigDecimal(Object value) {
        if (value == null) {
            return null;
        }
        // A failed conversion gives BigDecimal zero with scale 0.
        BigDecimal bigDecimal = new BigDecimal(BigInteger.ZERO);
        try {
            bigDecimal = getJuelTypeConverter().convert(value, BigDecimal.class);
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error(
                        "Error occurred in Json Resolver in setting the value for the target expression while attempting to coerce to Big Decimal. "
                                + "Could not convert value '" + value
                                + "'  to BigDecimal. Hence, will return default value  ", e);
            }
        }
        return bigDecimal;
    }
    
    protected Double coerceToDouble(Object value) {
        if (value == null) {
            return null;
        }
        // A failed conversion gives 0.0.
        Double defaultDouble = new Double(0D);
        try {
            defaultDouble = getJuelTypeConverter().convert(value, Double.class);
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error(
                        "Error occurred in Json Resolver in setting the value for the target expression while attempting to coerce to Double. "
                                + "Could not convert value '" + value
                                + "'  to Double. Hence, will return default value ",e);
            }
        }
        return defaultDouble;
    }

	
    /**
     * Default stub. Should be overriden by sub-classes
     */
	public Object getValue(ELContext context, Object base, Object property) {
		 Object result = null;
	     // Only the bare "json" identifier is handled here; for anything else the property stays
	     // unresolved and null is returned.
	     if (isResolvable(context, base, property)) {
	            if (LOG.isDebugEnabled()) {
	                LOG.debug("getValue() called for property'" + property + "' on base '" + base + "'");
	            }
	            // Under standard EL chaining the string "json" becomes the base for the next
	            // property in the expression, for subclasses to recognise.
	            result = "json";
	            context.setPropertyResolved(true);
	        } 
	     return result;
	}

	
	/**
	 * Default stub. Should be overriden by sub-classes
	 */
	public void setValue(ELContext context, Object base, Object property,
			Object value) {
		// Assigning to the bare "json" identifier only logs at debug level: no exception is raised
		// and setPropertyResolved is not called.
		if(isResolvable(context,base,property)){
			if (LOG.isDebugEnabled()) {
				LOG.debug("Cannot Set value for the expression of type ${json}. Invalid usage of Json Expressions. This is not a valid JSON Juel Expression");
			}
		}
	}
	
   // Default stub. 
	protected Object processValueInException(ELException e) {
		// Hook for subclasses: the value returned here replaces a failed conversion in coerceTo,
		// and the default turns every failure into null.
		return null;
	}

	protected Object coerceTo(JsonNode propertyNode, Class<?> type) {
		Object result = null;
		// Conversion always starts from the node's text form, so a numeric node 42 converted to
		// Integer goes through the string "42".
		String value = propertyNode.getValueAsText();
		try {
			result = getJuelTypeConverter().convert(value, type);
		} catch (ELException e) {
			// Only ELException is caught here; other runtime exceptions from the converter reach
			// the caller.
			result = processValueInException(e);
		}
		return result;
	}
	
	/**
	 * Responsible for creating the JSON parser and storing it in the thread local context
	 * @return
	 * @throws JsonParseException
	 * @throws IOException
	 */
   public JsonParser getJsonParser(String jsonString) throws JsonParseException,IOException {
        // Only the first call in a context creates a parser, from its jsonString; later calls
        // return that stored parser and do not use the argument.
        JSONResolverContext jsonResolverContext = getJSONResolverContext();
        JsonParser jsonParser  = (JsonParser) jsonResolverContext.getObject(JsonParser.class);
        if(jsonParser==null){
            jsonParser = getJSONFactory().createJsonParser(jsonString);
            jsonResolverContext.setObject(JsonParser.class, jsonParser);
        } 
        return jsonParser;
    }
 
   /**
    * Meant to store/retrieve JSON nodes in the Thread Local level.  
    * @return
    */
  public Cache<Object,JsonNode>getThreadLocalJsonNodeCache(){
      JSONResolverContext resolverContext = getJSONResolverContext();
      Object object = resolverContext.getObject("JSON_NODE_CACHE");
      if(object == null){
          // One LRU cache per resolver context, stored under the same name it is created with, so
          // every resolver on the thread reads and writes the same cached nodes.
          object = new AdaptersLRUCache("JSON_NODE_CACHE");
          resolverContext.setObject("JSON_NODE_CACHE", object);
      }
      // Unchecked cast: whatever is stored under "JSON_NODE_CACHE" is assumed to be a Cache of
      // JsonNode values.
      return (Cache<Object, JsonNode>) object;
  }
	
}
