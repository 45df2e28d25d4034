/*
 * Holds one mapping from an IDL parameter name to a REST parameter name, with the RestBindingType
 * telling where the REST value is bound, such as PATH or QUERY. The constructor sets all three
 * through the setters; they stay mutable and none is checked for null.
 */
package com.galletro.adapters.rest;

public class RestBindingInfo {
    private String idlParamName;
    private String restParamName;
    private RestBindingType bindingType;

    public RestBindingInfo(String idlParamName, String restParamName, RestBindingType bindingType) {
        super();
        setIdlParamName(idlParamName);
        setRestBindingType(bindingType);
        setRestParamName(restParamName);
    }

    public void setIdlParamName(String idlParamName) {
        this.idlParamName = idlParamName;
    }

    public String getIdlParamName() {
        return idlParamName;
    }

    public void setRestParamName(String restParamName) {
        this.restParamName = restParamName;
    }

    public String getRestParamName() {
        return restParamName;
    }

    public void setRestBindingType(RestBindingType bindingType) {
        this.bindingType = bindingType;
    }

    public RestBindingType getRestBindingType() {
        return bindingType;
    }


}
