/*
 * Carries the host, port, credentials and debug switch that the SMTP and IMAP services read on
 * every connect; one instance configures one account.
 */
package com.veltanex.utils.mail.config;

/**
 * Where and as whom the mail services connect.
 */
public class MailProperties {

	private String host;

	/**
	 * Kept as text; the SMTP service turns it into a number with Integer.valueOf, so a null or
	 * non-numeric value fails there.
	 */
	private String port;

	private String username;

	private String password;

	/**
	 * When non-empty, the services log in with this token through XOAUTH2 instead of the password.
	 */
	private String authToken;

	private boolean debug;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}
