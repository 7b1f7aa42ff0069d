/*
 * Serves search, fetch, fetch-by-UID and changed-since requests by handing a protocol command to
 * an IMAP folder. Every public call goes through run, which opens a new store with the credentials
 * in the mail properties, opens the named folder read-only, runs the command and closes both. The
 * command's Object result is cast to the list type that call returns.
 */
package com.veltanex.utils.mail.service;

import com.veltanex.utils.cmutils.NullEmptyUtils;
import com.veltanex.utils.mail.config.MailProperties;
import com.veltanex.utils.mail.entity.EmailEntity;
import com.veltanex.utils.mail.entity.ImapSearchParams;
import com.veltanex.utils.mail.exception.MailException;
import com.veltanex.utils.mail.factory.MailServiceFactory;
import com.veltanex.utils.mail.imap.commands.BodyFetchByUIDsCommand;
import com.veltanex.utils.mail.imap.commands.BodyFetchCommand;
import com.veltanex.utils.mail.imap.commands.ChangedSinceModSeqCommand;
import com.veltanex.utils.mail.imap.commands.SearchCommand;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.util.List;

import javax.mail.Folder;
import javax.mail.MessagingException;

/**
 * Runs this module's IMAP commands on a folder of the store that the mail properties name.
 */
@SuppressWarnings("unchecked")
public class IMAPMailService {

	private final MailProperties mailProperties;

	public IMAPMailService(MailProperties mailProperties) {
		this.mailProperties = mailProperties;
	}

	/**
	 * Fails before any connection is opened when the parameters do not validate, wrapping their
	 * error message in MailException.
	 */
	public List<String> search(ImapSearchParams params) throws MailException {
		if (!params.validate())
			throw new MailException(new IllegalArgumentException(params.getErrorMessage()));
		return (List<String>) run(params.getFolder(), new SearchCommand(params.getPrefix(), params.getText()));
	}

	public List<EmailEntity> fetch(String folder, String[] fetchItems, String start, String end, boolean uidFetch)
			throws MailException {
		return (List<EmailEntity>) run(folder, new BodyFetchCommand(fetchItems, start, end, uidFetch, null));
	}

	/**
	 * UIDs are joined into one set string: ["3","7"] becomes "3,7", and an empty list becomes "".
	 */
	public List<EmailEntity> fetchByUIDs(String folder, List<String> uids) throws MailException {
		return (List<EmailEntity>) run(folder, new BodyFetchByUIDsCommand(String.join(",", uids)));
	}

	public List<String> changedSince(String folder, long modSeq) throws MailException {
		return (List<String>) run(folder, new ChangedSinceModSeqCommand(modSeq));
	}

	/**
	 * A non-empty authToken selects the token-based store, and null or empty selects the password
	 * store. A new store is opened and closed on every call, so no connection is shared between
	 * calls.
	 */
	private Object run(String folderName, IMAPFolder.ProtocolCommand command) throws MailException {
		IMAPStore store = NullEmptyUtils.isNullorEmpty(mailProperties.getAuthToken())
				? MailServiceFactory.getImapStorePasswordBased(mailProperties)
				: MailServiceFactory.getImapStoreTokenBased(mailProperties);
		try {
			IMAPFolder folder = (IMAPFolder) store.getFolder(folderName);
			// Read-only, so the commands cannot change flags or delete messages.
			folder.open(Folder.READ_ONLY);
			try {
				return folder.doCommand(command);
			} finally {
				// False means deleted messages are not expunged on close; the folder is closed
				// even when the command throws.
				folder.close(false);
			}
		} catch (MessagingException e) {
			throw new MailException(e);
		} finally {
			try {
				// Close failures are printed and not thrown, so they never hide the command's
				// result or its MailException.
				store.close();
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
	}
}
