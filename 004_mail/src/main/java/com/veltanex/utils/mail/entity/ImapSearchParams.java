/*
 * Mutable search request holding a folder, a search text, an optional search-key prefix, message
 * ids and an initial-load count, with validate recording in errorMessage why a request is
 * unusable.
 */
package com.veltanex.utils.mail.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.veltanex.utils.cmutils.NullEmptyUtils;

import java.util.List;

public class ImapSearchParams {

	private List<String> ids;
	private String folder;
	private String text;
	private Integer initialLoad;
	/**
	 * Starts empty so that validate can append to it.
	 */
	private String errorMessage = "";
	private String prefix;

	public List<String> getIds() {
		return ids;
	}

	public String getFolder() {
		return folder;
	}

	public String getText() {
		return text;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getInitialLoad() {
		return initialLoad;
	}

	public void setInitialLoad(Integer initialLoad) {
		this.initialLoad = initialLoad;
	}

	@JsonIgnore
	public boolean validate() {
		// Both checks run independently, so a request lacking both folder and text gets two
		// messages; each call appends to errorMessage without clearing it.
		boolean isValid = true;
		if (NullEmptyUtils.isNullorEmpty(folder)) {
			isValid = false;
			errorMessage = errorMessage + " Name is missing \n";
		}
		// Text must be at least 5 characters long: "abcd" fails and "abcde" passes.
		if (NullEmptyUtils.isNullorEmpty(text) || text.length() < 5) {
			isValid = false;
			errorMessage = errorMessage
					+ " Please provide at least 5 characters \n";
		}
		return isValid;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@JsonIgnore
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

}
