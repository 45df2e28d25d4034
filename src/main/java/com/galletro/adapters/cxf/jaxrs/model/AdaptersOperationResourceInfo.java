/*
 * Extends CXF's per-operation resource model with three extra values: an IDL path string, an
 * operation name and a Description. Both constructors forward unchanged to OperationResourceInfo,
 * so all three start null and must be filled in through the setters after construction; the
 * getters return whatever was last set.
 */
package com.galletro.adapters.cxf.jaxrs.model;

import com.galletro.caf.idl.idl10.Description;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.cxf.jaxrs.model.ClassResourceInfo;
import org.apache.cxf.jaxrs.model.OperationResourceInfo;
import org.apache.cxf.jaxrs.model.Parameter;
import org.apache.cxf.jaxrs.model.URITemplate;

/**
 * Adapters implementation OperationResourceInfo
 * 
 *         This class adds the ability to store the IDL paths, the operation name
 *         and the description associated with an operation.
 * 
 * 
 */
public class AdaptersOperationResourceInfo extends OperationResourceInfo {
    /**
     * Held as one String, not a list; nothing here splits or checks its format.
     */
    private String idlPaths;
    private String operationName;
    private Description description;

    /**
     * Short form built from the reflected method and its owning class resource info.
     */
    public AdaptersOperationResourceInfo(Method mInvoke, ClassResourceInfo cri) {
        super(mInvoke, cri);
    }

    /**
     * Full form passes template, verb, media types, parameters and the oneway flag straight to the
     * superclass.
     */
    public AdaptersOperationResourceInfo(Method m, ClassResourceInfo cri, URITemplate template,
            String httpVerb, String consumeMediaTypes, String produceMediaTypes,
            List<Parameter> params, boolean oneway) {
        super(m, cri, template, httpVerb, consumeMediaTypes, produceMediaTypes, params, oneway);
    }

    public void setIdlPaths(String idlPaths) {
        this.idlPaths = idlPaths;
    }

    public String getIdlPaths() {
        return idlPaths;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getOperationName() {
        return operationName;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }


}
