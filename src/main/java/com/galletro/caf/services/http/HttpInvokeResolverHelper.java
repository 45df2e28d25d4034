/*
 * Serves as a ResolverHelper for REST invocation that works only in the write direction. Reads
 * always return null. A write turns the base/property pair into a typed Parameter and appends it
 * to the ParameterMap in the mapping context. The body and uristring parameters get matching QName
 * types, and each header gets its own name with the shared type "header". A missing context or map
 * is logged and the write dropped, while an unsupported pair raises an ELException.
 */
package com.galletro.caf.services.http;

import com.galletro.adapters.services.resolver.helper.ResolverHelper;
import com.galletro.caf.service.mapping.DefaultParameter;
import com.galletro.caf.service.mapping.Parameter;
import com.galletro.caf.service.mapping.ParameterMap;
import com.galletro.el.mapping.MappingContext;

import javax.el.ELException;
import javax.xml.namespace.QName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpInvokeResolverHelper implements ResolverHelper {

	/**
	 * Per-instance logger bound to this class.
	 */
	protected final Log LOG = LogFactory.getLog(HttpInvokeResolverHelper.class);
	
	@Override
	public Object getValue(MappingContext mappingContext, Object base,
			Object property) {
		// Resolvers using this helper read null for every expression, which marks them resolved
		// when isNullConsideredResolved is true.
		return null;
	}

	@Override
	public void setValue(MappingContext mappingContext, Object base,
			Object property, Object value) throws ELException {
		// A null context is logged and the write abandoned rather than thrown.
		if (mappingContext == null) {
			if (LOG.isErrorEnabled()) {
				LOG.error("Rest-Invoke: MappingContext is null while trying to setValue in ParameterMap.");
			}
			return;
		}

		ParameterMap paramMap = (ParameterMap) mappingContext.getObject(ParameterMap.class);
		
		if (paramMap != null) {
			Parameter param = null;
			
			/**
			 * base = 'http' and property = 'body'
			 */
			if (base.equals("http") && property.equals("body")){
				// Both the name and the QName type are "body".
				param = newParameter("body", value, new QName("body"));
			}
			/**
			 * base = 'http' and property = 'uristring'
			 */
			else if (base.equals("http") && property.equals("uristring")){
				param = newParameter("uristring", value, new QName("uristring"));
			}
			/**
			 * base = 'http_header' and property = 'XYZ'
			 */
			else if (base.equals("http_header") && property instanceof String){
				String headerName = (String)property;
				// Headers keep their own name but share the type "header". Setting ("http_header",
				// "Accept") yields a parameter named Accept with type header.
				param = newParameter(headerName, value, new QName("header"));
			} else {
				// Any other pair, such as ("http", "statuscode"), is rejected.
				throw new ELException("Rest-Invoke:Cannot Set value '" + value + 
						"'. Invalid expression for Set for base = '" + base + "' and property = '" + property +"'");
			}
			
			if(param != null){
				// Appended without looking up an existing entry, unlike the update-or-insert in
				// the resolvers. Any handling of repeated names is left to addParameter.
				paramMap.addParameter(param);
			}
		}
		else {
			// The caller gets no exception here, so a missing map shows only in the error log.
			if (LOG.isErrorEnabled()) {
				LOG.error("Rest-Invoke: InvokeResolverHelper works off '" +
						ParameterMap.class.getSimpleName() + "' only. But it is null in the MappingContext");
			}
		}
	}

	/**
	 * Builds a DefaultParameter with name, value and type set together.
	 */
	public Parameter newParameter(String name, Object value, QName type){
		Parameter param = new DefaultParameter();
		
		param.setParameterName(name);
		param.setParameterValue(value);
		param.setType(type);
		
		return param;
	}
}
