/*
 * String constants for Gmail IMAP folders and message flags: full server paths under the [Gmail]/
 * prefix, short folder labels, and flag names, each given both as arrays and as single named
 * constants.
 */
package com.veltanex.utils.mail.entity;

public class GmailFolderConstants {

	public static final String[] FOLDER_NAMES = { "[Gmail]/All Mail",
			"[Gmail]/Drafts", "[Gmail]/Important", "[Gmail]/Sent Mail",
			"[Gmail]/Spam", "[Gmail]/Starred", "[Gmail]/Trash" };
	/**
	 * Short labels without the [Gmail]/ prefix; Inbox has no counterpart in FOLDER_NAMES.
	 */
	public static final String[] FOLDERS = { "Inbox", "Important", "Sent",
			"Spam", "Starred", "Trash", "Draft" };
	public static final String[] FLAGS = { "Answered", "Flagged", "Draft",
			"Deleted", "Seen" };

	public static final  String INBOX = "Inbox";
	public static final  String IMPORTANT ="Important";
	public static final  String SENT = "Sent";
	public static final  String STARRED = "Starred";
	public static final  String TRASH ="Trash";
	public static final  String DRAFT  = "Draft";
	
	public static final  String SEEN  = "Seen";
	
	public static final String GMAIL_ALL_MAIL ="[Gmail]/All Mail";
	public static final String GMAILDRAFTS ="[Gmail]/Drafts";
	public static final String GMAILTRASH ="[Gmail]/Trash";

}
