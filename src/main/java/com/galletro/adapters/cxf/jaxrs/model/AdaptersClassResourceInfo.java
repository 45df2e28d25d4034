/*
 * Extends CXF's class resource model with one int setting, unknownHandlingAllowed, that callers
 * can read and write alongside the inherited resource metadata. Every constructor only forwards
 * its arguments to the matching ClassResourceInfo constructor, so the setting starts at 0
 * whichever constructor is used and has to be set afterwards.
 */
package com.galletro.adapters.cxf.jaxrs.model;

import org.apache.cxf.Bus;
import org.apache.cxf.jaxrs.model.ClassResourceInfo;

/**
 * Adapters implementation of org.apache.cxf.jaxrs.model.ClassResourceInfo
 *
 */
public class AdaptersClassResourceInfo extends ClassResourceInfo {
    // Flag indicating whether unknown elements are allowed
    private int unknownHandlingAllowed = 0;

    /**
     * Builds from an existing ClassResourceInfo through the superclass; even when cri is itself an
     * AdaptersClassResourceInfo, its unknown-handling value is not carried over and this copy
     * starts at 0.
     */
    public AdaptersClassResourceInfo(ClassResourceInfo cri) {
        super(cri);
    }

    public AdaptersClassResourceInfo(Class<?> theResourceClass, Class<?> theServiceClass, boolean theRoot, boolean enableStatic, Bus bus) {
        super(theResourceClass, theServiceClass, theRoot, enableStatic, bus);
    }

    public AdaptersClassResourceInfo(Class<?> theResourceClass, Class<?> theServiceClass, boolean theRoot, boolean enableStatic, boolean createdFromModel, Bus bus) { 
        super(theResourceClass, theServiceClass, theRoot, enableStatic, createdFromModel, bus);
    }
    
    public AdaptersClassResourceInfo(Class<?> theResourceClass, Class<?> theServiceClass, boolean theRoot, boolean enableStatic, boolean createdFromModel, String consumesTypes, String producesTypes, Bus bus) {
        super(theResourceClass, theServiceClass, theRoot, enableStatic, createdFromModel, consumesTypes, producesTypes, bus);
    }
    
    public int getUnknownHandlingAllowed() {
        return unknownHandlingAllowed;
    }

    /**
     * Any int is stored as given, with no range check.
     */
    public void setUnknownHandlingAllowed(int unknownHandlingAllowed) {
        this.unknownHandlingAllowed = unknownHandlingAllowed;
    }
}
