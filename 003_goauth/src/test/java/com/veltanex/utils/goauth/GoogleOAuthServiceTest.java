/*
 * Tests GoogleOAuthService against the local sign-in server from GoogleSignInStandIn, which
 * answers token and userinfo requests from the users it registered and the codes and tokens it
 * issued. One authorization URL, built from the client_secret.json resource, is shared by the URL
 * test. Each exchange test first registers a user to get a single-use code, then trades it for a
 * Credential.
 */
package com.veltanex.utils.goauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.api.client.auth.oauth2.Credential;
import com.veltanex.utils.stubs.GoogleSignInStandIn;

class GoogleOAuthServiceTest {

	private static final List<String> SCOPES = List.of("openid", "email");

	private static GoogleSignInStandIn google;

	private static String url;

	@BeforeAll
	static void start() throws Exception {
		// start() installs the JVM-wide URL stream handler factory, which can be set only once per
		// JVM. It sends https requests for the token and userinfo hosts to the loopback server, so
		// it must run before the service opens those URLs.
		google = GoogleSignInStandIn.start();
		url = GoogleOAuthService.getAuthUrl(SCOPES, "client_secret.json");
	}

	@Test
	void authUrlCarriesClientRedirectScopesAndOfflineAccess() {
		assertTrue(url.startsWith("https://accounts.google.com/o/oauth2/auth?"), url);
		// Each query part is checked on its own, so the test does not depend on parameter order.
		// The client id and redirect must come from client_secret.json, and the two scopes are
		// joined by an encoded space.
		for (String part : List.of("client_id=cid-42.apps.googleusercontent.com",
				"redirect_uri=http://localhost:8080/callback", "scope=openid%20email", "access_type=offline"))
			assertTrue(url.contains(part), part + " in " + url);
		// An empty secret path and an empty scope list must both be rejected with
		// GoogleAuthException.
		assertThrows(GoogleAuthException.class, () -> GoogleOAuthService.getAuthUrl(SCOPES, ""));
		assertThrows(GoogleAuthException.class, () -> GoogleOAuthService.getAuthUrl(List.of(), "client_secret.json"));
	}

	@Test
	void codeIsExchangedForCredential() throws Exception {
		// The code from register is removed when it is exchanged, so each code gives exactly one
		// access token and one refresh token.
		Credential credential = GoogleOAuthService.authorizeService(google.register("ann@example.com", "Ann Lee"));
		assertTrue(credential.getAccessToken().startsWith("access-"));
		assertTrue(credential.getRefreshToken().startsWith("refresh-"));
		// An unknown code gets a 400 invalid_grant answer, which must reach the caller as
		// IOException.
		assertThrows(IOException.class, () -> GoogleOAuthService.authorizeService("code-unknown"));
	}

	@Test
	void userInfoOfCredentialCarriesItsOwnTokens() throws Exception {
		Credential credential = GoogleOAuthService.authorizeService(google.register("bo@example.com", "Bo Berg"));
		String firstAccess = credential.getAccessToken();
		// A second user is authorized in between, so getUserInfo must answer for this credential's
		// user and not for the latest one.
		GoogleOAuthService.authorizeService(google.register("tor@example.com", "Tor Dahl"));
		GoogleUserInfo info = GoogleOAuthService.getUserInfo(credential);
		assertEquals("bo@example.com", info.getEmail());
		assertEquals("Bo Berg", info.getName());
		assertEquals("Berg", info.getFamilyName());
		assertTrue(info.isEmailVerified());
		// The access token has changed, which shows a new one was obtained through the refresh
		// grant. The info must report the same tokens the credential now holds.
		assertNotEquals(firstAccess, credential.getAccessToken());
		assertEquals(credential.getAccessToken(), info.getAccessToken());
		assertEquals(credential.getRefreshToken(), info.getRefreshToken());
	}
}
