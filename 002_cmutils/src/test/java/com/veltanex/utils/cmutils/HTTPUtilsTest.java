/*
 * Tests the HTTPUtils fluent builder against two local servers: a JDK HttpServer on a loopback
 * port picked by the system, shared by all tests through static fields, and a one-shot raw socket.
 * Each chain sets the URL and result type, optionally headers, cookies and data, and ends with
 * restGet, restPost or restPut, which sends the request and parses the reply. Response headers and
 * cookies remain readable on the same HTTPUtils instance afterwards. Failure cases expect
 * HTTPException for a 404 answer and IllegalArgumentException for a malformed URL or a PUT without
 * data.
 */
package com.veltanex.utils.cmutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.veltanex.utils.cmutils.exception.HTTPException;
import com.veltanex.utils.cmutils.pojo.UserAddPojo;
import com.veltanex.utils.cmutils.pojo.UsersPojo;

class HTTPUtilsTest {

	private static HttpServer server;

	private static String base;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system choose a free port; it is read back into base once the server has
		// started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// echoes what it got as JSON; /users answers a list, /missing a 404
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// /users answers a fixed two-element array whose second element has only an id, so the
			// missing fields stay at their defaults. Every other path gets an object echoing the
			// method, the raw body and three request headers. The "" + prefix turns an absent
			// header into the string null, because Map.of rejects null values.
			byte[] out = (path.equals("/users") ? "[{\"id\":1,\"name\":\"Ann\",\"address\":{\"street\":\"Main\"}},{\"id\":2}]"
					: new ObjectMapper().writeValueAsString(Map.of("method", ex.getRequestMethod(), "body", body,
							"type", "" + ex.getRequestHeaders().getFirst("Content-Type"),
							"header", "" + ex.getRequestHeaders().getFirst("X-Req"),
							"cookie", "" + ex.getRequestHeaders().getFirst("Cookie")))).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json");
			// Echoing the method lets a test confirm that the response headers it reads belong to
			// its own call; Set-Cookie supplies the sid value that getCookie must return.
			ex.getResponseHeaders().add("X-Trace", "t-" + ex.getRequestMethod());
			ex.getResponseHeaders().add("Set-Cookie", "sid=s1; Path=/");
			// Passing the exact body length sends a Content-Length instead of chunked encoding,
			// and /missing is the only path answered with 404.
			ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void getReadsJsonListAndResponseHeadersAndCookies() throws Exception {
		// The two-class addType asks for a list whose elements are mapped to UsersPojo; the name
		// field access below only works if they are.
		HTTPUtils http = HTTPUtils.getHttpUtils().addUrl(base + "/users").addType(List.class, UsersPojo.class);
		List<UsersPojo> users = http.restGet();
		assertEquals(2, users.size());
		assertEquals("Ann", users.get(0).name);
		// Comparing through toString holds whether or not UserAddPojo defines equals; suite is
		// absent from the JSON and so is null.
		assertEquals(new UserAddPojo("Main", null).toString(), users.get(0).address.toString());
		assertEquals("t-GET", http.getHeader("X-Trace"));
		assertEquals("s1", http.getCookie("sid"));
	}

	@Test
	void postAndPutSendTheirDataWithHeadersAndCookies() throws Exception {
		Map<String, String> json = HTTPUtils.getHttpUtils().addUrl(base + "/echo").addType(Map.class)
				.addHeader("Content-Type", HTTPUtils.APPLICATION_JSON).addHeader("X-Req", "r1")
				.addCookie("token", "c1", "127.0.0.1").addData("user", new UsersPojo(3, "Bo", null)).restPost();
		assertEquals("POST", json.get("method"));
		// With a JSON Content-Type the echoed body is only the object's JSON, without the data key
		// user, and a null address is written out explicitly.
		assertEquals("{\"id\":3,\"name\":\"Bo\",\"address\":null}", json.get("body"));
		assertEquals("application/json", json.get("type"));
		assertEquals("r1", json.get("header"));
		// contains is used because the Cookie header may hold more than this one pair.
		assertTrue(json.get("cookie").contains("token=c1"), json.get("cookie"));

		Map<String, String> form = HTTPUtils.getHttpUtils().addUrl(base + "/echo").addType(Map.class)
				.addData("name", "Bo").addData("city", "Oslo").restPost();
		// Without a Content-Type header the pairs go out form-encoded; the pattern accepts either
		// order since this test does not fix the order of the pairs.
		assertTrue(form.get("body").matches("name=Bo&city=Oslo|city=Oslo&name=Bo"), form.get("body"));
		// startsWith allows a charset or other parameter after the form media type.
		assertTrue(form.get("type").startsWith(HTTPUtils.APPLICATION_FORM_ENCODED));

		Map<String, String> put = HTTPUtils.getHttpUtils().addUrl(base + "/echo").addType(Map.class)
				.addData("name", "Cy").restPut();
		assertEquals("PUT", put.get("method"));
		assertEquals("name=Cy", put.get("body"));
	}

	@Test
	void failedAnswersAndBadRequestsAreRefused() {
		assertThrows(HTTPException.class,
				() -> HTTPUtils.getHttpUtils().addUrl(base + "/missing").addType(Map.class).restGet());
		assertThrows(IllegalArgumentException.class,
				() -> HTTPUtils.getHttpUtils().addUrl("not a url").addType(Map.class).restGet());
		assertThrows(IllegalArgumentException.class,
				() -> HTTPUtils.getHttpUtils().addUrl(base + "/echo").addType(Map.class).restPut());
	}

	@Test
	void plainTextComesBackAsSentAndTheConnectionIsClosed() throws Exception {
		// A backlog of 1 on the loopback address is enough for the single client; a raw socket
		// lets the test see whether the client closes its connection.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// answers one request, then waits for the client to close the connection
			CompletableFuture<Integer> afterAnswer = CompletableFuture.supplyAsync(() -> {
				try (Socket s = listener.accept()) {
					s.setSoTimeout(5000);
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					while (!in.readLine().isEmpty());
					// Content-Length 3 covers exactly a, newline and b, so the expected body keeps
					// its inner line break.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 3\r\n\r\na\nb".getBytes());
					// The read blocks until the client sends more or closes. -1 means the client
					// closed the connection; if nothing arrives within the 5000 ms timeout, the
					// read fails with an IOException and -2 is returned.
					return in.read();
				} catch (IOException e) {
					return -2;
				}
			});
			// With String.class the body is returned as text unchanged, including its newline.
			assertEquals("a\nb", HTTPUtils.getHttpUtils().addUrl("http://127.0.0.1:" + listener.getLocalPort() + "/text")
					.addType(String.class).restGet());
			assertEquals(-1, afterAnswer.get());
		}
	}
}
