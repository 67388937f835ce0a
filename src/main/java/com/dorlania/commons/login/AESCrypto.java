package com.dorlania.commons.login;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption of short strings such as remembered passwords. The random IV is kept in
 * front of the cipher text and both are written as hex, so the result is safe in a cookie.
 */
public class AESCrypto {

	static final String AES_KEY = "AES_KEY_PLACEHOLDER";

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private static SecretKeySpec getKey() {
		// The key is this string in UTF-8, cut or zero-padded to exactly 16 bytes, which gives
		// AES-128.
		return new SecretKeySpec(Arrays.copyOf(AES_KEY.getBytes(StandardCharsets.UTF_8), 16), "AES");
	}

	public static String encrypt(String text) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh random IV on each call makes equal texts encrypt differently; decrypt reads
			// the IV back from the first 16 bytes.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// The layout is 16 IV bytes, then the cipher text. A 5-byte text pads to one 16-byte
			// block, giving 32 bytes and 64 hex chars.
			byte[] result = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, result, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return HexFormat.of().formatHex(result);
		} catch (Exception e) {
			throw new IllegalStateException("AES encryption failed", e);
		}
	}

	/**
	 * Returns null for text that encrypt did not make.
	 */
	public static String decrypt(String text) {
		try {
			byte[] bytes = HexFormat.of().parseHex(text);
			// The input must hold the IV plus at least one block, in whole blocks; other lengths
			// are rejected before the cipher runs.
			if (bytes.length < 2 * IV_LENGTH || bytes.length % IV_LENGTH != 0) {
				return null;
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(bytes, 0, IV_LENGTH));
			byte[] decrypted = cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Bad hex, a null input, a wrong key and bad padding all end here as null.
			return null;
		}
	}
}
