/*
 * Describes one mail in both directions: IMAP fetches fill it, and SMTPMailService.sendMail reads
 * the sender, the recipients, the subject and the bodies from it to build a MimeMessage. The
 * fields have no checks; each one is null or zero until it is set.
 */
package com.veltanex.utils.mail.entity;

import java.util.List;

/**
 * A mail: what is fetched over IMAP, and what is sent over SMTP.
 */
public class EmailEntity {

	private EntityType entityType;

	/**
	 * IMAP UID of the message in its folder; 0 until set.
	 */
	private long messageUid;

	private String messageId;

	private String threadId;

	/**
	 * The message's IMAP mod-sequence, a long like the UID.
	 */
	private long modSeq;

	/**
	 * Parsed by new InternetAddress when sending; a malformed address makes the send fail with
	 * MailException.
	 */
	private String from;

	/**
	 * When sending, the entries are joined with commas and parsed as one address list; a null or
	 * empty list adds no TO recipients.
	 */
	private List<String> to;

	private List<String> cc;

	/**
	 * Passed to the SMTP transport with the other recipients.
	 */
	private List<String> bcc;

	private List<String> replyTo;

	/**
	 * A single string here, while MessageHeaders holds In-Reply-To as a list.
	 */
	private String inReplyTo;

	private List<String> msgReferences;

	private String subject;

	/**
	 * The received date stays as text, with no parsing.
	 */
	private String recievedDateString;

	private int contentSizeBytes;

	private List<String> flags;

	private List<String> labels;

	/**
	 * Sent as UTF-8 plain text only when bodyHtml is null or empty.
	 */
	private String bodyText;

	/**
	 * When non-empty it is sent as text/html in UTF-8, in place of bodyText.
	 */
	private String bodyHtml;

	private List<String> attachments;

	public EntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	public long getMessageUid() {
		return messageUid;
	}

	public void setMessageUid(long messageUid) {
		this.messageUid = messageUid;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public long getModSeq() {
		return modSeq;
	}

	public void setModSeq(long modSeq) {
		this.modSeq = modSeq;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public List<String> getTo() {
		return to;
	}

	public void setTo(List<String> to) {
		this.to = to;
	}

	public List<String> getCc() {
		return cc;
	}

	public void setCc(List<String> cc) {
		this.cc = cc;
	}

	public List<String> getBcc() {
		return bcc;
	}

	public void setBcc(List<String> bcc) {
		this.bcc = bcc;
	}

	public List<String> getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(List<String> replyTo) {
		this.replyTo = replyTo;
	}

	public String getInReplyTo() {
		return inReplyTo;
	}

	public void setInReplyTo(String inReplyTo) {
		this.inReplyTo = inReplyTo;
	}

	public List<String> getMsgReferences() {
		return msgReferences;
	}

	public void setMsgReferences(List<String> msgReferences) {
		this.msgReferences = msgReferences;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getRecievedDateString() {
		return recievedDateString;
	}

	public void setRecievedDateString(String recievedDateString) {
		this.recievedDateString = recievedDateString;
	}

	public int getContentSizeBytes() {
		return contentSizeBytes;
	}

	public void setContentSizeBytes(int contentSizeBytes) {
		this.contentSizeBytes = contentSizeBytes;
	}

	public List<String> getFlags() {
		return flags;
	}

	public void setFlags(List<String> flags) {
		this.flags = flags;
	}

	public List<String> getLabels() {
		return labels;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

	public String getBodyText() {
		return bodyText;
	}

	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	public String getBodyHtml() {
		return bodyHtml;
	}

	public void setBodyHtml(String bodyHtml) {
		this.bodyHtml = bodyHtml;
	}

	public List<String> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<String> attachments) {
		this.attachments = attachments;
	}
}
