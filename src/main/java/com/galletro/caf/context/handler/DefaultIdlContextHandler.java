package com.galletro.caf.context.handler;

import com.galletro.caf.context.CafIDLServiceContext;
import com.galletro.caf.idl.idl10.Description;
import com.galletro.caf.idl.idl10.extensions.ExtensionRegistry;
import com.galletro.caf.idl.internal.DOMIDLReader;

import java.io.File;
import java.io.InputStream;
import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the IDL of a service context, from its stream or else from its URI (a path relative to the
 * working directory, or an absolute URI), with a new ExtensionRegistry.
 */
public class DefaultIdlContextHandler implements IdlContextHandler {
    private static final Log LOG = LogFactory.getLog(DefaultIdlContextHandler.class);

    public Description processIdlServiceContext(CafIDLServiceContext ctx) {
        // A relative IDLURI resolves against the working directory; an absolute URI stays as it
        // is.
        URI uri = ctx.getIDLURI() == null ? null : new File("").getAbsoluteFile().toURI().resolve(ctx.getIDLURI());
        try {
            // The stream wins over the URI; with neither, the null uri fails here and the handler
            // returns null.
            InputStream in = ctx.getIDLInputStream() != null ? ctx.getIDLInputStream() : uri.toURL().openStream();
            try {
                return new DOMIDLReader(new ExtensionRegistry()).readIDL(in, uri);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Read or parse failures are logged and give null, not an exception.
            LOG.error("Cannot read the IDL " + uri, e);
            return null;
        }
    }
}
