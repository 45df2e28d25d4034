/*
 * Builds JAX-RS web clients through Camel's Spring client factory while using its own service
 * factory and client type. The constructor installs an inner service factory whose service is
 * built from the outer factory's address at the moment it is requested. createWebClient creates
 * the endpoint, makes an AdaptersWebClient for the address, initializes it, fires the
 * client-created event, and logs then wraps any failure.
 */
package com.galletro.adapters.cxf.jaxrs.spring;

import com.galletro.caf.cxf.jaxrs.client.AdaptersWebClient;

import org.apache.camel.component.cxf.spring.SpringJAXRSClientFactoryBean;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.endpoint.Endpoint;
import org.apache.cxf.jaxrs.JAXRSServiceFactoryBean;
import org.apache.cxf.jaxrs.JAXRSServiceImpl;
import org.apache.cxf.jaxrs.client.ClientState;
import org.apache.cxf.jaxrs.client.WebClient;
import org.apache.cxf.service.Service;
import org.apache.cxf.service.factory.FactoryBeanListener;

public class AdaptersSpringJAXRSClientFactoryBean extends SpringJAXRSClientFactoryBean {
    
    protected Log LOG = LogFactory.getLog(AdaptersSpringJAXRSClientFactoryBean.class);
    
    public AdaptersSpringJAXRSClientFactoryBean() {
        setServiceFactory(new AdaptersJAXRSServiceFactoryBean());
    }
    
    public WebClient createWebClient()  {
        try {
            Endpoint ep = createEndpoint();            
            ClientState actualState = null;
            
            AdaptersWebClient client = actualState == null
                ? new AdaptersWebClient(getAddress())
                : new AdaptersWebClient(actualState);
            initClient(client, ep, actualState == null);
            // Listeners on the service factory receive CLIENT_CREATED with the client and endpoint
            // as arguments.
            getServiceFactory().sendEvent(FactoryBeanListener.Event.CLIENT_CREATED,
                                          new Object[] {client, ep});
            return client;
        }
        catch (Exception ex) {
            // Only the exception class and message are logged; the full exception is kept as the
            // cause of the unchecked exception thrown to the caller.
            LOG.error(ex.getClass().getName() + " : " + ex.getLocalizedMessage());
            throw new RuntimeException(ex);
        }
    }
    
    
    /**
     * Non-static so that getService can read the outer factory's address; each call returns a new
     * JAXRSServiceImpl built from that address and this factory's service name.
     */
    class AdaptersJAXRSServiceFactoryBean extends JAXRSServiceFactoryBean {
        @Override
        public Service getService() {
            return new JAXRSServiceImpl(AdaptersSpringJAXRSClientFactoryBean.this.getAddress(), getServiceName());
        }
    }
}
