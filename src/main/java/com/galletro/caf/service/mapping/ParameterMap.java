package com.galletro.caf.service.mapping;

import java.util.Set;

/**
 * Parameters by name; adding a parameter replaces the one of the same name.
 */
public interface ParameterMap {
    /**
     * DefaultParameterMap returns null when no parameter has the name.
     */
    Parameter getParameter(String name);

    void addParameter(Parameter p);

    Parameter removeParameter(String name);

    Set<String> getParameterNames();
}
