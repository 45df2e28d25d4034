/*
 * Contract for helpers that take a JSON payload's text, its content type and its parsed node from
 * a MappingContext.
 */
package com.galletro.adapters.services.json;

import com.galletro.adapters.services.resolver.helper.ResolverHelper;
import com.galletro.el.mapping.MappingContext;

import org.codehaus.jackson.JsonNode;

public interface JsonResolverHelper extends ResolverHelper {
	public String getJsonFromPayload(MappingContext mappingContext);
	public String getContentTypeOfPayload(MappingContext mappingContext);
	public JsonNode getJsonNodeFromPayload(MappingContext mappingContext);
	
}
