package com.galletro.adapters.services.json;

import org.codehaus.jackson.map.BeanProperty;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializerProvider;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.deser.BeanDeserializerFactory;
import org.codehaus.jackson.type.JavaType;

/**
 * Deserializer factory whose tree deserializer builds wrapped nodes that keep their source text,
 * down to a maximum depth (-1: unlimited).
 */
public class WrappedJSONDeserializerFactory extends BeanDeserializerFactory {
	/**
	 * Passed by reference to every tree deserializer made here, so they all read the same source
	 * text.
	 */
	private final JsonDeserializerContext ctx;
	private final int level;

	public WrappedJSONDeserializerFactory(JsonDeserializerContext ctx, int level) {
		this.ctx = ctx;
		this.level = level;
	}

	/**
	 * Only the JsonNode tree deserializer is replaced; bean and other deserializers still come
	 * from the base factory. The requested raw class picks the wrapped deserializer, and ctx and
	 * level pass through unchanged.
	 */
	@Override
	public JsonDeserializer<?> createTreeDeserializer(DeserializationConfig config, DeserializerProvider p,
			JavaType type, BeanProperty property) {
		return WrappedJSONNodeDeserilizer.getDeserializer(type.getRawClass(), ctx, level);
	}
}
