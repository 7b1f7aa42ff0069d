/*
 * Static entry points that build SMTP and IMAP service objects from mail properties and open IMAP
 * stores through OAuth2Authenticator, either with a token and an explicit port or with a password.
 * Both store methods call initialize before connecting, print the stack trace of any failure and
 * rethrow it wrapped in MailException.
 */
package com.veltanex.utils.mail.factory;

import com.veltanex.utils.mail.config.MailProperties;
import com.veltanex.utils.mail.exception.MailException;
import com.veltanex.utils.mail.service.IMAPMailService;
import com.veltanex.utils.mail.service.SMTPMailService;
import com.sun.mail.imap.IMAPStore;

public final class MailServiceFactory {

	public static SMTPMailService getSmtpMailService(
			MailProperties mailProperties) throws MailException {
		return new SMTPMailService(mailProperties);
	}

	public static IMAPMailService getImapMailService(
			MailProperties mailProperties) throws MailException {
		return new IMAPMailService(mailProperties);
	}

	public static IMAPStore getImapStoreTokenBased(MailProperties mailProperties)
			throws MailException {
		OAuth2Authenticator.initialize();
		try {
			// The port is converted inside the try block, so a conversion failure is wrapped in
			// the same way as a connection failure.
			return OAuth2Authenticator.connectToImap(mailProperties.getHost(),
					Integer.valueOf(mailProperties.getPort()),
					mailProperties.getUsername(),
					mailProperties.getAuthToken(), mailProperties.isDebug());
		} catch (Exception e) {
			e.printStackTrace();
			throw new MailException(e);
		}

	}

	public static IMAPStore getImapStorePasswordBased(
			MailProperties mailProperties) throws MailException {
		OAuth2Authenticator.initialize();
		try {
			// This overload receives no port.
			return OAuth2Authenticator.connectToImap(mailProperties.getHost(),
					mailProperties.getUsername(), mailProperties.getPassword(),
					mailProperties.isDebug());
		} catch (Exception e) {
			e.printStackTrace();
			throw new MailException(e);
		}

	}

}
