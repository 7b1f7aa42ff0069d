/*
 * Copies a parsed MailBodyEntity and MessageHeaders into a new EmailEntity of type
 * EntityType.TYPE_EMAIL. Body chunks are joined into one string, and any echoed BODY[HEADER.FIELDS
 * (...)] text is cut out. Header values are copied only when non-null, or non-zero for numbers, so
 * the entity keeps its defaults otherwise. Either argument may be null, and any exception is
 * rethrown as MailException.
 */
package com.veltanex.utils.mail.imap.parser;

import com.veltanex.utils.mail.entity.EmailEntity;
import com.veltanex.utils.mail.entity.EntityType;
import com.veltanex.utils.mail.entity.MailBodyEntity;
import com.veltanex.utils.mail.exception.MailException;

public class MessageEntityTransformer {
	public static EmailEntity getMessageEntityObject(MailBodyEntity mailBody,
			MessageHeaders headerValues) throws MailException {
		EmailEntity msgEntity = null;
	
		try {
			
			msgEntity = new EmailEntity();
			msgEntity.setEntityType(EntityType.TYPE_EMAIL);
			if (mailBody != null) {
				if (mailBody.getAttachments() != null) {
					msgEntity.setAttachments(mailBody.getAttachments());
				}
				if (mailBody.getBodyHtml() != null) {
					String wholeBody = "";
					for (String body : mailBody.getBodyHtml()) {
						// Each chunk is prefixed with a space, so ["a","b"] becomes " a b", with a
						// leading space.
						wholeBody += (" " + body);
					}
					// This removes the text from the first "BODY[HEADER.FIELDS (" through the last
					// ")" inclusive. String.replace removes every copy of that text.
					if (wholeBody.contains("BODY[HEADER.FIELDS (")) {
						wholeBody = wholeBody.replace(wholeBody.substring(wholeBody.indexOf("BODY[HEADER.FIELDS ("),
								wholeBody.lastIndexOf(")") + 1), "");
					}
					msgEntity.setBodyHtml(wholeBody);
				}
				if (mailBody.getBodyText() != null) {
					String wholeBody = "";
					for (String body : mailBody.getBodyText()) {
						wholeBody += (" " + body);
					}
					if (wholeBody.contains("BODY[HEADER.FIELDS (")) {
						// Unlike the HTML branch, the end index here excludes the last ")", so
						// that character stays in the text.
						wholeBody = wholeBody.replace(wholeBody.substring(wholeBody.indexOf("BODY[HEADER.FIELDS ("),
								wholeBody.lastIndexOf(")")), "");
					}
					msgEntity.setBodyText(wholeBody);
				}
			}
			if (headerValues != null) {
				if (headerValues.getSubject() != null) {
					msgEntity.setSubject(headerValues.getSubject());
				}
				if (headerValues.getBcc() != null) {
					msgEntity.setBcc(headerValues.getBcc());
				}
				if (headerValues.getCc() != null) {
					msgEntity.setCc(headerValues.getCc());
				}
				// A size of zero is treated as absent, and so are modseq and UID below.
				if (headerValues.getContentSizeBytes() != 0) {
					msgEntity.setContentSizeBytes(headerValues
							.getContentSizeBytes());
				}
				// The date string is copied only when a parsed Date also exists; the Date itself
				// is not copied.
				if (headerValues.getDate()!= null) {
					if(headerValues.getDateString()!=null){
						msgEntity.setRecievedDateString(headerValues.getDateString());
					}
					
				}
				if (headerValues.getFlags() != null) {
					msgEntity.setFlags(headerValues.getFlags());
				}
				if (headerValues.getFrom() != null) {
					msgEntity.setFrom(headerValues.getFrom());
				}
				if (headerValues.getInReplyTo() != null) {
					// Only the first In-Reply-To value is kept.
					msgEntity.setInReplyTo(headerValues.getInReplyTo().get(0));
				}
				if (headerValues.getLabels() != null) {
					msgEntity.setLabels(headerValues.getLabels());
				}
				if (headerValues.getMessageId() != null) {
					msgEntity.setMessageId(headerValues.getMessageId());
				}
			
				if (headerValues.getModseq() != 0) {
					msgEntity.setModSeq(headerValues.getModseq());
				}
				if (headerValues.getReplyTo() != null) {
					msgEntity.setReplyTo(headerValues.getReplyTo());
				}
				if (headerValues.getThreadId() != null) {
					// The trim removes the trailing space that a bare-token FETCH scan can leave.
					msgEntity.setThreadId(headerValues.getThreadId().trim());
				}
				if (headerValues.getTo() != null) {
					msgEntity.setTo(headerValues.getTo());
				}
				if (headerValues.getUid() != 0) {
					msgEntity.setMessageUid(headerValues.getUid());
				}
				if (headerValues.getReferences() != null) {
					msgEntity.setMsgReferences(headerValues.getReferences());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new MailException(e);
		}
		return msgEntity;
	}
}
