package com.veltanex.utils.mail.imap.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a list of IMAP atoms and quoted strings into its tokens.
 */
public class CLIParser {
	private String line;

	public CLIParser(String line) {
		this.line = line;
	}

	/**
	 * Splits at white space outside double quotes; the quotes that group a token are dropped.
	 */
	public List<String> getTokens() {
		List<String> tokens = new ArrayList<>();
		StringBuilder token = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (Character.isWhitespace(c) && !quoted) {
				if (token.length() > 0)
					tokens.add(token.toString());
				token.setLength(0);
			} else {
				token.append(c);
			}
		}
		if (token.length() > 0)
			tokens.add(token.toString());
		return tokens;
	}
}
