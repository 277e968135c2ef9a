/*
 * Passes encrypted passwords to RSAUtil for decryption, through one shared handler.
 */
package com.calvodex.servicedesk.authentication.util;

public class SDAuthUtil {

	private static final SDAuthUtil HANDLER = new SDAuthUtil();

	public static SDAuthUtil getSDAuthHandler() {
		return HANDLER;
	}

	/** A password that the client encrypted with RSAUtil's public key. */
	public String decryptPassword(String data) throws Exception {
		// The text must be Base64 of a single RSA block.
		return RSAUtil.decrypt(data);
	}
}
