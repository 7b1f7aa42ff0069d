/*
 * Encrypts and decrypts strings with AES-GCM under one static key that encrypt creates on first
 * use and decrypt reuses, so decrypt works only on text produced after that key exists in the same
 * process. Encrypt puts a fresh random 12-byte IV in front of the ciphertext and tag, then
 * Base64-encodes the result. Decrypt decodes the text, splits off the first 12 bytes as the IV,
 * and authenticates and decrypts the rest. Checked crypto exceptions are logged and wrapped in
 * AesEncryptionException.
 */
package com.veltanex.utils.aes;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AesEncryption {

	private static final Logger logger = LoggerFactory.getLogger(AesEncryption.class);

	private static SecretKey secretKey = null;

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";

	private static final int GCM_IV_LENGTH = 12;

	private static final int GCM_TAG_LENGTH = 128;

	private static final SecureRandom RANDOM = new SecureRandom();

	public static String encrypt(String text) throws AesEncryptionException {
		logger.info("Encrypting plain text");
		byte[] textByte = text.getBytes();
		if (secretKey == null)
			secretKey = generateKey();
		try {
			// A new IV is drawn on every call because reusing an IV with the same GCM key breaks
			// both confidentiality and authenticity.
			byte[] iv = new byte[GCM_IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_LENGTH, iv));
			byte[] encryptedByte = cipher.doFinal(textByte);
			// Output layout is the IV followed by the ciphertext with its 16-byte tag appended,
			// e.g. 5 text bytes give 12+5+16=33 bytes, which encode to 44 Base64 characters.
			byte[] output = new byte[iv.length + encryptedByte.length];
			System.arraycopy(iv, 0, output, 0, iv.length);
			System.arraycopy(encryptedByte, 0, output, iv.length, encryptedByte.length);
			Base64.Encoder encoder = Base64.getEncoder();
			return encoder.encodeToString(output);
		} catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException
				| NoSuchPaddingException | InvalidAlgorithmParameterException e) {
			logger.error(e.getMessage());
			throw new AesEncryptionException(e);
		}
	}

	public static String decrypt(String encryptedText) throws AesEncryptionException {
		logger.info("Decrypting encrypted text");
		Base64.Decoder decoder = Base64.getDecoder();
		byte[] encryptedTextByte = decoder.decode(encryptedText);
		try {
			// Input shorter than the IV is rejected before the cipher sees it; a tag mismatch
			// later surfaces from doFinal as a BadPaddingException subtype.
			if (encryptedTextByte.length < GCM_IV_LENGTH)
				throw new IllegalBlockSizeException("Encrypted text is too short");
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKey,
					new GCMParameterSpec(GCM_TAG_LENGTH, encryptedTextByte, 0, GCM_IV_LENGTH));
			byte[] decryptedByte = cipher.doFinal(encryptedTextByte, GCM_IV_LENGTH,
					encryptedTextByte.length - GCM_IV_LENGTH);
			return new String(decryptedByte);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException
				| BadPaddingException | InvalidAlgorithmParameterException e) {
			logger.error(e.getMessage());
			throw new AesEncryptionException(e);
		}

	}

	/**
	 * The key size is the provider's default for AES, since no size is passed to the generator.
	 */
	public static SecretKey generateKey() throws AesEncryptionException {
		logger.info("Creating secret key");
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			return keyGen.generateKey();
		} catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage());
			throw new AesEncryptionException(e);
		}
	}

}
