/*
 * Kinds of CXF resource model objects a ResourceInfoFactory can build.
 */
package com.galletro.caf.cxf.jaxrs.utils;

public enum ResourceType {
	ClassResourceInfo, OperationResourceInfo, SubResourceInfo, ExceptionResourceInfo

}
