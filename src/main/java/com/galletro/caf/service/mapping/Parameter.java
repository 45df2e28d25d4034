package com.galletro.caf.service.mapping;

import javax.xml.namespace.QName;

/**
 * A named value carried in a {@link ParameterMap}, with an optional type.
 */
public interface Parameter {
    /**
     * The name is the key a ParameterMap holds the parameter under.
     */
    String getParameterName();

    void setParameterName(String name);

    Object getParameterValue();

    void setParameterValue(Object value);

    QName getType();

    void setType(QName type);
}
