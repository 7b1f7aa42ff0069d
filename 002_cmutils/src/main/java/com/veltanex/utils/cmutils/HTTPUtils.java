/*
 * Builds and sends one HTTP GET, POST or PUT with Apache HttpClient and turns the reply into
 * either a typed object or a raw string. getHttpUtils creates an instance, and the add methods
 * fill its URL, target type, headers, cookies and body pairs before a rest call. The rest calls
 * validate that state, send it through sendRequest and then store the reply's headers and cookies
 * on the instance for getHeader, getCookie and getAllHeaders. A reply is parsed with JSONUtils
 * into the stored type only when its Content-Type contains application/json.
 */
package com.veltanex.utils.cmutils;

import com.fasterxml.jackson.databind.JavaType;
import com.veltanex.utils.cmutils.exception.HTTPException;
import com.veltanex.utils.cmutils.exception.UtilsException;
import com.veltanex.utils.cmutils.types.KeyValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;

public final class HTTPUtils {
	public enum HTTPHeaderCookie {
		COOKIE, HEADER;
	}

	public static final String APPLICATION_JSON = "application/json";
	/**
	 * The match is exact apart from case, so a request header of "application/json; charset=UTF-8"
	 * does not switch the body to JSON. The reply check at isJson(HttpResponse) uses contains and
	 * would accept it.
	 */
	private static boolean isJson(String headerValue) {
		return APPLICATION_JSON.equalsIgnoreCase(headerValue);
	}

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static final String APPLICATION_FORM_ENCODED = "application/x-www-form-urlencoded";
	/**
	 * Both stay null until a request completes and setHeadersCookies fills them, so the getters
	 * throw before then.
	 */
	private Header[] responseHeaders = null;
	private List<Cookie> cookies = null;
	private String url;
	private JavaType type;

	private HTTPUtils() {
	}

	/**
	 * A header's value is kept in the key slot of the pair with null as the second slot. A
	 * cookie's pair holds the value and then the domain. A second call with the same name replaces
	 * the earlier entry.
	 */
	private Map<String, KeyValuePair<String, String>> headers = new HashMap<String, KeyValuePair<String, String>>();
	private Map<String, KeyValuePair<String, String>> cookie = new HashMap<String, KeyValuePair<String, String>>();
	/**
	 * Because this is a HashSet, body pairs have no fixed order.
	 */
	private Set<KeyValuePair> data = new HashSet<KeyValuePair>();
	
	/**
	 * The first header whose name matches, ignoring case, wins. An absent header raises
	 * IllegalStateException rather than returning null.
	 */
	public String getHeader(String header) {
		if (null == responseHeaders || responseHeaders.length == 0)
			throw new IllegalStateException(" no response headers found");
		
			Optional<Header> hdr = Arrays.stream(responseHeaders)
									.filter(v -> v.getName().equalsIgnoreCase(header))
									.findFirst();
			if(!hdr.isPresent()) throw new IllegalStateException(" header " + header + " not found");

		return hdr.get().getValue();
	}
	
	public String getCookie(String name) {
		if (NullEmptyUtils.isNullorEmpty(cookies))
			throw new IllegalStateException(" no response cookies found");
		
		// findFirst keeps encounter order even on a parallel stream. Since the request and the
		// reply share one cookie store, the cookies sent out are also found here.
		Optional<Cookie> cookie = 
								cookies.parallelStream()
									   .filter(v -> v.getName().equalsIgnoreCase(name))
									   .findFirst();
		if (!cookie.isPresent()) throw new IllegalStateException(" cookie " + name + " not found");
		return cookie.get().getValue();
	}
	
	public Header[] getAllHeaders() {
		if (null == responseHeaders || responseHeaders.length == 0)
			throw new IllegalStateException(" no response headers found");
		
		return responseHeaders;
	}
	/**
	 * Key and value share one type parameter. For a JSON body only the value of a single pair is
	 * sent.
	 */
	public <T> HTTPUtils addData(T k, T v) {
		data.add(new KeyValuePair<T, T>(k, v));
		return this;
	}

	public static final HTTPUtils getHttpUtils() {
		return new HTTPUtils();
	}

	/**
	 * validate requires a type even when the reply turns out not to be JSON and is returned as a
	 * string.
	 */
	public HTTPUtils addType(Class<?> type) {
		this.type = JSONUtils.getJavaType(type);
		return this;
	}

	public HTTPUtils addType(Class<? extends Collection> collectionClass, Class<?> elementClass) {
		this.type = JSONUtils.getJavaType(collectionClass, elementClass);
		return this;
	}

	public HTTPUtils addUrl(String url) {
		this.url = url;
		return this;
	}

	public HTTPUtils addHeader(String name, String value) {
		headers.put(name, new KeyValuePair<String, String>(value, null));
		return this;
	}

	public final HTTPUtils addCookie(String name, String value, String domain) {
		cookie.put(name, new KeyValuePair<String, String>(value, domain));
		return this;
	}

	public <T> T restGet() throws HTTPException {
		validate();
		HttpRequestBase get = new HttpGet(url);
		return sendRequest(get);
	}

	/**
	 * POST and PUT also need at least one data pair, which validatePost checks.
	 */
	public <T, V, K> T restPost() throws HTTPException {
		validatePost();
		HttpRequestBase post = new HttpPost(url);
		return sendRequest(post);
	}

	public <T, V, K> T restPut() throws HTTPException {
		validatePost();
		HttpRequestBase put = new HttpPut(url);
		return sendRequest(put);
	}

