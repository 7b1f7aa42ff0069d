/*
 * Wraps the Google OAuth client library in static methods that share one set of static fields. The
 * public getAuthUrl loads the client secrets JSON from the classpath or the filesystem, builds an
 * authorization code flow into the shared fields and returns the consent URL. authorizeService
 * then exchanges the returned code through that same flow and secrets, so getAuthUrl must have run
 * first in the same JVM. getUserInfo refreshes the credential, fetches the userinfo JSON and
 * parses it with the replaceable ObjectMapper. Each getAuthUrl call replaces the shared flow,
 * transport and secrets for every caller.
 */
package com.veltanex.utils.goauth;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.store.FileDataStoreFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Google OAuth Library Wrapper
 * 
 */
public class GoogleOAuthService
{	
	/**
	 * Token store location under the user's home directory, handed to the flow as its data store.
	 */
	private static final File DATA_STORE_DIR 								= new File(System.getProperty("user.home"), ".store/google_oauth");
	/**
	 * These static fields stay null until the private getAuthUrl fills them, and authorizeService
	 * and getUserInfo read them directly.
	 */
	private static FileDataStoreFactory dataStoreFactory;
	private static HttpTransport httpTransport;
	private static final JsonFactory JSON_FACTORY 							= JacksonFactory.getDefaultInstance();
	private static GoogleClientSecrets clientSecrets;
	private static GoogleAuthorizationCodeFlow flow;
	private static final Logger logger 									= LoggerFactory.getLogger(GoogleOAuthService.class);
	private static final String USER_INFO_URL								= "https://www.googleapis.com/oauth2/v3/userinfo";
	/**
	 * Not final, because setObjectMapper can swap it.
	 */
	private static ObjectMapper objectMapper								= new ObjectMapper();
	
	/**
	 * Generate Auth Url.
	 * 
	 * @param scopes List of scopes
	 * @param clientSecret location of the client secrets json
	 */
	public static final String getAuthUrl(final List<String> scopes, final String clientSecret) throws GoogleAuthException
	{
		logger.info("Retrieving client_secret.json file");
		
		try
		{
			// The secrets path is checked before the scopes, so the resource is already opened
			// when an empty scope list is rejected; both failures are wrapped as
			// GoogleAuthException below.
			if(clientSecret == null || clientSecret.isEmpty())
				throw new IllegalAccessException("clientSecret null or empty");
			InputStream is = getResource(clientSecret);
			if(scopes == null || scopes.isEmpty())
				throw new IllegalAccessException("scopes is null");
			// Later steps read only the web section of these secrets, so the JSON needs one.
			GoogleClientSecrets clientSecrets = GoogleClientSecrets.load(JSON_FACTORY, new InputStreamReader(is));
			return getAuthUrl(clientSecrets, scopes);
		} 
		catch(GeneralSecurityException|IOException|IllegalAccessException e)
		{
			// Logs the message with the cause rather than the exception itself.
			logger.error(e.getMessage(), e.getCause());
			throw new GoogleAuthException(e);
		}
	}
	
	/**
	 * Retrieves clientSecrets Json input stream from one of available location.
	 * 
	 * 1. From JAR(jar internal)
	 * 2. From External DIR
	 * 
	 * @param clientSecret location of the client secrets json
	 */
	private static InputStream getResource(final String clientSecret) throws FileNotFoundException
	{
		try
		{
			logger.info("Retrieving input stream");
			// From JAR
			InputStream is = GoogleOAuthService.class.getClassLoader().getResourceAsStream(clientSecret);
			// Lookup order is classloader resource, then class resource prefixed with the
			// separator, then the plain file path, then the separator-prefixed file path; the
			// first non-null stream wins.
			if(is == null)
			{
				is = GoogleOAuthService.class.getResourceAsStream(File.separator+clientSecret);
				// From External path
				if(is == null)
				{
					File f = new File(clientSecret);
					if(f.exists())
						is = new FileInputStream(f);
					// Reached only when the plain path does not exist; a missing prefixed file
					// throws FileNotFoundException here.
					if(is == null)
					{
						f = new File(File.separator+clientSecret);
						is = new FileInputStream(f);
					}
				}
			}
			return is;
		}
		catch(FileNotFoundException e)
		{
			logger.error(e.getMessage(), e.getCause());
			// The rethrown exception carries no message or cause, so the detail survives only in
			// the log.
			throw new FileNotFoundException();
		}
	}
	
