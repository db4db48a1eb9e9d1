/*
 * Static entry points over one shared JsonMapper with default settings, so callers parse JSON
 * without building mappers. Empty or unparsable input yields null.
 */
package com.torvilor.weimai.util;

import com.fasterxml.jackson.core.type.TypeReference;

public class JsonHelper {

	private static JsonMapper mapper = new JsonMapper();

	public static <T> T fromJson(String jsonStr, TypeReference<T> typeReference) {
		return mapper.fromJson(jsonStr, typeReference);
	}

	public static <T> T fromJsonClass(String jsonStr, Class<T> clazz) {
		return mapper.fromJsonClass(jsonStr, clazz);
	}
}
