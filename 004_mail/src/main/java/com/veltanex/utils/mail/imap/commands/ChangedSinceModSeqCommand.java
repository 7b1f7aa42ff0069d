/*
 * Asks the server for the UIDs of all messages whose mod-sequence is higher than a stored value,
 * using the CONDSTORE CHANGEDSINCE fetch modifier, and returns them as trimmed strings.
 */
package com.veltanex.utils.mail.imap.commands;

import com.veltanex.utils.mail.imap.parser.HeaderFieldsParser;
import com.sun.mail.iap.Argument;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.iap.Response;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangedSinceModSeqCommand implements IMAPFolder.ProtocolCommand {
	private static final Logger LOG = LoggerFactory
			.getLogger(ChangedSinceModSeqCommand.class);

	private long highestModSeq;

	public ChangedSinceModSeqCommand(long highestModSeq) {
		this.highestModSeq = highestModSeq;
	}

	private String getCommandString() {
		return "uid fetch 1:*";
	}

	private Argument getArgumentString() {
		Argument arg = new Argument();
		// With highestModSeq 1200 the full command is "uid fetch 1:* (FLAGS UID) (CHANGEDSINCE
		// 1200)", where 1:* covers every UID in the folder.
		arg.writeAtom("(FLAGS UID) (CHANGEDSINCE " + highestModSeq + ")");
		return arg;
	}

	@Override
	public Object doCommand(IMAPProtocol protocol) throws ProtocolException {
		List<String> messageIds = new ArrayList<>();
		Response res[] = protocol.command(getCommandString(),
				getArgumentString());
		HeaderFieldsParser headerParser = new HeaderFieldsParser();
		for (Response r : res) {
			// Every reply is logged at debug level, status replies included.
			LOG.debug("Response from IMAP:-->" + r.toString());
			if (!r.isOK() && !r.isBAD()) {
				// UID values taken from each data reply are trimmed, null or empty values are
				// dropped, and duplicates are kept.
				List<String> values = headerParser.getFieldValue("UID",
						r.toString());
				if (values != null && !values.isEmpty()) {
					for (String value : values) {
						if (value != null && !value.isEmpty()) {
							messageIds.add(value.trim());
						}
					}
				}
			}
		}
		return messageIds;
	}
}
