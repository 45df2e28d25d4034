/*
 * Extends CXF's UserResource with an unknownHandlingAllowed value held as a String, unlike the int
 * of the same name on AdaptersClassResourceInfo, and nothing here converts between the two. Each
 * constructor forwards to the matching UserResource constructor, leaving the value null until the
 * setter is called.
 */
package com.galletro.adapters.cxf.jaxrs.model;

import java.util.List;

import org.apache.cxf.jaxrs.model.UserOperation;
import org.apache.cxf.jaxrs.model.UserResource;

public class AdaptersUserResource extends UserResource {

    
    private String unknownHandlingAllowed;

    
    public AdaptersUserResource() {
        super();
    }

    public AdaptersUserResource(String className) {
        super(className);
    }

    public AdaptersUserResource(String className, String pathValue) {
        super(className, pathValue);
    }

    
    
    public AdaptersUserResource(String className, String pathValue, List<UserOperation> ops) {
        super(className, pathValue, ops);
     
    }

    public String getUnknownHandlingAllowed() {
        return unknownHandlingAllowed; 
    }

    public void setUnknownHandlingAllowed(String unknownHandlingAllowed) {
        this.unknownHandlingAllowed = unknownHandlingAllowed;
    }
    
    
}
