/*
 * Turns a mapping context's payload into a Jackson tree of wrapped nodes, with subclasses
 * supplying the JSON text and its content type. The mapper and its JsonDeserializerContext are
 * built once per thread and kept in a thread-local JSONResolverContext. Later calls reuse them and
 * only swap in the new source text. The level is fixed into the mapper when it is first built on a
 * thread, so later calls on that thread keep that depth limit whatever their own level.
 */
package com.galletro.adapters.services.json;

import com.galletro.adapters.services.json.resolvers.exception.JSONELException;
import com.galletro.adapters.services.json.wrapper.WrappedJsonNodeFactory;
import com.galletro.el.mapping.MappingContext;
import com.galletro.el.mapping.context.ThreadLocalContexts;

import java.io.IOException;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.deser.StdDeserializerProvider;

public abstract class LevelBasedJsonResolverHelper implements
		JsonResolverHelper {

	/**
	 * Depth at which the deserializer stops descending and keeps only raw text; the default -1 is
	 * never reached, because parsed depths start at 1.
	 */
	int level = -1;

	public LevelBasedJsonResolverHelper(int level) {
		this.level = level;
	}

	public LevelBasedJsonResolverHelper() {
	}

	public JsonNode getJsonNodeFromPayload(MappingContext mappingContext) {
		JsonNode node = null;
		String jsonString = getJsonFromPayload(mappingContext);
		if (jsonString != null) {
			String contentType = getContentTypeOfPayload(mappingContext);
			// A null text, or a content type without application/json or text/json, returns null
			// rather than throwing.
			if (contentType != null
					&& (contentType
							.contains(JSONELConstants.APPLICATION_JSON) || contentType
							.contains(JSONELConstants.TEXT_JSON))) {
				ObjectMapper mapper = getObjectMapper(jsonString);
				try {
					// Every parse failure is rethrown as JSONELException, keeping the cause.
					node = mapper.readValue(jsonString, JsonNode.class);
				} catch (JsonParseException e) {
					throw new JSONELException(e.getMessage(), e);
				} catch (JsonMappingException e) {
					throw new JSONELException(e.getMessage(), e);
				} catch (IOException e) {
					throw new JSONELException(e.getMessage(), e);
				}
			}
		}
		return node;
	}

	public JSONResolverContext getJSONResolverContext() {
		JSONResolverContext jsonResolverContext = (JSONResolverContext) ThreadLocalContexts
				.getThreadLocalContext(JSONResolverContext.class);

		if (jsonResolverContext == null) {
			jsonResolverContext = new JSONResolverContext();
			ThreadLocalContexts.setThreadLocalContext(
					JSONResolverContext.class, jsonResolverContext);
		}
		return jsonResolverContext;
	}

	public ObjectMapper getObjectMapper(String jsonString) {
		JsonFactory factory = JsonFactoryCreator.getInstance();

		JSONResolverContext jsonResolverContext = getJSONResolverContext();
		ObjectMapper mapper = (ObjectMapper) jsonResolverContext
				.getObject(ObjectMapper.class);
		if (mapper == null) {
			JsonDeserializerContext ctx = new JsonDeserializerContext();
			ctx.setOriginalString(jsonString);
			mapper = new ObjectMapper(factory, null,
					new StdDeserializerProvider(
							new WrappedJSONDeserializerFactory(ctx, level)));
			mapper.setNodeFactory(WrappedJsonNodeFactory.instance);
			jsonResolverContext.setObject(ObjectMapper.class, mapper);
			jsonResolverContext.setObject(JsonDeserializerContext.class, ctx);
		} else {
			JsonDeserializerContext ctx = (JsonDeserializerContext) jsonResolverContext
					.getObject(JsonDeserializerContext.class);
			// This must happen before parsing, because the deserializer cuts every node's text
			// from this string; stale text would give wrong slices or an index error.
			ctx.setOriginalString(jsonString);
		}
		return mapper;
	}
}
