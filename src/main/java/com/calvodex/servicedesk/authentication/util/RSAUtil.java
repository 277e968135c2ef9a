/*
 * Clients encrypt with the exported public key and the server decrypts with the private one. The
 * pair is made when the class loads, so a restart brings a new pair, and data encrypted under the
 * old public key can no longer be decrypted.
 */
package com.calvodex.servicedesk.authentication.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * The server's RSA key pair, made once a process: clients encrypt with its public key.
 */
public class RSAUtil {

	private static final KeyPair KEY_PAIR = generateKeyPair();

	private static KeyPair generateKeyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			// With a 2048-bit key and PKCS1 padding, one encrypted block holds at most 256 − 11 =
			// 245 bytes of plain text.
			generator.initialize(2048);
			return generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Base64 of the X.509 encoding of the public key. */
	public static String getPublicKey() {
		return Base64.getEncoder().encodeToString(KEY_PAIR.getPublic().getEncoded());
	}

	/** Decrypts Base64 data (RSA/ECB/PKCS1Padding) with the private key, to UTF-8 text. */
	public static String decrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, KEY_PAIR.getPrivate());
		return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
	}
}
