/*
 * Per-rule object cache over a plain HashMap: lookups give null for unknown keys, and adding under
 * an existing key replaces the value.
 */
package com.galletro.el.mapping;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects cached for the rule being evaluated.
 */
public class RuleContext {
    private final Map<Object, Object> objects = new HashMap<Object, Object>();

    public Object getContextObject(Object key) {
        return objects.get(key);
    }

    public void addContextObject(Object key, Object value) {
        objects.put(key, value);
    }
}
