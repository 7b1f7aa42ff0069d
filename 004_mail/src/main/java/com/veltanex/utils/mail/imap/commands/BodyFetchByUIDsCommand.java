/*
 * Runs a raw IMAP UID FETCH of whole message bodies for a caller-supplied id set and turns each
 * data reply into an EmailEntity. Each reply is parsed twice, once for header fields and once by
 * the MIME parser, and MessageEntityTransformer merges the two results. When the subject marks a
 * forward, the quoted header block in each plain-text part replaces the outer headers and is cut
 * from the body.
 */
package com.veltanex.utils.mail.imap.commands;

import com.veltanex.utils.mail.entity.EmailEntity;
import com.veltanex.utils.mail.entity.MailBodyEntity;
import com.veltanex.utils.mail.exception.MailException;
import com.veltanex.utils.mail.imap.parser.HeaderFieldsParser;
import com.veltanex.utils.mail.imap.parser.MessageEntityTransformer;
import com.veltanex.utils.mail.imap.parser.MessageHeaders;
import com.veltanex.utils.mail.imap.parser.Mime4jParser;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.iap.Response;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.james.mime4j.MimeException;

public class BodyFetchByUIDsCommand implements IMAPFolder.ProtocolCommand {
	private String messageIds;

	public BodyFetchByUIDsCommand(String messageIds) {
		this.messageIds = messageIds;
	}

	private String getCommandString() {
		// Carriage returns and line feeds become spaces so the id set cannot end the command line
		// early; ids "4:9" give "uid fetch 4:9 body[]".
		String ids = messageIds == null ? null : messageIds
				.replace('\r', ' ').replace('\n', ' ');
		return "uid fetch " + ids + " body[]";
	}

	@Override
	public Object doCommand(IMAPProtocol protocol) throws ProtocolException {
		Response res[] = protocol.command(getCommandString(), null);
		List<EmailEntity> msgEntities = new ArrayList<>();
		HeaderFieldsParser headerParser = new HeaderFieldsParser();
		MessageHeaders headerValues = null;
		Mime4jParser bodyParser = new Mime4jParser();
		MailBodyEntity mailBody = null;
		ArrayList<String> corpusNameList=new ArrayList<String>();

		for (Response r : res) {
			// OK and BAD status replies are skipped, leaving the FETCH data replies.
			if (!r.isOK() && !r.isBAD()) {
				try {
					headerValues = headerParser.getAllMessageHeaderFieldValues(r
							.toString());
					mailBody = bodyParser.parseMessage(r, null, false);
					
					// For forwarded mails, take the headers from the quoted original message in the body
					if(null!=headerValues.getSubject()&&(headerValues.getSubject().toLowerCase().contains("fwd:")||headerValues.getSubject().toLowerCase().contains("fw:"))){
						if (mailBody.getBodyText() != null
								&& mailBody.getBodyText().size() > 0) {
							List<String> bodyText = new ArrayList<>();
							for (String text : mailBody.getBodyText()) {
								String[] lines = text.split("\n");
								// i is declared outside the loop because it later marks where the
								// kept body starts: the blank line ending the quoted headers, or
								// the end of the text if no blank line follows them.
								int i;
								boolean isHeader=false;
								for (i = 0; i < lines.length; i++) {
			                        String line=	lines[i];
			                        // Lines are read as quoted headers only after a From: line has
			                        // been seen; until then each line is checked only for From:.
			                        if(isHeader){
			                        	if(line.trim().isEmpty()){
											break;
										}
			                        	if(line.toLowerCase().contains("to:")){
			                        		String toAddress=parseForwardMailHeaderText(line);
											if(null!=toAddress){
												toAddress= toAddress+getHeaderData(lines,i);
												String[] toAddressList=toAddress.split(",");
												headerValues.setTo(Arrays.asList(toAddressList));
											}
										}
			                        	if(line.toLowerCase().contains("cc:")){
			                        		String ccAddress=parseForwardMailHeaderText(line);
											if(null!=ccAddress){
												ccAddress= ccAddress+getHeaderData(lines,i);
												String[] ccAddressList=ccAddress.split(",");
												headerValues.setCc(Arrays.asList(ccAddressList));
											}
										}
										if(line.toLowerCase().contains("bcc:")){
											String bccAddress=parseForwardMailHeaderText(line);
											if(null!=bccAddress){
												bccAddress=bccAddress+ getHeaderData(lines,i);
												String[] bccAddressList=bccAddress.split(",");
											headerValues.setBcc(Arrays.asList(bccAddressList));
											}
										}
										if(line.toLowerCase().contains("date:")){
											headerValues.setDateString(parseForwardMailHeaderText(line));
										}
										if(line.toLowerCase().contains("subject:")){
											String subject=parseForwardMailHeaderText(line);
										subject		= subject+getHeaderData(lines,i);
										headerValues.setSubject(subject);
			                        	
			                        }		                        	
			                        }else{
										if(line.toLowerCase().contains("from:")){
											isHeader=true;
											headerValues.setFrom(parseForwardMailHeaderText(line));
										}
									
									}
			                        
			
			                    }
								// Lines from every text part go into one shared list, one entry
								// per line, so the parts are no longer separate strings.
								List<String> lineList = Arrays.asList(lines);
								// a text with no quoted headers is kept whole
								bodyText.addAll(lineList.subList(isHeader ? i : 0, lines.length));
							}
							mailBody.setBodyText(bodyText);
						}
						if(mailBody.getBodyHtml()!= null && mailBody.getBodyHtml().size() > 0){
							// Only the first HTML part is kept; any further HTML parts are
							// dropped.
							String htmlContent=mailBody.getBodyHtml().get(0);
							List<String> htmlList=new ArrayList<>();
							htmlList.add(htmlContent);
							mailBody.setBodyHtml(htmlList);
						}
						
						mailBody.setCorpusList(corpusNameList);
					}
					EmailEntity msgEntity = MessageEntityTransformer
							.getMessageEntityObject(mailBody, headerValues);

					msgEntities.add(msgEntity);
				} catch (MimeException | MailException e1) {
					// A message whose parsing throws is left out after its stack trace is printed,
					// and the remaining replies are still processed.
					e1.printStackTrace();
				}
			}
		}
		return msgEntities;
	}

	/**
	 * Header names that getHeaderData treats as the start of the next header; matching ignores
	 * case and works by substring, so any line containing one counts.
	 */
	public static final String[] HEADERS = { "From:", "Date:", "Subject:",
			"To:", "Reply-To:", "Cc:", "Sent:" };

	// Collects the continuation lines of a header until a blank line or the next header
	private String getHeaderData(String[] lines, int i) {
		// Continuation lines are joined with no separator between them.
		String content = "";
		String line = null;
		// j advances only when a line is appended and every other path breaks, so the loop stops
		// at the first blank or header-like line or at the end of the array.
		for (int j = i + 1; j < lines.length;) {
			line = lines[j];
			if (line.trim().isEmpty()) {
				break;
			}
			boolean matchesHeader = false;
			for (String h : HEADERS) {
				if (line.toLowerCase().contains(h.toLowerCase())) {
					matchesHeader = true;
					break;
				}
			}

			if (matchesHeader) {
				break;
			} else {
				content += line;
				j = j + 1;
			}
		}
		return content;
	}

	private String parseForwardMailHeaderText(String line) {
		// Returns everything after the first colon with the leading space kept: "Date: Mon" gives
		// " Mon", and a line without a colon gives null.
		if (line.indexOf(":") > -1) {
			return line.substring(line.indexOf(":") + 1, line.length());
		}
		return null;
	}

}
