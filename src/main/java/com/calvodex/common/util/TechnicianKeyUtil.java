/*
 * Hands out random API keys drawn from one shared SecureRandom.
 */
package com.calvodex.common.util;

import java.security.SecureRandom;
import java.util.HexFormat;

public class TechnicianKeyUtil {

	private static final TechnicianKeyUtil INSTANCE = new TechnicianKeyUtil();
	private final SecureRandom random = new SecureRandom();

	public static TechnicianKeyUtil getInstance() {
		return INSTANCE;
	}

	/** A fresh random key of 32 bytes, in hex; the user and scope don't shape it. */
	public String generateTechAPIKey(Long userID, String scope) {
		byte[] bytes = new byte[32];
		random.nextBytes(bytes);
		// The 32 bytes become 64 lowercase hex characters, two per byte.
		return HexFormat.of().formatHex(bytes);
	}
}
