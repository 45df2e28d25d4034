package com.galletro.caf.idl;

import com.galletro.caf.idl.internal.ErrorLocatorImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Collects and logs the errors found while an IDL is read; reading goes on after them.
 */
public class ErrorReporter {
	private static final Log LOG = LogFactory.getLog(ErrorReporter.class);

	private final List<String> errors = new ArrayList<String>();

	/**
	 * Logs at error level whatever the severity, and keeps an entry such as "IDL521 [a, b]".
	 */
	public void reportError(ErrorLocatorImpl locator, String errorId, Object[] args, short severity) {
		String error = errorId + " " + Arrays.toString(args);
		LOG.error("IDL error (severity " + severity + "): " + error);
		errors.add(error);
	}

	/** The errors reported so far, as "id [args]". */
	public List<String> getErrors() {
		// This is the live list, so reports made later also show up in it.
		return errors;
	}
}
