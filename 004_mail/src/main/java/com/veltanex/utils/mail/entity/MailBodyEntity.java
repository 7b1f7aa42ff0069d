/*
 * Holds a message body split by kind: one list for text parts, one for HTML parts, and one for
 * attachment names. A parser can fill each list from a multipart message.
 */
package com.veltanex.utils.mail.entity;

import java.util.List;

/**
 * The text and html parts of a message body, and its attachment names.
 */
public class MailBodyEntity {

	/**
	 * A list, so a message with several text parts keeps each one.
	 */
	private List<String> bodyText;

	private List<String> bodyHtml;

	private List<String> attachments;

	/**
	 * Set through the setter only; this class has no getter for it.
	 */
	private List<String> corpusList;

	public List<String> getBodyText() {
		return bodyText;
	}

	public void setBodyText(List<String> bodyText) {
		this.bodyText = bodyText;
	}

	public List<String> getBodyHtml() {
		return bodyHtml;
	}

	public void setBodyHtml(List<String> bodyHtml) {
		this.bodyHtml = bodyHtml;
	}

	public List<String> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<String> attachments) {
		this.attachments = attachments;
	}

	public void setCorpusList(List<String> corpusList) {
		this.corpusList = corpusList;
	}
}
