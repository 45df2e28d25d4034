package com.galletro.caf.services.soap;

/**
 * Constants of the SOAP and HTTP services.
 */
public class SoapConstants {
    /** The message bundle of the services (keys EXP_HTTPnnnn). */
    public static final String SOAP_MESSAGES = "com.galletro.caf.services.soap.SoapMessages";
}
