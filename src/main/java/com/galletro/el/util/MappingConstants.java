package com.galletro.el.util;

/**
 * Constants of the mapping engine.
 */
public class MappingConstants {
    /** The message bundle of the mapping engine (keys MAP0nn). */
    public static final String MAP_MESSAGES = "com.galletro.el.util.MappingMessages";
}
