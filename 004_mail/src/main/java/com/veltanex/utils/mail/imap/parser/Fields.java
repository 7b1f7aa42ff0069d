/*
 * Defines the IMAP FETCH item names and message header names that the parser understands, plus two
 * lists built from them. HeaderFieldsParser accepts a name only if it is in FIELDS. It reads any
 * name in ENVELOPE_FIELDS from the parsed MIME headers and finds the rest by scanning the raw
 * FETCH text, so each string must match what the server or message actually contains.
 */
package com.veltanex.utils.mail.imap.parser;

import java.util.Arrays;
import java.util.List;

public class Fields {
	public static final String MESSAGE_ID = "Message-ID";
	public static final String REFERENCES = "REFERENCES";
	public static final String MODSEQ = "MODSEQ";
	/**
	 * This is the FETCH item that gives the message size in bytes; it is parsed as an int.
	 */
	public static final String CONTENT_SIZE_IN_BYTES = "RFC822.SIZE";
	public static final String INTERNALDATE = "INTERNALDATE";
	public static final String LABELS = "X-GM-LABELS";
	public static final String FLAGS = "FLAGS";
	public static final String UID = "UID";
	public static final String ENVELOPE = "ENVELOPE";
	public static final String THREADID = "X-GM-THRID";
	public static final String FROM = "From";
	public static final String FROMUSERNAME = "from_userName";
	public static final String TO_USERNAMES = "to_userNames";
	public static final String CC_USERNAMES = "cc_userNames";
	public static final String BCC_USERNAMES = "bcc_userNames";
	public static final String REPLYTO_USERNAMES = "replyTo_userNames";
	public static final String IN_REPLY_TO_USERNAMES = "inReplyTo_userNames";
	public static final String TO = "To";
	public static final String CC = "Cc";
	public static final String BCC = "Bcc";
	public static final String SUBJECT = "Subject";
	public static final String REPLY_TO = "Reply-To";
	public static final String IN_REPLY_TO = "In-Reply-To";
	/**
	 * This is the sender-written Date header, not INTERNALDATE, which is the date the IMAP server
	 * assigns.
	 */
	public static final String RECIEVED_DATE = "Date";

	/**
	 * This is the list of every accepted name. Arrays.asList makes it fixed-size, so add or remove
	 * throws UnsupportedOperationException.
	 */
	public static final List<String> FIELDS = Arrays.asList(MESSAGE_ID, INTERNALDATE, CONTENT_SIZE_IN_BYTES, MODSEQ, LABELS, FLAGS,
			UID, ENVELOPE, THREADID, FROM, TO, CC, BCC, SUBJECT, REPLY_TO, IN_REPLY_TO, RECIEVED_DATE,FROMUSERNAME,TO_USERNAMES,CC_USERNAMES
			,BCC_USERNAMES,REPLYTO_USERNAMES, IN_REPLY_TO_USERNAMES,REFERENCES);
	
	/**
	 * Each entry here also appears in FIELDS. The ENVELOPE FETCH item itself is not listed, so it
	 * is found by text scan rather than by MIME parsing.
	 */
	public static final List<String> ENVELOPE_FIELDS = Arrays.asList(MESSAGE_ID, FROM, TO, CC, BCC, SUBJECT, REPLY_TO, IN_REPLY_TO,
			RECIEVED_DATE,FROMUSERNAME,TO_USERNAMES,CC_USERNAMES,BCC_USERNAMES,REPLYTO_USERNAMES, IN_REPLY_TO_USERNAMES,REFERENCES);
}
