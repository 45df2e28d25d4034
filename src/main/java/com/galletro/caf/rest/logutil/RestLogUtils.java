package com.galletro.caf.rest.logutil;

/**
 * Logging util class for use with Rest Adapter
 *
 */
public class RestLogUtils {
}
