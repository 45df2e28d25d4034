package com.galletro.caf.cxf.jaxrs.utils;

import com.galletro.caf.exception.CafCxfRestException;

import java.util.Map;

/**
 * Factory for the CXF resource model objects.
 */
public interface ResourceInfoFactory {
	/* keys of the args map */
	public static final String USER_RESOURCE_MAP = "USER_RESOURCE_MAP";
	/**
	 * Callers and implementations must use these exact strings as map keys.
	 */
	public static final String USER_RESOURCE = "USER_RESOURCE";

	/**
	 * Flag keys; values arrive as untyped Object entries.
	 */
	public static final String IS_ROOT = "IS_ROOT";
	public static final String ENABLE_STATIC = "ENABLE_STATIC";

	/**
	 * 
	 * @param type
	 * @param args - args are a variable set of key/values
	 * @throws CafCxfRestException
	 */
	public Object getResourceInfo(ResourceType type, Map<String, Object> args) throws CafCxfRestException;

}
