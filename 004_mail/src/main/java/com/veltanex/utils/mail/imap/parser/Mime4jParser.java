/*
 * Parses a full IMAP response as a MIME message with mime4j. It collects the decoded text/plain
 * and text/html parts, recursing into nested multiparts and attached messages, and returns them in
 * a MailBodyEntity. The txtBody and htmlBody fields are reset at the start of parseMessage and
 * filled by the recursive parseBodyParts. Because those lists live on the instance, one instance
 * must not parse two messages at the same time.
 */
package com.veltanex.utils.mail.imap.parser;

import com.veltanex.utils.mail.entity.MailBodyEntity;
import com.sun.mail.iap.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.dom.Entity;
import org.apache.james.mime4j.dom.Message;
import org.apache.james.mime4j.dom.Multipart;
import org.apache.james.mime4j.dom.TextBody;
import org.apache.james.mime4j.io.LimitedInputStream;
import org.apache.james.mime4j.message.DefaultMessageBuilder;
import org.apache.james.mime4j.stream.MimeConfig;
import org.apache.james.mime4j.util.CharsetUtil;

public class Mime4jParser {
	/**
	 * These lists are shared by parseMessage and the recursive parseBodyParts, and parts are
	 * appended in document order.
	 */
	private ArrayList<String> txtBody;
	private ArrayList<String> htmlBody;

	/**
	 * An IOException is swallowed and null is returned. A MimeException from mime4j propagates.
	 * attachmentDirectory and saveAttachments are not read here.
	 */
	public MailBodyEntity parseMessage(Response resp, String attachmentDirectory, boolean saveAttachments) throws MimeException {
		txtBody = new ArrayList<>();
		htmlBody = new ArrayList<>();
		InputStream is = null;
		MailBodyEntity message = null;
		LimitedInputStream lis = null;
		try {
			// Limit maximum message size to 100 MB
			DefaultMessageBuilder bldr = new DefaultMessageBuilder();
			MimeConfig mCfg = new MimeConfig();
			// The limits are set near Integer.MAX_VALUE so mime4j does not reject very long lines,
			// headers or content before the stream cap applies.
			mCfg.setMaxLineLen(Integer.MAX_VALUE-1);
			mCfg.setMaxHeaderLen(Integer.MAX_VALUE-1);
			mCfg.setMaxContentLen(Integer.MAX_VALUE-1);
			mCfg.setMaxHeaderCount(Integer.MAX_VALUE-1); 
			bldr.setMimeEntityConfig(mCfg);
			// the bytes as the server sent them, undoing the response's own decoding
			is = new ByteArrayInputStream(resp.toString().getBytes(resp.supportsUtf8() ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1));
			lis = new LimitedInputStream(is, 100000000l);
			Message mimeMsg = bldr.parseMessage(lis);
			// For a single-part message, only a text/plain or text/html body is captured; any
			// other type leaves both lists empty.
			if (mimeMsg.isMultipart()) {
				Multipart multipart = (Multipart) mimeMsg.getBody();
				parseBodyParts(multipart);
			} else {
				if (mimeMsg.getMimeType().equals("text/plain")) {
					String text = getTxtPart(mimeMsg);
					txtBody.add(text);
				} else if (mimeMsg.getMimeType().equals("text/html")) {
					String html = getTxtPart(mimeMsg);
					htmlBody.add(html);
				}
			}
			// Attachments are passed as null, so the returned entity has no attachment names set.
			message = formTheMessageEntityObject(mimeMsg, txtBody, htmlBody, null);
		} catch (IOException ex) {
			ex.fillInStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
					lis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return message;
	}

	private MailBodyEntity formTheMessageEntityObject(Message mimeMsg, ArrayList<String> txtBody, ArrayList<String> htmlBody, ArrayList<Entity> attachments) {
		MailBodyEntity msg = new MailBodyEntity();
		try {
			if (txtBody != null) {
				msg.setBodyText(txtBody);
			}
			if (htmlBody != null) {
				msg.setBodyHtml(htmlBody);
			}
			if (attachments != null) {
				List<String> attachmentNames = new ArrayList<>();
				for (Entity e : attachments) {
					if (e.getFilename() != null) {
						attachmentNames.add(e.getFilename());
					}
				}
				msg.setAttachments(attachmentNames);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	private void parseBodyParts(Multipart multipart) throws IOException {
		// Plain text is accepted with no disposition or an inline disposition. HTML is accepted
		// only with no disposition, so an inline-marked HTML part is not collected.
		for (Entity part : multipart.getBodyParts()) {
			if (part.getMimeType().equals("text/plain") && (part.getDispositionType() == null || part.getDispositionType().equals(
						"inline"))) {
				String txt = getTxtPart(part);
				txtBody.add(txt);
			} else if (part.getMimeType().equals("text/html") && part.getDispositionType() == null) {
				String html = getTxtPart(part);
				htmlBody.add(html);
			} 
			// if part is a multi part or a inline email as attachment -> parse it again
			if (part.isMultipart() || part.getMimeType().equals("message/rfc822")) {
				// An attached message is walked with these same lists, so its parts are appended
				// to the outer message's body.
				if (part.getMimeType().equals("message/rfc822")) {
					try {
						Message message = (Message) part.getBody();
						parseBodyParts((Multipart) message.getBody());
					} catch (Exception e) {
						// attached messages that are not multipart are skipped
					}
				} else {
					parseBodyParts((Multipart) part.getBody());
				}
			}
		}
	}

	/**
	 * The part body is cast to TextBody, so a non-text body throws ClassCastException. The bytes
	 * are read back with the part's declared charset. If mime4j does not recognise that name, the
	 * JVM default charset is used instead.
	 */
	private String getTxtPart(Entity part) throws IOException {
		TextBody tb = (TextBody) part.getBody();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		tb.writeTo(baos);
		Charset charset = CharsetUtil.lookup(tb.getMimeCharset());
		return new String(baos.toByteArray(), charset == null ? Charset.defaultCharset() : charset);
	}
}