	/**
	 * Builds the authorization code flow and generates an Auth URL from the client secrets and scopes.
	 * 
	 * @param clientSecret loaded client secrets
	 * @param scopes list of scopes
	 */
	private static final String getAuthUrl(final GoogleClientSecrets clientSecret, final List<String> scopes) throws GeneralSecurityException, IOException, GoogleAuthException
	{
		logger.info("Retrieving OAuth URL");
		try
		{
			// Every call rebuilds the data store, transport and flow, replacing the previous
			// shared state.
			dataStoreFactory = new FileDataStoreFactory(DATA_STORE_DIR);
	        httpTransport = GoogleNetHttpTransport.newTrustedTransport();
	        clientSecrets = clientSecret;
	        // Offline access asks Google for a refresh token, which getUserInfo later needs to
	        // call refreshToken.
	        flow =
	                new GoogleAuthorizationCodeFlow.Builder(
	                        httpTransport, JSON_FACTORY, clientSecret.getWeb().getClientId(), clientSecret.getWeb().getClientSecret(), scopes)
	                        .setDataStoreFactory(dataStoreFactory)
	                        .setAccessType("offline")
	                        .setApprovalPrompt("auto").build();
		}
		catch(GeneralSecurityException|IOException e)
		{
			logger.error(e.getMessage(), e.getCause());
			throw new GoogleAuthException(e);
		}
        // The first registered redirect URI is used, and authorizeService must send the same one
        // when exchanging the code.
        return flow.newAuthorizationUrl().setRedirectUri(clientSecret.getWeb().getRedirectUris().get(0)).setAccessType("offline").build();
	}
	
	/**
	 * Create Credential from Auth code.
	 * 
	 * @param code Auth code.
	 */
	public static Credential authorizeService(final String code) throws IOException
	{
		logger.info("Creating credential from code");
		try
		{
			// Depends on flow and clientSecrets set by getAuthUrl, and reuses the first redirect
			// URI so the exchange matches the consent request.
			GoogleTokenResponse response = flow.newTokenRequest(code).setRedirectUri(clientSecrets.getWeb().getRedirectUris().get(0)).execute();
			// The credential gets the transport and client id and secret so it can refresh itself,
			// then takes its tokens from the response.
			return new GoogleCredential.Builder()
															.setTransport(httpTransport)
															.setJsonFactory(JSON_FACTORY)
															.setClientSecrets(clientSecrets.getWeb().getClientId(), clientSecrets.getWeb().getClientSecret())
															.build().setFromTokenResponse(response);
		}
		catch(IOException e)
		{
			logger.error(e.getMessage(), e.getCause());
			throw new IOException(e);
		}
	}
	
	/**
	 * Get User Info from auth service.
	 * 
	 * @param credential credential
	 */
	public static GoogleUserInfo getUserInfo(final Credential credential) throws GoogleAuthException
	{
		String jsonIdentity = null;
		try
		{
			// Refreshes first, so the access token copied into the result below is the refreshed
			// one.
			credential.refreshToken();
			HttpRequestFactory requestFactory = httpTransport.createRequestFactory(credential);
			GenericUrl url = new GenericUrl(USER_INFO_URL);
			HttpRequest request = requestFactory.buildGetRequest(url);
			request.getHeaders().setContentType("application/json");
			jsonIdentity = request.execute().parseAsString();
			

			// Parsed with whatever mapper is current, then the credential's tokens are added,
			// since the userinfo response does not supply them.
			GoogleUserInfo info = objectMapper.readValue(jsonIdentity, GoogleUserInfo.class);
			info.setAccessToken(credential.getAccessToken());
			info.setRefreshToken(credential.getRefreshToken());
			return info;
		} 
		catch(IOException e)
		{
			logger.error(e.getMessage(), e.getCause());
			throw new GoogleAuthException(e);
		}
	}

	/**
	 * Retrieves the original JsonObject Mapper. Can be used to intercept the object mapper settings.
	 */
	public static ObjectMapper getObjectMapper()
	{
		return objectMapper;
	}

	/**
	 * Sets the object mapper used to parse the user info response.
	 */
	public static void setObjectMapper(ObjectMapper mapper)
	{
		// Affects all later getUserInfo calls in the JVM, since the mapper is static.
		GoogleOAuthService.objectMapper = mapper;
	}
	
}
