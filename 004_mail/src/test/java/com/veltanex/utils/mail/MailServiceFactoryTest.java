/*
 * Tests MailServiceFactory's IMAP stores, IMAP service and SMTP service against GreenMail servers
 * on dynamic ports. The servers are shared by all test methods because the per-method lifecycle is
 * turned off. Setup creates one account and delivers four messages in a fixed order, and the tests
 * rely on those positions: 1 is the report, 2 the lunch note, 3 a forward with a quoted header
 * block and 4 an 8-bit Latin-1 text. The properties helper builds connection settings for password
 * or token login.
 */
package com.veltanex.utils.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.veltanex.utils.mail.config.MailProperties;
import com.veltanex.utils.mail.entity.EmailEntity;
import com.veltanex.utils.mail.entity.ImapSearchParams;
import com.veltanex.utils.mail.exception.MailException;
import com.veltanex.utils.mail.factory.MailServiceFactory;
import com.veltanex.utils.mail.service.IMAPMailService;

import jakarta.mail.internet.MimeMessage;

/**
 * The mail services against GreenMail's IMAPS and SMTP in this JVM.
 */
class MailServiceFactoryTest {

	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(
			ServerSetup.dynamicPort(new ServerSetup[] { ServerSetupTest.SMTP, ServerSetupTest.IMAPS })).withPerMethodLifecycle(false);

	private static IMAPMailService imap;

	@BeforeAll
	static void deliver() throws Exception {
		// Trust-all for IMAPS accepts GreenMail's certificate, and the port property makes
		// connections use its IMAPS port; both are set before the first connection below.
		System.setProperty("mail.imaps.ssl.trust", "*");
		System.setProperty("mail.imaps.port", String.valueOf(greenMail.getImaps().getPort()));
		ServerSetup smtp = greenMail.getSmtp().getServerSetup();
		// Creates the account whose login and password the properties helper uses.
		var ann = greenMail.setUser("ann@example.com", "ann", "secret");
		// createTextEmail takes the recipient before the sender, so every message is addressed to
		// the account and comes from another address.
		ann.deliver(GreenMailUtil.createTextEmail("ann@example.com", "bo@example.com", "Quarterly report", "Numbers are up.", smtp));
		ann.deliver(GreenMailUtil.createTextEmail("ann@example.com", "cy@example.com", "Lunch", "At noon?", smtp));
		// The body carries a forwarded header block; the fetch test expects its From, Subject and
		// To to replace the outer ones.
		ann.deliver(GreenMailUtil.createTextEmail("ann@example.com", "dan@example.com", "Fwd: Budget", "See below.\r\n\r\n"
				+ "-------- Forwarded message --------\r\nFrom: Eve <eve@example.com>\r\nDate: Mon, 7 Dec 2026 10:00:00 +0000\r\n"
				+ "Subject: Budget 2027\r\nTo: Finn <finn@example.com>\r\n\r\nThe budget is attached.\r\n", smtp));
		// Built from raw ISO-8859-1 bytes with an 8bit transfer encoding, so the fetched text
		// comes out right only if its charset parameter is honoured.
		ann.deliver(GreenMailUtil.newMimeMessage(new ByteArrayInputStream(("From: bo@example.com\r\nSubject: Fwd: Gruss\r\n"
				+ "Content-Type: text/plain; charset=ISO-8859-1\r\nContent-Transfer-Encoding: 8bit\r\n\r\nGrüße aus Köln\r\n")
						.getBytes(StandardCharsets.ISO_8859_1))));
		// One password-based service shared by the search and fetch tests.
		imap = MailServiceFactory.getImapMailService(properties("secret", null));
	}

	static MailProperties properties(String password, String token) {
		MailProperties props = new MailProperties();
		props.setHost("127.0.0.1");
		// The port is always the IMAPS port; the SMTP test overwrites it on its own copy.
		props.setPort(String.valueOf(greenMail.getImaps().getPort()));
		props.setUsername("ann");
		props.setPassword(password);
		props.setAuthToken(token);
		return props;
	}

	@Test
	void connectsWithPasswordOrToken() throws Exception {
		assertTrue(MailServiceFactory.getImapStorePasswordBased(properties("secret", null)).isConnected());
		// Token login succeeds when the account's password is given as the token and fails with
		// MailException for any other value.
		assertTrue(MailServiceFactory.getImapStoreTokenBased(properties(null, "secret")).isConnected());
		assertThrows(MailException.class, () -> MailServiceFactory.getImapStoreTokenBased(properties(null, "wrong")));
	}