	private <T> T sendRequest(HttpRequestBase httpRequestBase) throws HTTPException {
		CookieStore cookieStore = getCookieStore();
		HttpResponse httpResponse = null;
		// A new client is built for every request around the cookie store and is closed by the
		// try-with-resources block.
		try (CloseableHttpClient client = HttpClientBuilder.create().setDefaultCookieStore(cookieStore).build()) {
			boolean isJson = false;
			if (!NullEmptyUtils.isNullorEmpty(headers)) {
				for (Map.Entry<String, KeyValuePair<String, String>> e : headers.entrySet()) {
					// Once any header value is application/json, the flag stays true. For example,
					// adding "Content-Type: application/json" makes the body JSON instead of
					// form-encoded.
					isJson = !isJson ? isJson(e.getValue().getKey()) : isJson;
					httpRequestBase.addHeader(e.getKey(), e.getValue().getKey());
				}
			}
			// Only entity-enclosing requests (POST and PUT here) get a body. A GET sends none.
			if (httpRequestBase instanceof HttpEntityEnclosingRequestBase) {
				((HttpEntityEnclosingRequestBase) httpRequestBase).setEntity(getEntity(isJson));
			}
			HttpClientContext context = HttpClientContext.create();
			// Passing the same store through the context means that after execute it holds the
			// cookies that were sent plus any the reply set.
			context.setCookieStore(cookieStore);
			httpResponse = client.execute(httpRequestBase, context);
			setHeadersCookies(httpResponse, context);
			String result = parseHTTPResponse(httpResponse);
			// The flag is recomputed from the reply, so the request's content type has no say in
			// how the reply is decoded. A non-JSON reply is cast unchecked to T as a String.
			isJson = isJson(httpResponse);
			return isJson ? JSONUtils.toObject(type, result) : (T) result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new HTTPException(e);
		}
	}

	private void setHeadersCookies(HttpResponse httpResponse, HttpClientContext context) {
		responseHeaders = httpResponse.getAllHeaders();
		cookies = context.getCookieStore().getCookies();
	}

	private CookieStore getCookieStore() throws HTTPException {
		BasicCookieStore cookieStore = new BasicCookieStore();
		if (!NullEmptyUtils.isNullorEmpty(this.cookie)) {
			// Every cookie gets an expiry 100 days from now and path "/", and its domain comes
			// from addCookie.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_YEAR, 100);
			Date date = calendar.getTime();

			for (Map.Entry<String, KeyValuePair<String, String>> e : this.cookie.entrySet()) {
				BasicClientCookie cookie = new BasicClientCookie(e.getKey(), e.getValue().getKey());
				cookie.setDomain(e.getValue().getVal());
				cookie.setPath("/");
				cookie.setExpiryDate(date);
				cookie.setAttribute("domain", "true");
				cookieStore.addCookie(cookie);
			}
		}
		return cookieStore;
	}

	private boolean isJson(HttpResponse httpResponse) {
		String contentType = httpResponse.getFirstHeader("Content-Type").getValue();
		// The check uses contains, so a reply typed "application/json; charset=UTF-8" still counts
		// as JSON.
		return !NullEmptyUtils.isNullorEmpty(contentType) && contentType.trim().contains(APPLICATION_JSON);
	}

	private String parseHTTPResponse(HttpResponse httpResponse) throws HTTPException {
		// Only status 200 counts as success. A 201 with reason "Created" throws
		// IllegalStateException("Created 201").
		if (null == httpResponse || (httpResponse.getStatusLine() != null
				&& httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)) {

			String res = (null != httpResponse && null != httpResponse.getStatusLine()
					&& null != httpResponse.getStatusLine().getReasonPhrase())
							? httpResponse.getStatusLine().getReasonPhrase() + " "
									+ httpResponse.getStatusLine().getStatusCode()
							: "failed to get response";

			throw new IllegalStateException(res);
		}

		try (BufferedReader rd = new BufferedReader(
					new InputStreamReader(httpResponse.getEntity().getContent(),UTF_8))) {
			String line = "";
			// Lines are rejoined with "\n", so CRLF line endings become LF and a trailing newline
			// is dropped.
			StringJoiner read = new StringJoiner("\n");
			while ((line = rd.readLine()) != null) {
				read.add(line);
			}
			return read.toString();
		} catch (UnsupportedOperationException | IOException e) {
			throw new HTTPException(e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private HttpEntity getEntity(boolean isJson) throws HTTPException {
		if (isJson) {
			KeyValuePair kv = data.iterator().next();
			try {
				return new StringEntity(JSONUtils.toJson(kv.getVal()), UTF_8);
			} catch (UtilsException e) {
				e.printStackTrace();
				throw new HTTPException(e);
			}
		} else {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			for (KeyValuePair p : data) {
				nvps.add(new BasicNameValuePair(p.getKey().toString(), p.getVal().toString()));
			}

			return new UrlEncodedFormEntity(nvps, UTF_8);

		}
	}

	private void validatePost() {
		validate();
		if (NullEmptyUtils.isNullorEmpty(data))
			throw new IllegalArgumentException("entity cannot be null");
	}

	/**
	 * The URL must be non-empty and pass ConditionalUtils.isValidUrl, and a target type must be
	 * set. Both failures throw IllegalArgumentException.
	 */
	private void validate() {
		if (NullEmptyUtils.isNullorEmpty(url) || !ConditionalUtils.isValidUrl(url))
			throw new IllegalArgumentException("provide proper url");
		if (null == type)
			throw new IllegalArgumentException("type cannot be null");
	}

}
