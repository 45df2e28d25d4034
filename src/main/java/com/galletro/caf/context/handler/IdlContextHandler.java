package com.galletro.caf.context.handler;

import com.galletro.caf.context.CafIDLServiceContext;
import com.galletro.caf.idl.idl10.Description;

/**
 * Reads the IDL a service context names.
 */
public interface IdlContextHandler {
    /**
     * DefaultIdlContextHandler returns null when the IDL cannot be read.
     */
    Description processIdlServiceContext(CafIDLServiceContext ctx);
}
