package com.galletro.el.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The objects a mapping run works on, by any key (the mapping metadata the run was started with),
 * plus the keys whose entries are dropped when the run ends.
 */
public class MappingContext {
    /**
     * The caller's map is kept as given, so entries added during a run remain in it unless their
     * keys are cleared.
     */
    private final Map<Object, Object> objects;
    private final List<Object> keysToClear = new ArrayList<Object>();

    public MappingContext(Map<Object, Object> objects) {
        this.objects = objects;
    }

    public Object getObject(Object key) {
        return objects.get(key);
    }

    public void addObject(Object key, Object value) {
        objects.put(key, value);
    }

    /**
     * A key may be added twice; the second remove finds nothing.
     */
    public void addThreadLocalKeyToClear(Object key) {
        keysToClear.add(key);
    }

    /** Drops the entries registered with addThreadLocalKeyToClear. */
    public void clearThreadLocalKeys() {
        for (Object key : keysToClear) {
            objects.remove(key);
        }
        // Emptied so that a later call removes only keys registered after this one.
        keysToClear.clear();
    }
}
