/*
 * Provides one shared Jackson mapper for the app, set up so that only explicitly annotated members
 * are read or written and null values are left out of the output. Callers either get readers and
 * writers from it or use the string helpers, which return null on failure instead of throwing.
 */
package com.obsaria.poputchik;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

public class PJackson {
	private static PJackson sInstance;
	private final ObjectMapper mObjectMapper;

	/**
	 * Lazily creates the single instance. It is synchronized so that concurrent first calls build
	 * only one.
	 */
	public static synchronized PJackson getInstance() {
		if (sInstance == null) {
			sInstance = new PJackson();
		}
		return sInstance;
	}

	private PJackson() {
		mObjectMapper = new ObjectMapper();
		mObjectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		// With every auto-detect feature off, a class takes part in JSON only through members
		// marked with annotations such as JsonProperty, JsonGetter or JsonSetter.
		mObjectMapper.configure(MapperFeature.AUTO_DETECT_GETTERS, false);
		mObjectMapper.configure(MapperFeature.AUTO_DETECT_IS_GETTERS, false);
		mObjectMapper.configure(MapperFeature.AUTO_DETECT_FIELDS, false);
		mObjectMapper.configure(MapperFeature.AUTO_DETECT_SETTERS, false);
		mObjectMapper.configure(MapperFeature.AUTO_DETECT_CREATORS, false);
		mObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
	}

	public ObjectReader getObjectReader(Class<?> clazz) {
		return mObjectMapper.reader(clazz);
	}

	public ObjectWriter getObjectWriter(boolean pretty) {
		ObjectWriter writer = mObjectMapper.writer();
		if (pretty)
			writer = writer.withDefaultPrettyPrinter();
		return writer;
	}
	
	public ObjectWriter getObjectWriter() {
		return getObjectWriter(false);
	}
	
	/**
	 * Returns null when writing throws JsonProcessingException.
	 */
	public <T> String objectToJson(T object, boolean pretty) {
		String result = null;
		try {
			result = getObjectWriter(pretty).writeValueAsString(object);
		} catch (JsonProcessingException e) {
			// do nothing
		}
		return result;
		
	}

	public <T> String objectToJson(T object) {
		return objectToJson(object, false);
		
	}
	
	/**
	 * Returns null on any read failure, such as malformed input, after passing the exception to
	 * PLogger.log.
	 */
	public <T> T jsonToObject(String message, Class<T> clazz) {
		T object = null;
		try {
			object = (T) getObjectReader(clazz).readValue(message);
		} catch (Exception e) {
			PLogger.log(e);
		}
		return object;

	}
}
