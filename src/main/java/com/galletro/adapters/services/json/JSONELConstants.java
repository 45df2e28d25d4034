/*
 * Holds shared string names for the JSON mapping code: JSON type names, their json_ and
 * json_inner_ prefixed forms, keys for context objects and messages, and the media types that mark
 * a payload as JSON.
 */
package com.galletro.adapters.services.json;

public class JSONELConstants {
	public static final String JSON = "json";
	public static final String OBJECT = "object";
	public static final String ARRAY = "array";
	public static final String SEQUENCE = "sequence";
	
	// constants for json type names 
	public static final String STRING = "string";
	public static final String BOOLEAN = "boolean";
	public static final String INTVAL = "integervalue";
	public static final String LONGVAL = "longvalue";
	public static final String DOUBLEVAL = "doublevalue";
	public static final String DECIMALVAL = "decimalvalue"; 
	
	/**
	 * The inner forms are not always the plain form with inner_ added: JSON_INNER_INTVAL ends in
	 * intvalue while JSON_INTVAL ends in integervalue, so compare against these constants rather
	 * than building the strings.
	 */
	public static final String JSON_OBJECT = "json_object";
	public static final String JSON_INNER_OBJECT = "json_inner_object";
	public static final String JSON_ARRAY = "json_array";
	public static final String JSON_INNER_ARRAY = "json_inner_array";
	public static final String JSON_STRING = "json_string";
	public static final String JSON_INNER_STRING = "json_inner_string";
	public static final String JSON_BOOLEAN = "json_boolean";
	public static final String JSON_INNER_BOOLEAN = "json_inner_boolean";
	public static final String JSON_INTVAL = "json_integervalue";
	public static final String JSON_INNER_INTVAL = "json_inner_intvalue";
	public static final String JSON_LONGVAL = "json_longvalue";
	public static final String JSON_INNER_LONGVAL = "json_inner_longvalue";
	public static final String JSON_DOUBLEVAL = "json_doublevalue";
	public static final String JSON_INNER_DOUBLEVAL = "json_inner_doublevalue";
	public static final String JSON_DECIMALVAL = "json_decimalvalue";
	public static final String JSON_INNER_DECIMALVAL = "json_inner_decimalvalue";
	public static final String JSON_SEQUENCE = "json_sequence";
	public static final String JSON_INNER_SEQUENCE = "json_inner_sequence";
	
	/**
	 * Node kinds, one for each of the nine type-name strings above other than JSON; JSONObjectPair
	 * keeps one of these beside its parent container.
	 */
	public enum JSONNodeType {
		STRING, 
		INTEGERVALUE, 
		LONGVALUE, 
		DOUBLEVALUE,
		DECIMALVALUE,
		OBJECT, 
		ARRAY, 
		BOOLEAN,
		SEQUENCE
	}
	
	public static final String JSON_ROOT_NODE = "json_root_node";
	public static final String JSON_WRITE_NODE = "json_write_node";
	public static final String CONTAINER_NODE_TYPE = "ContainerNodeType";
	
	public static final String JSON_NODE_CACHE = "JSON_NODE_CACHE";
	
	/**
	 * LevelBasedJsonResolverHelper parses a payload only when its content type contains one of
	 * these two media types as a substring, so a value such as application/json; charset=UTF-8
	 * still matches.
	 */
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String APPLICATION_JSON = "application/json";
	public static final String TEXT_JSON = "text/json";
	
	public static final String CREATE_JSON = "CREATE_JSON";
	
	/**
	 * The request and response message keys have a PRG_RS_ prefix that their field names lack, so
	 * look them up through these constants.
	 */
	public static final String REQUEST_MESSAGE = "PRG_RS_REQUEST_MESSAGE";
	public static final String REQUEST_MSG_CONTENTTYPE = "REQUEST_MSG_CONTENTTYPE";
	public static final String RESPONSE_MESSAGE = "PRG_RS_RESPONSE_MESSAGE";
	public static final String RESPONSE_MSG_CONTENTTYPE = "RESPONSE_MSG_CONTENTTYPE";

	public static final String ERROR_ON_PARSE = "ERROR_ON_PARSE";
}
