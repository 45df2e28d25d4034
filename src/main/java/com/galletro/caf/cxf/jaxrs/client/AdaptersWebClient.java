/*
 * Subclasses CXF's WebClient, adding no behaviour of its own in the shown code, and passes both
 * constructors straight to it.
 */
package com.galletro.caf.cxf.jaxrs.client;

import org.apache.cxf.jaxrs.client.ClientState;
import org.apache.cxf.jaxrs.client.WebClient;

/**
 * The WebClient that AdaptersSpringJAXRSClientFactoryBean creates.
 */
public class AdaptersWebClient extends WebClient {

    public AdaptersWebClient(String baseAddress) {
        super(baseAddress);
    }

    public AdaptersWebClient(ClientState state) {
        super(state);
    }
}
