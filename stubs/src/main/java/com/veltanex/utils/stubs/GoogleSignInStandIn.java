// STAND-IN for Google's sign-in service, for the 003_goauth tests only: not Google's code, not part of the library.
package com.veltanex.utils.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for Google's sign-in service (oauth2.googleapis.com/token and www.googleapis.com/oauth2/v3/userinfo),
 * which can't be reached here and is not rebuilt. An in-process HTTP server on loopback; starting it installs a URL
 * stream handler that sends https requests for those two hosts to it over http. Other https hosts are refused.
 * Every answer is computed from the users registered and the codes and tokens it issued.
 */
public final class GoogleSignInStandIn {

	private static final String[] HOSTS = { "oauth2.googleapis.com", "www.googleapis.com" };

	private static GoogleSignInStandIn running;

	private final HttpServer server;

	private final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();

	private final Map<String, String> codes = new ConcurrentHashMap<>();

	private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

	private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

	private GoogleSignInStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/token", this::token);
		server.createContext("/oauth2/v3/userinfo", this::userInfo);
		server.start();
	}

	/**
	 * Starts the stand-in once per JVM and sends Google's hosts to it.
	 */
	public static synchronized GoogleSignInStandIn start() throws IOException {
		if (running == null) {
			running = new GoogleSignInStandIn();
			URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					for (String host : HOSTS)
						if (host.equals(u.getHost()))
							return new URL("http", "127.0.0.1", running.server.getAddress().getPort(), u.getFile())
									.openConnection();
					throw new IOException(u.getHost() + " is not stood in for");
				}
			} : null);
		}
		return running;
	}

	/**
	 * Registers a user and returns an authorization code for that user.
	 */
	public String register(String email, String name) {
		String sub = String.valueOf(users.size() + 1);
		Map<String, String> user = new HashMap<>();
		user.put("sub", sub);
		user.put("email", email);
		user.put("name", name);
		user.put("given_name", name.split(" ")[0]);
		user.put("family_name", name.substring(name.indexOf(' ') + 1));
		users.put(sub, user);
		String code = "code-" + UUID.randomUUID();
		codes.put(code, sub);
		return code;
	}

	private void token(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String grant = form.get("grant_type");
		String sub = "authorization_code".equals(grant) ? codes.remove("" + form.get("code"))
				: "refresh_token".equals(grant) ? refreshTokens.get("" + form.get("refresh_token")) : null;
		if (!"POST".equals(ex.getRequestMethod()) || sub == null) {
			send(ex, 400, "{\"error\":\"invalid_grant\"}");
			return;
		}
		String access = "access-" + UUID.randomUUID();
		accessTokens.put(access, sub);
		String refresh = "";
		if ("authorization_code".equals(grant)) {
			String token = "refresh-" + UUID.randomUUID();
			refreshTokens.put(token, sub);
			refresh = ",\"refresh_token\":\"" + token + "\"";
		}
		send(ex, 200, "{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"expires_in\":3600" + refresh + "}");
	}

	private void userInfo(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String sub = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
		if (sub == null) {
			send(ex, 401, "{\"error\":\"invalid_token\"}");
			return;
		}
		StringBuilder json = new StringBuilder("{\"email_verified\":true");
		users.get(sub).forEach((k, v) -> json.append(",\"").append(k).append("\":\"")
				.append(v.replace("\\", "\\\\").replace("\"", "\\\"")).append('"'));
		send(ex, 200, json.append('}').toString());
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
