package com.galletro.caf.rest.logutil;

import java.util.Enumeration;

import javax.servlet.ServletContext;

/**
 * Helper class to print out contents of ServletContext
 *
 */
public class ServletContextLogUtil {

	/**
	 * Get a String representation of the ServletContext Init Parameters
	 * @param servletContext
	 * @return a String representation of the ServletContext Init Parameters
	 */
	public static String getInitParams(ServletContext servletContext) {
		StringBuffer sb = new StringBuffer();
		sb.append("ServletContext Parameters:\n");
		
		Enumeration e = servletContext.getInitParameterNames();
		// A null enumeration or no parameters yields only the header line.
		while ((e != null) && e.hasMoreElements()) 
		{
			// The cast assumes every init parameter name is a String.
			String paramName = (String)e.nextElement();
			String paramValue = servletContext.getInitParameter(paramName);
			// Each parameter becomes one line, e.g. "paramName: a paramValue: b".
			sb.append("paramName: " + paramName);
			sb.append(" paramValue: " + paramValue);
			sb.append("\n");
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Get a String representation of the ServletContext Attributes
	 * @param servletContext
	 * @return a String representation of the ServletContext Attributes
	 */
	public static String getAttributes(ServletContext servletContext) {
		StringBuffer sb = new StringBuffer();
		sb.append("ServletContext Attributes:\n");
		
		Enumeration e = servletContext.getAttributeNames();
		while ((e != null) && e.hasMoreElements()) 
		{
			String attrName = (String)e.nextElement();
			// An attribute removed meanwhile reads as null and prints as "null".
			Object attrValue = servletContext.getAttribute(attrName);
			sb.append("attrName: " + attrName);
			sb.append(" attrValue: " + attrValue);
			sb.append("\n");
		}
		
		return sb.toString();
	}
}
