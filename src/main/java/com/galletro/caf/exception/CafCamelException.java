package com.galletro.caf.exception;

/**
 * Base class for Camel exceptions
 */
public class CafCamelException extends Exception {
    // The arguments are accepted but not stored
    public CafCamelException(String title, String detailFormat, Throwable cause) {
    }
}
