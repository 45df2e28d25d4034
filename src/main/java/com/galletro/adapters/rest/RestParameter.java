/*
 * Extends DefaultParameter with a RestBindingType, null until set; the field has package access,
 * so classes in this package can also reach it directly.
 */
package com.galletro.adapters.rest;

import com.galletro.caf.service.mapping.DefaultParameter;

public class RestParameter extends DefaultParameter {
    RestBindingType  restBindingType;

    public void setRestBindingType(RestBindingType restBindingType) {
        this.restBindingType = restBindingType;
    }

    public RestBindingType getRestBindingType() {
        return restBindingType;
    }


}
