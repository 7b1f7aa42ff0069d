package com.veltanex.utils.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.veltanex.utils.mail.imap.parser.HeaderFieldsParser;
import com.veltanex.utils.mail.imap.parser.MessageHeaders;

class HeaderFieldsParserTest {

	@Test
	void gmailFetchResponseGivesLabelsThreadFlagsModSeqUidAndDecodedSubject() {
		String subject = Base64.getEncoder().encodeToString("Grüße aus Köln".getBytes(StandardCharsets.UTF_8));
		String headers = "Subject: =?UTF-8?B?" + subject + "?=\r\nFrom: Ann <ann@example.com>\r\nTo: bo@example.com\r\n\r\n";
		MessageHeaders h = new HeaderFieldsParser().getAllMessageHeaderFieldValues(
				"* 12 FETCH (X-GM-THRID 1790512345678901234 X-GM-LABELS (\"\\\\Important\" \"\\\\Inbox\" Work) UID 4821 "
						+ "MODSEQ (987654) FLAGS (\\Seen \\Flagged) BODY[HEADER.FIELDS (SUBJECT FROM TO)] {"
						+ headers.length() + "}\r\n" + headers + ")");
		assertEquals(List.of("Important", "Inbox", "Work"), h.getLabels());
		assertEquals("1790512345678901234", h.getThreadId().trim());
		assertEquals(List.of("Seen", "Flagged"), h.getFlags());
		assertEquals(987654, h.getModseq());
		assertEquals(4821, h.getUid());
		assertEquals("Grüße aus Köln", h.getSubject());
		assertEquals("Ann <ann@example.com>", h.getFrom());
		assertEquals(List.of("bo@example.com"), h.getTo());
	}
}
