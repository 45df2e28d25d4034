package com.galletro.el.mapping.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Context objects of the current thread, by a name or a class.
 */
public class ThreadLocalContexts {
    /**
     * Each thread gets its own map on first use. Entries are removed by key, but the map itself
     * stays with the thread.
     */
    private static final ThreadLocal<Map<Object, Object>> CONTEXTS = new ThreadLocal<Map<Object, Object>>() {
        @Override
        protected Map<Object, Object> initialValue() {
            return new HashMap<Object, Object>();
        }
    };

    /** The object under name if it is of the given type, else null. */
    public static Object getThreadLocalContext(String name, Class<?> type) {
        Object context = CONTEXTS.get().get(name);
        // isInstance is false for null, so a missing name and an object of the wrong type both
        // give null.
        return type.isInstance(context) ? context : null;
    }

    /** The object under a name or a class, or null. */
    public static Object getThreadLocalContext(Object key) {
        return CONTEXTS.get().get(key);
    }

    public static void setThreadLocalContext(Object key, Object value) {
        CONTEXTS.get().put(key, value);
    }

    public static void clearThreadLocalContext(Object key) {
        CONTEXTS.get().remove(key);
    }
}
