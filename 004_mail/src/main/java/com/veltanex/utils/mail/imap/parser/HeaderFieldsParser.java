/*
 * Extracts values from the text of an IMAP FETCH response and fills a MessageHeaders object.
 * getFieldValue is the single lookup. Header names in Fields.ENVELOPE_FIELDS are read by parsing
 * the whole response as a MIME message with mime4j. Other FETCH items are found by plain string
 * search as a parenthesised list, a quoted string or a bare token. getAllMessageHeaderFieldValues
 * calls it once per field, then decodes MIME encoded-words, parses dates and splits references.
 * The class keeps no state between calls.
 */
package com.veltanex.utils.mail.imap.parser;

import com.veltanex.utils.mail.entity.GmailFolderConstants;
import com.veltanex.utils.mail.exception.MailException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

import org.apache.commons.codec.binary.Base64;
import org.apache.james.mime4j.dom.Message;
import org.apache.james.mime4j.io.LimitedInputStream;
import org.apache.james.mime4j.message.DefaultMessageBuilder;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;

public class HeaderFieldsParser {

	/**
	 * Returns null when the name is not in Fields.FIELDS, when it is not found, or on any
	 * exception, which is only printed. Example with "* 1 FETCH (UID 42 FLAGS (\Seen))" and UID:
	 * the value runs from "42" to the following space, giving "42 " with a trailing space, which
	 * is why callers trim.
	 */
	public List<String> getFieldValue(String fieldName, String response) {
		List<String> values = null;
		
		try {
			if (!checkIfTheFieldNameIsValid(fieldName)) {
				throw new Exception("Fieldname does not exists");
			}
			int endIndex = 0;
			int fieldIndex = 0;
			String value = "";
			if(Fields.ENVELOPE_FIELDS.contains(fieldName)){
				values = this.getEnvelopeFieldValueUsingMime4j(fieldName,response);
			}else{
				// The first occurrence of the name anywhere in the response is used.
				fieldIndex = response.indexOf(fieldName);
				if (fieldIndex != -1) {
					// This skips the name and the one space that separates it from its value.
					fieldIndex = fieldIndex + fieldName.length() + 1;

					if (response.substring(fieldIndex).startsWith("(")) {
						// A list ends at the first closing parenthesis, and substring(…, endIndex
						// + 1) keeps that parenthesis in the value.
						endIndex = response.indexOf(")", fieldIndex);
					} else if (response.substring(fieldIndex).startsWith("\"")) {
						// For a quoted string, endIndex is the closing quote, so both quotes stay
						// in the value.
						endIndex = response.indexOf("\"", fieldIndex + 1);
					} else {
						endIndex = response.indexOf(" ", fieldIndex + 1);
						// the last item of a FETCH ends at the closing parenthesis
						int closeIndex = response.indexOf(")", fieldIndex + 1);
						// When the token is last in the FETCH list, e.g. "(UID 42)", endIndex
						// becomes one before ")", so the value is "42" without the parenthesis.
						if (endIndex == -1 || (closeIndex != -1 && closeIndex < endIndex)) {
							endIndex = closeIndex - 1;
						}
					}

					value = response.substring(fieldIndex, endIndex + 1);
					if (value.contains("//")) {
						value = value.replace("//", "");
					}
					// Only values that start with "(" are split into tokens; anything else becomes
					// a one-element list.
					if (value.startsWith("(")) {
						values = getValues(value);
					} else {
						values = new ArrayList<>();
						values.add(value);
					}
					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}

	/**
	 * Parses the entire response as a message, with very high mime4j limits so that long headers
	 * are not rejected. Returns a one-element list holding the raw field body, or null if the
	 * header is absent or parsing fails. Encoded-words are not decoded here; the caller does that.
	 * resp.getBytes() uses the platform default charset.
	 */
	private List<String> getEnvelopeFieldValueUsingMime4j(
			String fieldName, String resp) {
		InputStream is = null;
		List<String> values = null;
		LimitedInputStream lis = null;
		try{
			DefaultMessageBuilder bldr = new DefaultMessageBuilder();
			MimeConfig mCfg = new MimeConfig();
			mCfg.setMaxLineLen(100000000);
			mCfg.setMaxHeaderLen(100000000);
			mCfg.setMaxContentLen(100000000);
			mCfg.setMaxHeaderCount(100000000);
			bldr.setMimeEntityConfig(mCfg);
			is = new ByteArrayInputStream(resp.getBytes());
			lis = new LimitedInputStream(is, 10000000000l);
			Message mimeMsg = bldr.parseMessage(lis);
			Field field  = mimeMsg.getHeader().getField(fieldName);
			if(field!=null){
				values = new ArrayList<String>();
				String value = field.getBody();
				values.add(value);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try {
				if(null!=is){
					is.close();
				}
				if(null!=lis){
					lis.close();
				}
				
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
		return values;
	}

	/**
	 * Each field is looked up separately, so the response is MIME-parsed again for every envelope
	 * field. A missing field leaves its header unset. Any decoding or number-parsing exception is
	 * wrapped in MailException.
	 */
	public MessageHeaders getAllMessageHeaderFieldValues(String resp) throws MailException {
		MessageHeaders headers = new MessageHeaders();
		Date d = null;
		List<String>values = null;
		try {
			headers.setFlags(getFieldValue(Fields.FLAGS,resp));
			headers.setLabels(getFieldValue(Fields.LABELS,resp));
			// This rebuilds the label list. Empty tokens are dropped and single characters are
			// kept. A label ending in two backslashes loses one, so Work\\ becomes Work\. The list
			// returned by getLabels is cleared before setLabels replaces it.
			if(null!=headers.getLabels()){
				List<String> newLabels = new ArrayList<String>();  
				List<String> lbls = new ArrayList<>();
				lbls.addAll(headers.getLabels());
				headers.getLabels().clear();
				for(String lbl:lbls){
						if(lbl.isEmpty())
							continue;
						if(lbl.length()==1){
							newLabels.add(lbl);
							continue;
						}
						// a trailing backslash comes escaped as two
						if(lbl.endsWith("\\\\")){
							lbl=lbl.substring(0, lbl.length()-1);
							newLabels.add(lbl);
						}else{
							newLabels.add(lbl);
						}
	        		}
	        	
	            headers.setLabels(newLabels);
			}
			values =getFieldValue(Fields.THREADID,resp);
			if(values!=null) headers.setThreadId(values.get(0));
			values =getFieldValue(Fields.UID,resp);
			// The trim removes the trailing space that the bare-token scan leaves, as in the "42 "
			// example.
			if(values!=null) headers.setUid(Long.parseLong(values.get(0).trim()));
			headers.setBcc(getFieldValue(Fields.BCC,resp));
			headers.setCc(getFieldValue(Fields.CC,resp));
			 values = getFieldValue(Fields.FROM,resp);
			 if(values!=null){
			 String from;
			 String encodedString =  values.get(0).trim();
			 // This applies only to values that carry a UTF-8 or ISO-8859 charset marker. Quotes
			 // are removed and MimeUtility.decodeText is applied. If the result still mentions
			 // utf-8 and holds "B?", the Base64 text between "B?" and "?=" is decoded by hand.
			 if(values.get(0).trim().contains("utf-8") || values.get(0).trim().contains("UTF-8")||values.get(0).trim().contains("=?iso-8859")||values.get(0).trim().contains("=?ISO-8859")) {
				 	encodedString = encodedString.replaceAll("\"","");
				 	encodedString= MimeUtility.decodeText(encodedString);
				 	
					if(encodedString.trim().contains("utf-8") ||encodedString.trim().contains("UTF-8")) {
						if(encodedString.trim().contains("B?")) {
							encodedString = encodedString.substring(encodedString.indexOf("B?")+2, encodedString.indexOf("?=")-1);
							from =fromUTF8Base64ToNormal(encodedString);
							headers.setFrom(from);
						}else {
							 encodedString= MimeUtility.decodeText(encodedString);
							 from= encodedString; 
							 headers.setFrom(from);
						}
					}else {
						 encodedString= MimeUtility.decodeText(encodedString);
						 from= encodedString; 
						 headers.setFrom(from);
					}
			 }else {
				 encodedString= MimeUtility.decodeText(encodedString);
				 from= encodedString; 
				 headers.setFrom(from);
			 }
				 	
			 }
			  // An envelope lookup yields at most one element, so this loop runs once. Unlike Cc
			  // and Bcc, To is always set, to an empty list when the header is absent.
			  values = getFieldValue(Fields.TO,resp);
			 List<String> toValues =new ArrayList<>();
			if (values != null) {
					
					for (String e : values) {
						String to;
						String encodedString =  e.trim();
						
						if(e.trim().contains("utf-8") || e.trim().contains("UTF-8")||e.trim().contains("=?iso-8859")||e.trim().contains("=?ISO-8859")) {
						
							 e= MimeUtility.decodeText(encodedString);
							  
							
								if(e.trim().contains("utf-8") ||e.trim().contains("UTF-8")) {
									if(e.trim().contains("B?")) {
										// The Base64 slice is cut from the undecoded trimmed
										// value, not from the decoded e.
										encodedString=encodedString.substring(encodedString.indexOf("B?")+2, encodedString.indexOf("?=")-1);
										to =fromUTF8Base64ToNormal(encodedString);
										toValues.add(to);
									
									}else {
										toValues.add(e);
									}
									
								}else {
									toValues.add(e);
								}
						}else {
							toValues.add(encodedString);
						
						}
						
					}
			}
			
			headers.setTo(toValues);
			values = getFieldValue(Fields.CONTENT_SIZE_IN_BYTES,resp);
			if(values!=null) headers.setContentSizeBytes(Integer.parseInt( values.get(0).trim()));
			values = getFieldValue(Fields.MODSEQ,resp);
			if(values!=null)headers.setModseq(Long.parseLong(values.get(0)));
			headers.setInReplyTo(getFieldValue(Fields.IN_REPLY_TO,resp));
			headers.setReplyTo(getFieldValue(Fields.REPLY_TO,resp));
			values = getFieldValue(Fields.MESSAGE_ID,resp);
			if(values!=null) headers.setMessageId(values.get(0).trim());
			
			
			values =getFieldValue(Fields.RECIEVED_DATE,resp);

		
			
			if(values!=null){
				// A plain date is parsed with a two-digit-year pattern after getDateObject drops
				// any weekday prefix. If that fails, the parse is retried with " +0530" appended.
				// A second failure escapes to the outer catch and becomes a MailException.
				if (!values.get(0).trim().contains("UTF-8") && !values.get(0).trim().contains("utf-8")) {
					headers.setDateString(values.get(0).trim());
					try {
						 d =getDateObject(values.get(0).trim(),"dd MMM yy HH:mm:ss Z");
						 headers.setDate(d);
						 
					}catch(Exception e) {
						// retry assuming the date lacks a zone offset
						values.set(0, values.get(0).trim()+" +0530");
						d =getDateObject(values.get(0).trim(),"dd MMM yy HH:mm:ss Z");
						 headers.setDate(d);
					}
				}
	           

				// An encoded date is Base64-decoded, stored as the date string and parsed with the
				// Date(String) constructor.
				if (values.get(0).trim().contains("UTF-8") || values.get(0).trim().contains("utf-8")) {
					String encodedString =  values.get(0).trim();
					encodedString = encodedString.substring(encodedString.indexOf("B?")+2, encodedString.indexOf("?=")-1);
					String date =  fromUTF8Base64ToNormal(encodedString);
					headers.setDateString(date);
					Date newDate = new Date(date);
					
					headers.setDate(newDate);
				}
				
			}
			values = getFieldValue(Fields.INTERNALDATE,resp);
			if(values!=null){
				// INTERNALDATE comes quoted and uses hyphens between day, month and year, so
				// quotes are removed and a different pattern is used.
				d =getDateObject(values.get(0).trim().replaceAll("\"", ""),"dd-MMM-yy HH:mm:ss Z");
				headers.setInternalDate(d);
			}
			values = getFieldValue(Fields.SUBJECT,resp);
			if(values!=null){
			
			String subject;
			String encodedString =  values.get(0).trim();
			// Subject goes through the same encoded-word handling as From.
			if(values.get(0).trim().contains("utf-8") || values.get(0).trim().contains("UTF-8") ||values.get(0).trim().contains("=?iso-8859")||values.get(0).trim().contains("=?ISO-8859")) {
					encodedString = encodedString.replaceAll("\"","");
				 	encodedString= MimeUtility.decodeText(encodedString);

					if(encodedString.trim().contains("utf-8") ||encodedString.trim().contains("UTF-8")) {
						if(encodedString.trim().contains("B?")) {
							encodedString = encodedString.substring(encodedString.indexOf("B?")+2, encodedString.indexOf("?=")-1);
							subject =fromUTF8Base64ToNormal(encodedString);
							headers.setSubject(subject);
						}else {
							 encodedString= MimeUtility.decodeText(encodedString);
							 subject= encodedString; 
							 headers.setSubject(subject);
						}
					}else {
						 encodedString= MimeUtility.decodeText(encodedString);
						 subject= encodedString; 
						 headers.setSubject(subject);
					}
			}else {
				 encodedString= MimeUtility.decodeText(encodedString);
				 subject= encodedString; 
			
				 headers.setSubject(subject);
			}
		}		
			//References
				values = getFieldValue(Fields.REFERENCES,resp);
				// References is split on ">" and each piece is re-wrapped in angle brackets.
				// Example: "<a@x> <b@y>" gives "<a@x" and " <b@y", which become "<a@x>" and "
				// <b@y>". InternetAddress.getAddress then yields a@x and b@y without brackets.
				if(values!=null && !values.isEmpty()){
					List<String>referencesList=new ArrayList<>();
					String addressesStr = values.get(0);
					String []emailAddr=addressesStr.split(">");
					
					if(null!=emailAddr && emailAddr.length!=0){
						for(String email:emailAddr){
							if(!email.trim().equals("")){	
								if(!email.contains("<"))
									email="<"+email;
								if(!email.contains(">"))
									email=email+">";
							InternetAddress ia = new InternetAddress(email);
								referencesList.add(ia.getAddress());
							 }
						}
						headers.setReferences(referencesList);
					}
					 
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new MailException(ex);
		}
		return headers;
	}
	
	/**
	 * Base64-decodes the text with commons-codec and reads the bytes as UTF-8.
	 */
	private static String fromUTF8Base64ToNormal(String data) {
		byte decoded[] = Base64.decodeBase64(data.getBytes());
		 return new String(decoded, StandardCharsets.UTF_8);
	}
	/**
	 * Everything up to and including the first comma is removed, which drops a leading weekday. A
	 * new SimpleDateFormat is made per call because that class is not thread-safe. Locale.ENGLISH
	 * lets month names parse under any default locale.
	 */
	private Date getDateObject(String datestring,String datepattern)  throws ParseException{
		if(datestring.contains(",")){
			datestring = datestring.substring(datestring.indexOf(",")+1).trim();
		}
		SimpleDateFormat simpleFormat = new SimpleDateFormat(datepattern, Locale.ENGLISH);
		return simpleFormat.parse(datestring);
	}
	
	private boolean checkIfTheFieldNameIsValid(String fieldName) {
		if (Fields.FIELDS.contains(fieldName))
			return true;
		return false;
	}
	
	/**
	 * Parentheses are removed before CLIParser splits the text. A token that contains any entry of
	 * GmailFolderConstants.FOLDERS or FLAGS also loses its parentheses, quotes and backslashes.
	 * Other tokens are kept as they are.
	 */
	private List<String> getValues(String fieldValue) throws Exception {
		fieldValue = fieldValue.replace("(", "").replace(")", "");
		CLIParser parser = new CLIParser(fieldValue);
		List<String> tokens = parser.getTokens();
		List<String> finalTokens = new ArrayList<>();
		for (String tk : tokens) {
			for(int i=0;i<GmailFolderConstants.FOLDERS.length;i++){
				if(tk.contains(GmailFolderConstants.FOLDERS[i])){
					tk = tk.replaceAll("[\\(\\\"\\)\\\\]", ""); 
				}
			}
			for(int i=0;i<GmailFolderConstants.FLAGS.length;i++){
				if(tk.contains(GmailFolderConstants.FLAGS[i])){
					tk = tk.replaceAll("[\\(\\\"\\)\\\\]", ""); 
				}
			}
			finalTokens.add(tk);
		}
		return finalTokens;
	}
	}
