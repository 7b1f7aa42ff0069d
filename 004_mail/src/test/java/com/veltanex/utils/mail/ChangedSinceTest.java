/*
 * Runs changedSince against a real IMAPS server started by the Dovecot helper. The test appends
 * two messages, records the folder's highest mod-sequence, flags only the second message, then
 * expects changedSince to report just that message. The system properties point the IMAPS
 * connection at the helper's port and trust its self-signed certificate.
 */
package com.veltanex.utils.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;
import com.veltanex.utils.mail.config.MailProperties;
import com.veltanex.utils.mail.factory.MailServiceFactory;

class ChangedSinceTest {

	@Test
	void onlyTheMessageChangedSinceTheModSeqComesBack(@TempDir Path dir) throws Exception {
		Dovecot dovecot = new Dovecot(dir);
		try {
			System.setProperty("mail.imaps.ssl.trust", "*");
			System.setProperty("mail.imaps.port", String.valueOf(dovecot.port));
			MailProperties props = new MailProperties();
			props.setHost("127.0.0.1");
			props.setUsername("ann");
			props.setPassword("secret");
			IMAPStore store = MailServiceFactory.getImapStorePasswordBased(props);
			IMAPFolder inbox = (IMAPFolder) store.getFolder("INBOX");
			MimeMessage first = new MimeMessage((javax.mail.Session) null);
			first.setText("one");
			MimeMessage second = new MimeMessage(first);
			inbox.appendMessages(new Message[] { first, second });
			// Read after the append and before the flag change, so setting the flag is the only
			// change newer than this value.
			long modSeq = inbox.getHighestModSeq();
			inbox.open(Folder.READ_WRITE);
			inbox.getMessage(2).setFlag(Flags.Flag.FLAGGED, true);
			// close(false) closes the folder without expunging. The store is closed before the
			// service opens its own connection.
			inbox.close(false);
			store.close();

			// Only the second message changed, so the result is the single string 2.
			assertEquals(List.of("2"), MailServiceFactory.getImapMailService(props).changedSince("INBOX", modSeq));
		} finally {
			dovecot.stop();
		}
	}
}
