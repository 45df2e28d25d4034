package com.galletro.caf.context;

import java.io.InputStream;
import java.util.Map;

/**
 * Where an IDL is read from: its URI or a stream.
 */
public interface CafIDLServiceContext {
    Map<String, Object> getServiceProperties();

    String getIDLURI();

    /**
     * When not null, DefaultIdlContextHandler reads this instead of the URI.
     */
    InputStream getIDLInputStream();
}
