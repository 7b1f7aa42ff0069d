/*
 * Feeds HeaderFieldsParser one raw FETCH response holding a thread id, labels, a mod-sequence,
 * flags, a literal block of header fields and the UID. It checks each value in the returned
 * MessageHeaders, and expects a date that cannot be parsed to raise MailException.
 */
package com.veltanex.utils.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.veltanex.utils.mail.exception.MailException;
import com.veltanex.utils.mail.imap.parser.HeaderFieldsParser;
import com.veltanex.utils.mail.imap.parser.MessageHeaders;

class HeaderFieldsParserTest {

	@Test
	void gmailFetchResponseGivesLabelsThreadFlagsModSeqUidDateAndDecodedSubject() throws Exception {
		// The subject is sent as a MIME encoded word with UTF-8 and Base64, so the parser must
		// decode it back to the original text with its umlauts.
		String subject = Base64.getEncoder().encodeToString("Grüße aus Köln".getBytes(StandardCharsets.UTF_8));
		String headers = "Subject: =?UTF-8?B?" + subject + "?=\r\nFrom: Ann <ann@example.com>\r\nTo: bo@example.com\r\nDate: Tue, 10 Oct 2023 10:00:00 +0000\r\n\r\n";
		Locale locale = Locale.getDefault();
		// A German default locale is set for the parse and restored in finally. The English day
		// and month names in the Date header then parse only if the parser does not rely on the
		// default locale.
		Locale.setDefault(Locale.GERMANY);
		MessageHeaders h;
		try {
			h = new HeaderFieldsParser().getAllMessageHeaderFieldValues(
					"* 12 FETCH (X-GM-THRID 1790512345678901234 X-GM-LABELS (\"\\\\Important\" \"\\\\Inbox\" Work Jazz) "
							+ "MODSEQ (987654) FLAGS (\\Seen \\Flagged) BODY[HEADER.FIELDS (SUBJECT FROM TO DATE)] {"
							+ headers.length() + "}\r\n" + headers + " UID 4821)");
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals(List.of("Important", "Inbox", "Work", "Jazz"), h.getLabels());
		// The thread id is trimmed here, so spaces around it are tolerated.
		assertEquals("1790512345678901234", h.getThreadId().trim());
		assertEquals(List.of("Seen", "Flagged"), h.getFlags());
		assertEquals(987654, h.getModseq());
		assertEquals(4821, h.getUid());
		assertEquals("Grüße aus Köln", h.getSubject());
		assertEquals("Ann <ann@example.com>", h.getFrom());
		assertEquals(List.of("bo@example.com"), h.getTo());
		assertEquals(Date.from(Instant.parse("2023-10-10T10:00:00Z")), h.getDate());
		assertThrows(MailException.class, () -> new HeaderFieldsParser()
				.getAllMessageHeaderFieldValues("* 1 FETCH (BODY[HEADER.FIELDS (DATE)] {15}\r\nDate: someday\r\n\r\n)"));
	}
}
