/*
 * Collects the header and FETCH values parsed for one message: addresses, threading ids, dates,
 * size, UID, mod-sequence, flags and labels. It has no logic; each field is null or zero until a
 * setter fills it.
 */
package com.veltanex.utils.mail.imap.parser;

import java.util.Date;
import java.util.List;

/**
 * The header and FETCH field values of one message.
 */
public class MessageHeaders {

	private String messageId;

	private String from;

	private List<String> to;

	private List<String> cc;

	private List<String> bcc;

	private List<String> replyTo;

	/**
	 * A list, unlike EmailEntity's single string, so each id found in the header can be kept.
	 */
	private List<String> inReplyTo;

	/**
	 * Message ids that this message refers to, one entry per id.
	 */
	private List<String> references;

	private String subject;

	/**
	 * The parsed date, beside dateString, which keeps the text it was read from.
	 */
	private Date date;

	private String dateString;

	/**
	 * Written through the setter only; this class has no getter for it.
	 */
	private Date internalDate;

	/**
	 * An int, so byte counts above Integer.MAX_VALUE do not fit.
	 */
	private int contentSizeBytes;

	/**
	 * The IMAP mod-sequence; ChangedSinceModSeqCommand-style queries compare against values like
	 * this.
	 */
	private long modseq;

	/**
	 * The IMAP UID, unique only within its folder.
	 */
	private long uid;

	private List<String> flags;

	private List<String> labels;

	private String threadId;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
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

	public List<String> getInReplyTo() {
		return inReplyTo;
	}

	public void setInReplyTo(List<String> inReplyTo) {
		this.inReplyTo = inReplyTo;
	}

	public List<String> getReferences() {
		return references;
	}

	public void setReferences(List<String> references) {
		this.references = references;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public void setInternalDate(Date internalDate) {
		this.internalDate = internalDate;
	}

	public int getContentSizeBytes() {
		return contentSizeBytes;
	}

	public void setContentSizeBytes(int contentSizeBytes) {
		this.contentSizeBytes = contentSizeBytes;
	}

	public long getModseq() {
		return modseq;
	}

	public void setModseq(long modseq) {
		this.modseq = modseq;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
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

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}
}
