/*
 * Runs an IMAP SEARCH for a quoted term under a search key, TEXT by default, and returns the
 * numbers the server reports as strings.
 */
package com.veltanex.utils.mail.imap.commands;

import com.veltanex.utils.cmutils.NullEmptyUtils;
import com.sun.mail.iap.Argument;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.iap.Response;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

import java.util.ArrayList;
import java.util.List;

public class SearchCommand implements IMAPFolder.ProtocolCommand {
	private String searchTerm;
	private String prefix;

	public SearchCommand(String prefix, String searchTerm) {
		this.searchTerm = searchTerm;
		this.prefix = prefix;
	}

	@Override
	public Object doCommand(IMAPProtocol protocol) throws ProtocolException {
		List<String> messageIds = new ArrayList<>();
		// A non-empty prefix replaces the default key, with CR and LF turned into spaces; prefix
		// subject and term ab give: search subject "ab".
		String command = "search " + (!NullEmptyUtils.isNullorEmpty(prefix) ? prefix
				.replace('\r', ' ').replace('\n', ' ')
				: "text");
		Response res[] = protocol.command(command, getArgumentString());
		for (Response r : res) {
			// Only the text after the first "SEARCH" is split on spaces, so "* SEARCH 2 5 9"
			// yields 2, 5 and 9 once the empty leading piece is dropped.
			if (!r.isOK() && !r.isBAD()
					&& r.toString().split("SEARCH").length >= 2) {
				for (String id : r.toString().split("SEARCH")[1].split(" ")) {
					if (id != null && !id.isEmpty())
						messageIds.add(id);
				}
			}
		}
		return messageIds;
	}

	private Argument getArgumentString() {
		Argument arg = new Argument();
		// Escape the term so it cannot leave the quoted string or start a new command line
		String term = searchTerm == null ? null : searchTerm
				.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace('\r', ' ').replace('\n', ' ');
		// Backslashes were doubled before quotes were escaped, so the added backslashes are not
		// doubled again: a"b is written as "a\"b".
		arg.writeAtom("\"" + term + "\"");
		return arg;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

}
