/*
 * Accepts a string only when it parses as a URI whose scheme is http or https, ignoring case, and
 * whose host is not empty.
 */
package com.veltanex.utils.cmutils;

import java.net.URI;
import java.net.URISyntaxException;

public final class ConditionalUtils {
	private ConditionalUtils() {}

	public static boolean isValidUrl(String url) {
		try {
			URI uri = new URI(url);
			// Scheme is compared ignoring case, so "HTTPS" passes; a relative URI has a null
			// scheme and fails both tests.
			return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
					&& !NullEmptyUtils.isNullorEmpty(uri.getHost());
		} catch (URISyntaxException e) {
			return false;
		}
	}

}
