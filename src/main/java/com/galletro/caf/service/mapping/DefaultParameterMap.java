/*
 * Stores parameters under their names in a synchronized, insertion-ordered map; adding one whose
 * name is already taken replaces the earlier one.
 */
package com.galletro.caf.service.mapping;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DefaultParameterMap implements ParameterMap {
    private Map<String, Parameter> params = Collections.synchronizedMap(new LinkedHashMap<String, Parameter>());

    public Parameter getParameter(String name) {
        return params.get(name);
    }

    public void addParameter(Parameter p) {
        params.put(p.getParameterName(), p);
    }

    public Parameter removeParameter(String name) {
        return params.remove(name);
    }

    public Set<String> getParameterNames() {
        // A live view, not a copy: later additions and removals through the map show in it.
        return params.keySet();
    }
}
