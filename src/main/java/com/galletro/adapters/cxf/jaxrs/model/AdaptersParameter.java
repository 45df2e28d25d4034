/*
 * Extends CXF's Parameter with a sub-type naming which context object a parameter stands for. The
 * nested enum pairs each sub-type with a fully qualified class name, read through
 * getAssociatedClassName. The constructors hand type, index, value and the optional encoding flag
 * and default value to the superclass, then store the sub-type, which may be null because nothing
 * checks it.
 */
package com.galletro.adapters.cxf.jaxrs.model;

import org.apache.cxf.jaxrs.model.Parameter;
import org.apache.cxf.jaxrs.model.ParameterType;

/**
 * Adapters specific implementation of org.apache.cxf.jaxrs.model.Parameter;
 * Added subType enums to define context parameter types and their associated classes
 * 
 */

public class AdaptersParameter extends Parameter {

    /**
     * The class names are plain strings; nothing here loads or verifies those classes.
     */
    public enum AdaptersParameterType {
        URI_INFO ("javax.ws.rs.core.UriInfo"),
        HTTP_HEADERS ("javax.ws.rs.core.HttpHeaders"),
        REQUEST ("javax.ws.rs.core.Request"),
        SECURITY_CONTEXT ("javax.ws.rs.core.SecurityContext"),
        APPLICATION ("javax.ws.rs.core.Application"),
        PROVIDERS ("javax.ws.rs.ext.Providers"),
        SERVLET_CONFIG ("javax.servlet.ServletConfig"),
        SERVLET_CONTEXT ("javax.servlet.ServletContext"),
        HTTP_SERVLET_REQUEST ("javax.servlet.http.HttpServletRequest"),
        HTTP_SEVLET_RESPONSE ("javax.servlet.http.HttpServletResponse"); 
        
        private final String className; 
        
        private AdaptersParameterType (String name){
            className = name;
        }
        
        public String getAssociatedClassName(){
            return className;
        }
         
    }
    
    private AdaptersParameterType subType;

    /**
     * Uses index 0 when no position is given.
     */
    public AdaptersParameter(ParameterType type, AdaptersParameterType subType, String aValue) {
        this(type, subType, 0, aValue);
    }

    public AdaptersParameter(ParameterType type, AdaptersParameterType subType, int ind, String aValue) {
        super(type, ind, aValue);
        setSubType(subType);
    }

    /**
     * Also carries the encoded flag and default value through to the superclass.
     */
    public AdaptersParameter(ParameterType type, AdaptersParameterType subType, int ind, String aValue, 
            boolean isEncoded, String defaultValue) {
        super(type, ind, aValue, isEncoded, defaultValue);
        setSubType(subType);
    }
 
    private ParameterType getParameterType(String type) {
        return ParameterType.valueOf(type);
    }

    public void setSubType(AdaptersParameterType subType) {
        this.subType = subType;
    }

    public AdaptersParameterType getSubType() {
        return subType;
    }
       
}
