/*
 * Plain mutable parameter bean; every field starts null and is set independently.
 */
package com.galletro.caf.service.mapping;

import javax.xml.namespace.QName;

public class DefaultParameter implements Parameter {
    /**
     * DefaultParameterMap uses this as the key when the parameter is added; renaming it afterwards
     * does not re-key the map.
     */
    private String name;
    private Object value;
    private QName type;

    public String getParameterName() {
        return name;
    }

    public void setParameterName(String name) {
        this.name = name;
    }

    public Object getParameterValue() {
        return value;
    }

    public void setParameterValue(Object value) {
        this.value = value;
    }

    public QName getType() {
        return type;
    }

    public void setType(QName type) {
        this.type = type;
    }
}
