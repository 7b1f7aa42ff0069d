/*
 * Issues an IMAP FETCH, by sequence number or by UID, for one message or for a range, using fetch
 * items chosen by the caller. Each data reply becomes an EmailEntity through the header parser,
 * the MIME parser given an attachment directory, and MessageEntityTransformer.
 */
package com.veltanex.utils.mail.imap.commands;

import com.veltanex.utils.mail.entity.EmailEntity;
import com.veltanex.utils.mail.entity.MailBodyEntity;
import com.veltanex.utils.mail.exception.MailException;
import com.veltanex.utils.mail.imap.parser.HeaderFieldsParser;
import com.veltanex.utils.mail.imap.parser.MessageEntityTransformer;
import com.veltanex.utils.mail.imap.parser.MessageHeaders;
import com.veltanex.utils.mail.imap.parser.Mime4jParser;
import com.sun.mail.iap.Argument;
import com.sun.mail.iap.Response;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

import java.util.ArrayList;
import java.util.List;

import org.apache.james.mime4j.MimeException;

public class BodyFetchCommand implements IMAPFolder.ProtocolCommand {
	private String[] fetchItems;
	private String start;
	private String end;
	private boolean uidFetch;
	private String attachmentDirPath;

	public BodyFetchCommand(String[] fetchItems, String start, String end,
			boolean uidFetch, String attachmentDir) {
		this.fetchItems = fetchItems;
		this.start = start;
		this.end = end;
		this.uidFetch = uidFetch;
		this.attachmentDirPath = attachmentDir;
	}

	private String getCommandString() {
		String commandString = null;
		if (uidFetch) {
			// An end of "0" means a single message: start "5" with end "9" gives "fetch 5:9", and
			// with end "0" gives "fetch 5".
			if (!end.equals("0")) {
				commandString = "uid fetch " + start + ":" + end;
			} else {
				commandString = "uid fetch " + start;
			}
		} else {
			if (!end.equals("0")) {
				commandString = "fetch " + start + ":" + end;
			} else {
				commandString = "fetch " + start;
			}
		}
		return commandString;
	}

	/**
	 * Items are joined by single spaces inside parentheses, so {"UID", "BODY[]"} becomes "(UID
	 * BODY[])", and the whole list is written as one atom after the command.
	 */
	private Argument getArgumentString() {
		Argument arg = new Argument();
		String fetchStr = "(";
		for (String s : fetchItems) {
			fetchStr = fetchStr + s + " ";
		}
		fetchStr = fetchStr.trim() + ")";
		arg.writeAtom(fetchStr);
		return arg;
	}

	@Override
	public Object doCommand(IMAPProtocol protocol) {
		Response res[] = protocol.command(getCommandString(),
				getArgumentString());
		List<EmailEntity> msgEntities = new ArrayList<>();
		HeaderFieldsParser headerParser = new HeaderFieldsParser();
		MessageHeaders headerValues = null;
		Mime4jParser bodyParser = new Mime4jParser();
		MailBodyEntity mailBody = null;
		for (Response r : res) {
			// Status replies marked OK or BAD are skipped; a message whose parsing throws is
			// printed and left out while the other replies continue.
			if (!r.isOK() && !r.isBAD()) {
				try {
					headerValues = headerParser.getAllMessageHeaderFieldValues(r
							.toString());
					// The attachment directory given to the constructor is passed through to the
					// MIME parser.
					mailBody = bodyParser.parseMessage(r, attachmentDirPath,
							false);

					EmailEntity msgEntity = MessageEntityTransformer
							.getMessageEntityObject(mailBody, headerValues);

					msgEntities.add(msgEntity);
				} catch (MimeException | MailException e) {
					e.printStackTrace();
				}
			}
		}
		return msgEntities;
	}
}
