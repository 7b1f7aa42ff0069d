/*
 * Helpers that report whether a string, collection, map or number is null or empty, with some
 * string checks also treating placeholder words as empty.
 */
package com.veltanex.utils.cmutils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class NullEmptyUtils {
	private NullEmptyUtils() {}
	
	public static boolean isNullorEmpty(String val) {
		return isNull(val) || val.isEmpty();
	}
	
	public static boolean isNullorEmpty(List<?> val) {
		return isNull(val) || val.isEmpty();
	}
	
	public static boolean isNullorEmpty(Collection<?> val) {
		return isNull(val) || val.isEmpty();
	}
	
	/**
	 * Zero counts as empty, and because of the intValue test any value that truncates to zero does
	 * as well. For 0.5, doubleValue is 0.5 but intValue is 0, so it returns true.
	 */
	public static boolean isNullorEmpty(Number val) {
		return isNull(val) || val.doubleValue() == 0 || val.intValue() == 0;
	}
	
	public static boolean isNullorEmpty(Map<?,?> val) {
		return isNull(val) || val.isEmpty();
	}
	
	public static boolean isNullorEmptyString(String val) {
		return isNull(val) || val.isEmpty() || val.trim().equalsIgnoreCase("empty");
	}
	
	/**
	 * The words "empty" and "null" count as empty, ignoring case and surrounding whitespace. For
	 * example, " NULL " returns true.
	 */
	public static boolean isNullorEmptyOrNullString(String val) {
		return isNull(val) || val.isEmpty() || val.trim().equalsIgnoreCase("empty") || val.trim().equalsIgnoreCase("null");
	}
	
	public static boolean isNull(Object val) {
		return null == val;
	}
	
}
