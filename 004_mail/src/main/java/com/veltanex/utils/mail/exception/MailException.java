/*
 * Checked exception that only wraps another throwable as its cause.
 */
package com.veltanex.utils.mail.exception;

public class MailException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public MailException(Throwable e) {
		super(e);
	}

}
