/*
 * A HashMap-backed keyed store; LevelBasedJsonResolverHelper keeps one per thread and caches its
 * mapper and deserializer context here.
 */
package com.galletro.adapters.services.json;

import java.util.HashMap;
import java.util.Map;

public class JSONResolverContext {

	private Map<Object, Object> objectsMap = new HashMap<Object, Object>();
	
	public void setObject(Object key, Object value){
		objectsMap.put(key, value);
	}
	
	public Object getObject(Object key){
		return objectsMap.get(key);
	}
	
	public String toString(){
		return objectsMap.toString();
	}
}
