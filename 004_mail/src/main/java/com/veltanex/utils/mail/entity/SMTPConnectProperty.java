/*
 * Immutable pairing of an SMTP transport with the mail session it belongs to, so callers can pass
 * both as one value.
 */
package com.veltanex.utils.mail.entity;

import com.sun.mail.smtp.SMTPTransport;

import javax.mail.Session;

public class SMTPConnectProperty {

	private final Session session;

	private final SMTPTransport transport;

	public SMTPConnectProperty(SMTPTransport transport, Session session) {
		this.transport = transport;
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	public SMTPTransport getTransport() {
		return transport;
	}

}
