package com.veltanex.utils.example;

import com.veltanex.utils.aes.AesEncryption;
import com.veltanex.utils.cmutils.JSONUtils;
import com.veltanex.utils.cmutils.pojo.UserAddPojo;
import com.veltanex.utils.cmutils.pojo.UsersPojo;

/**
 * Example: an AES round trip of its argument, and the JSON of a user named by it.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		String text = args.length > 0 ? String.join(" ", args) : "hello";
		String encrypted = AesEncryption.encrypt(text);
		System.out.println("encrypted: " + encrypted);
		System.out.println("decrypted: " + AesEncryption.decrypt(encrypted));
		UsersPojo user = new UsersPojo(1, text, new UserAddPojo("Main Street 1", "Suite 2"));
		String json = JSONUtils.toJson(user);
		System.out.println("json:      " + json);
		System.out.println("back:      " + JSONUtils.toObject(UsersPojo.class, json));
	}
}
