package com.galletro.caf.idl.internal;

/**
 * Where a reported error was found (positions are not tracked).
 */
public class ErrorLocatorImpl {
}
