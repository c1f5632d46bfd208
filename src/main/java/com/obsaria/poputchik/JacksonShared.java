/*
 * Holds one shared Jackson ObjectMapper with auto-detection of getters, is-getters, fields,
 * setters and creators switched off. Only explicitly annotated members are mapped. Empty beans
 * serialize without failing, and null properties are omitted. Callers get readers bound to a
 * class, or writers.
 */
package com.obsaria.poputchik;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

public class JacksonShared {
	
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
	static {
		OBJECT_MAPPER.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false );
		OBJECT_MAPPER.configure(MapperFeature.AUTO_DETECT_GETTERS, false);
		OBJECT_MAPPER.configure(MapperFeature.AUTO_DETECT_IS_GETTERS, false);
		OBJECT_MAPPER.configure(MapperFeature.AUTO_DETECT_FIELDS, false);
		OBJECT_MAPPER.configure(MapperFeature.AUTO_DETECT_SETTERS, false);
		OBJECT_MAPPER.configure(MapperFeature.AUTO_DETECT_CREATORS, false);
		// Exclude null fields.
		OBJECT_MAPPER.setSerializationInclusion(JsonInclude.Include.NON_NULL);
	}
	
	public static ObjectReader getObjectReader(Class<?> clazz) {
		return OBJECT_MAPPER.reader(clazz);
	}
	
	public static ObjectWriter getObjectWriter(boolean format) {
		ObjectWriter writer = OBJECT_MAPPER.writer();
		// Passing true gives indented output; false gives compact JSON.
		if (format) {
			writer = writer.withDefaultPrettyPrinter();
		}
		return writer;
	}

}
