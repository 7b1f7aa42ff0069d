/*
 * Builds a MimeMessage from an EmailEntity and sends it over one SMTP transport per call. connect
 * decides the login: a non-empty auth token enables XOAUTH2 with the token as the secret,
 * otherwise the password is used. sendMail fills the sender, the TO, CC and BCC lists, the subject
 * and one body, sends to all recipients, and closes the transport in finally.
 */
package com.veltanex.utils.mail.service;

import com.veltanex.utils.cmutils.NullEmptyUtils;
import com.veltanex.utils.mail.config.MailProperties;
import com.veltanex.utils.mail.entity.EmailEntity;
import com.veltanex.utils.mail.entity.SMTPConnectProperty;
import com.veltanex.utils.mail.exception.MailException;
import com.sun.mail.smtp.SMTPTransport;

import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends mails over SMTP, with a password or with an OAuth2 token (XOAUTH2).
 */
public class SMTPMailService {

	private final MailProperties mailProperties;

	public SMTPMailService(MailProperties mailProperties) {
		this.mailProperties = mailProperties;
	}

	public void sendMail(EmailEntity email) throws MailException {
		// Null until connect succeeds, so finally only closes a transport that was opened.
		SMTPConnectProperty connection = null;
		try {
			connection = connect();
			MimeMessage message = new MimeMessage(connection.getSession());
			message.setFrom(new InternetAddress(email.getFrom()));
			addRecipients(message, Message.RecipientType.TO, email.getTo());
			addRecipients(message, Message.RecipientType.CC, email.getCc());
			addRecipients(message, Message.RecipientType.BCC, email.getBcc());
			// UTF-8 lets the subject carry characters outside ASCII.
			message.setSubject(email.getSubject(), "UTF-8");
			// Only one body is sent: a non-empty bodyHtml wins, else bodyText is used as plain
			// text.
			if (NullEmptyUtils.isNullorEmpty(email.getBodyHtml()))
				message.setText(email.getBodyText(), "UTF-8");
			else
				message.setContent(email.getBodyHtml(), "text/html; charset=UTF-8");
			// Writes the headers that follow from the content set above before the message goes
			// out.
			message.saveChanges();
			// getAllRecipients covers the TO, CC and BCC lists that were set.
			connection.getTransport().sendMessage(message, message.getAllRecipients());
		} catch (MessagingException e) {
			throw new MailException(e);
		} finally {
			if (connection != null) {
				try {
					connection.getTransport().close();
				} catch (MessagingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each call builds its own session over the system properties, so token settings never carry
	 * over to a later password login.
	 */
	private SMTPConnectProperty connect() throws MessagingException {
		Properties props = new Properties(System.getProperties());
		props.put("mail.smtp.auth", "true");
		boolean tokenBased = !NullEmptyUtils.isNullorEmpty(mailProperties.getAuthToken());
		if (tokenBased) {
			props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
			props.put("mail.smtp.auth.xoauth2.disable", "false");
		}
		Session session = Session.getInstance(props);
		session.setDebug(mailProperties.isDebug());
		SMTPTransport transport = new SMTPTransport(session, null);
		// Integer.valueOf throws NumberFormatException for a null or non-numeric port, which is
		// not a MessagingException, so it leaves sendMail without being wrapped.
		transport.connect(mailProperties.getHost(), Integer.valueOf(mailProperties.getPort()),
				mailProperties.getUsername(),
				tokenBased ? mailProperties.getAuthToken() : mailProperties.getPassword());
		return new SMTPConnectProperty(transport, session);
	}

	/**
	 * Joins the list and parses it as one address list: ["a@x","b@y"] becomes "a@x,b@y". A null or
	 * empty list leaves that recipient type unset.
	 */
	private void addRecipients(MimeMessage message, Message.RecipientType type, List<String> addresses)
			throws MessagingException {
		if (!NullEmptyUtils.isNullorEmpty(addresses))
			message.setRecipients(type, InternetAddress.parse(String.join(",", addresses)));
	}
}
