/*
 * Checks that AesEncryption.decrypt gives back the text passed to encrypt, for two different texts
 * and with a second encryption done before the first decryption. It also checks that the encrypted
 * form differs from the input, and that decrypt throws AesEncryptionException for altered input or
 * an eight-byte input.
 */
package com.veltanex.utils.aes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Base64;

import org.junit.jupiter.api.Test;

class AesEncryptionTest {

	@Test
	void decryptsWhatItEncryptedAndRefusesTamperedOrShortText() throws Exception {
		String encrypted = AesEncryption.encrypt("secret text");
		String second = AesEncryption.encrypt("second secret");
		assertNotEquals("secret text", encrypted);
		assertEquals("secret text", AesEncryption.decrypt(encrypted));
		assertEquals("second secret", AesEncryption.decrypt(second));

		byte[] tampered = Base64.getDecoder().decode(encrypted);
		// XOR with 1 flips the lowest bit of the last byte. The re-encoded Base64 stays
		// well-formed while the ciphertext is altered, so decrypt is expected to throw rather than
		// return changed text.
		tampered[tampered.length - 1] ^= 1;
		assertThrows(AesEncryptionException.class,
				() -> AesEncryption.decrypt(Base64.getEncoder().encodeToString(tampered)));
		assertThrows(AesEncryptionException.class,
				() -> AesEncryption.decrypt(Base64.getEncoder().encodeToString(new byte[8])));
	}
}
