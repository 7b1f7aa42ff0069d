/*
 * Opens IMAP stores over IMAPS, either with a password or with XOAUTH2 and an access token as the
 * secret. Call initialize first: both connect paths layer their session properties over the shared
 * defaults it creates.
 */
package com.veltanex.utils.mail.factory;

import com.sun.mail.imap.IMAPSSLStore;
import com.sun.mail.imap.IMAPStore;

import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;

/**
 * Connects IMAP stores over IMAPS, with a password or with an OAuth2 token (XOAUTH2).
 */
public class OAuth2Authenticator {

	/**
	 * Null until initialize runs; then it holds shared defaults that look through to the JVM
	 * system properties.
	 */
	private static Properties properties;

	/**
	 * Prepares the mail-session settings that both connects share, over the JVM's system properties.
	 */
	public static void initialize() {
		// The system properties act only as fall-back defaults, so puts made on top of them never
		// change System properties.
		properties = new Properties(System.getProperties());
	}

	public static IMAPStore connectToImap(String host, int port, String userEmail, String oauthToken,
			boolean debug) throws MessagingException {
		// A new layer for each call, so the XOAUTH2 entries do not end up in the shared defaults
		// and later password logins.
		Properties props = new Properties(properties);
		props.put("mail.imaps.auth.mechanisms", "XOAUTH2");
		props.put("mail.imaps.auth.xoauth2.disable", "false");
		return connect(props, host, port, userEmail, oauthToken, debug);
	}

	public static IMAPStore connectToImap(String host, String userEmail, String password, boolean debug)
			throws MessagingException {
		// Port -1 lets JavaMail use the protocol's default port.
		return connect(new Properties(properties), host, -1, userEmail, password, debug);
	}

	private static IMAPStore connect(Properties props, String host, int port, String user, String secret,
			boolean debug) throws MessagingException {
		Session session = Session.getInstance(props);
		session.setDebug(debug);
		// IMAPSSLStore speaks IMAP over SSL; the null URLName leaves host and port to connect.
		IMAPStore store = new IMAPSSLStore(session, null);
		store.connect(host, port, user, secret);
		return store;
	}
}