	@Test
	void searchFindsHitsAndRefusesInvalidParams() throws Exception {
		ImapSearchParams params = new ImapSearchParams();
		params.setFolder("INBOX");
		params.setPrefix("SUBJECT");
		params.setText("Quarterly");
		// SUBJECT with Quarterly matches only the first delivered message, so the result is
		// message 1.
		assertEquals(List.of("1"), imap.search(params));
		params.setText("Holidays");
		// No hit gives an empty list rather than an exception; this search also runs over a
		// token-based connection.
		assertEquals(List.of(), MailServiceFactory.getImapMailService(properties(null, "secret")).search(params));

		params.setFolder(null);
		params.setText("abc");
		MailException e = assertThrows(MailException.class, () -> imap.search(params));
		// Both validation failures are collected into one cause message, each line with a leading
		// space and a trailing newline: one for the missing folder name and one for text shorter
		// than 5 characters.
		assertEquals(" Name is missing \n Please provide at least 5 characters \n", e.getCause().getMessage());
	}

	@Test
	void fetchGivesEachMessage() throws Exception {
		// The range 1 to 2 returns exactly the first two deliveries, in order, with UID, flags and
		// the full body requested.
		List<EmailEntity> mails = imap.fetch("INBOX", new String[] { "UID", "FLAGS", "BODY[]" }, "1", "2", false);
		assertEquals(2, mails.size());
		assertEquals(List.of(1L, 2L), List.of(mails.get(0).getMessageUid(), mails.get(1).getMessageUid()));
		assertEquals("Lunch", mails.get(1).getSubject());
		// The sender and the account address come back as they were delivered.
		assertEquals("cy@example.com", mails.get(1).getFrom());
		assertEquals(List.of("ann@example.com"), mails.get(1).getTo());
		assertTrue(mails.get(1).getBodyText().trim().startsWith("At noon?"), mails.get(1).getBodyText());
	}

	@Test
	void forwardedMailTakesTheQuotedHeaders() throws Exception {
		// UIDs are passed as strings; UID 3 is the forwarded message.
		EmailEntity mail = imap.fetchByUIDs("INBOX", List.of("3")).get(0);
		assertEquals(3, mail.getMessageUid());
		// Values taken from the quoted block may keep surrounding spaces, so they are trimmed
		// before comparing.
		assertEquals("Eve <eve@example.com>", mail.getFrom().trim());
		assertEquals("Budget 2027", mail.getSubject().trim());
		assertEquals("Finn <finn@example.com>", mail.getTo().get(0).trim());
		assertTrue(mail.getBodyText().trim().startsWith("The budget is attached."), mail.getBodyText());
		// no quoted From line: the whole text stays, in its own charset
		assertTrue(imap.fetchByUIDs("INBOX", List.of("4")).get(0).getBodyText().trim().startsWith("Grüße aus Köln"));
	}

	@Test
	void sendsMailOverSmtp() throws Exception {
		MailProperties props = properties("secret", null);
		// Only the port changes, so the same login is used for SMTP.
		props.setPort(String.valueOf(greenMail.getSmtp().getPort()));
		EmailEntity mail = new EmailEntity();
		mail.setFrom("ann@example.com");
		mail.setTo(List.of("gus@example.com"));
		mail.setCc(List.of("hal@example.com"));
		mail.setSubject("Minutes");
		mail.setBodyText("See you Monday.");
		MailServiceFactory.getSmtpMailService(props).sendMail(mail);

		// The copy delivered to the To recipient must have the subject, a Cc header and exactly
		// the body text that was sent.
		MimeMessage got = greenMail.getReceivedMessagesForDomain("gus@example.com")[0];
		assertEquals("Minutes", got.getSubject());
		assertEquals("hal@example.com", got.getHeader("Cc", null));
		assertEquals("See you Monday.", GreenMailUtil.getBody(got));

		props.setPassword("wrong");
		// The same mail with a wrong password must fail with MailException from sendMail.
		assertThrows(MailException.class, () -> MailServiceFactory.getSmtpMailService(props).sendMail(mail));
	}
}
