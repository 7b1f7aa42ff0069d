/*
 * Converts between JSON text and Java objects through one shared ObjectMapper. The getJavaType
 * helpers build a Jackson JavaType for a plain class or for a collection of elements, so element
 * types are kept on reading. Each read or write failure is printed and wrapped in UtilsException.
 */
package com.veltanex.utils.cmutils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.veltanex.utils.cmutils.exception.UtilsException;

import java.io.IOException;
import java.util.Collection;

@SuppressWarnings("rawtypes")
public final class JSONUtils {
	/**
	 * With visibility ANY, fields are read and written whatever their access modifier, without
	 * needing getters. Disabling FAIL_ON_UNKNOWN_PROPERTIES means extra JSON properties are
	 * skipped instead of failing the read.
	 */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
													    .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY)
													    .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

	@SuppressWarnings("unchecked")
	public static <T> T toObject(JavaType t, String content) throws UtilsException {
		try {
			return (T) OBJECT_MAPPER.readValue(content, t);
		} catch (IOException e) {
			e.printStackTrace();
			throw new UtilsException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T toObject(Class<?> t, String content) throws UtilsException {
		try {
			return (T) OBJECT_MAPPER.readValue(content, getJavaType(t));
		} catch (IOException e) {
			e.printStackTrace();
			throw new UtilsException(e);
		}
	}

	public static final JavaType getJavaType(Class<?> t) {
		return OBJECT_MAPPER.getTypeFactory().constructType(t);
	}

	/**
	 * For example, (List.class, Foo.class) gives List<Foo>, so the elements are built as Foo
	 * rather than as maps.
	 */
	public static final JavaType getJavaType(Class<? extends Collection> collectionClass, Class<?> elementClass) {
		return OBJECT_MAPPER.getTypeFactory().constructCollectionType(collectionClass, elementClass);
	}

	@SuppressWarnings("unchecked")
	public static <T> T toObject(Class<? extends Collection> collectionClass, Class<?> elementClass, String content)
			throws UtilsException {
		try {
			return (T) OBJECT_MAPPER.readValue(content, getJavaType(collectionClass, elementClass));
		} catch (IOException e) {
			e.printStackTrace();
			throw new UtilsException(e);
		}
	}

	/**
	 * Because the shared mapper is used, fields of any visibility are written too.
	 */
	public static <T> String toJson(T t) throws UtilsException {
		try {
			return OBJECT_MAPPER.writeValueAsString(t);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			throw new UtilsException(e);
		}
	}

}
