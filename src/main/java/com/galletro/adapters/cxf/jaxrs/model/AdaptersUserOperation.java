/*
 * Adds to CXF's UserOperation two plain string fields, IDL names and an operation name; both are
 * null until set and the getters return them unchanged.
 */
package com.galletro.adapters.cxf.jaxrs.model;

import org.apache.cxf.jaxrs.model.UserOperation;

public class AdaptersUserOperation extends UserOperation {

    private String idlNames;

    private String operationName;
    
    public void setIdlNames(String idlNames) {
        this.idlNames = idlNames;
    }

    public String getIdlNames() {
        return idlNames;
    }

    
    /**
     * @param opName the operationName to set
     */
    public void setOperationName(String opName) {
        operationName = opName;
    }


    /**
     * @return the operationName
     */
    public String getOperationName() {
        return operationName;
    }
}
