/*
 * Checked wrapper that carries the underlying crypto failure as its cause.
 */
package com.veltanex.utils.aes;

public class AesEncryptionException extends Exception {

	private static final long serialVersionUID = 1L;

	public AesEncryptionException(Throwable e) {
		super(e);
	}
}
