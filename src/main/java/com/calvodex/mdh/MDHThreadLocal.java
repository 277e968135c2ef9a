/*
 * Keeps the user and helpdesk ids per thread, so each request thread sees only its own values.
 * Both read as null until set on that thread, and they last until set again.
 */
package com.calvodex.mdh;

/**
 * The user and helpdesk of the request that this thread serves.
 */
public class MDHThreadLocal {

	private static final ThreadLocal<Long> USER_ID = new ThreadLocal<>();
	private static final ThreadLocal<Long> HELPDESK = new ThreadLocal<>();

	public static Long getUserId() {
		return USER_ID.get();
	}

	public static void setUserId(Long userID) {
		USER_ID.set(userID);
	}

	public static Long getHelpdesk() {
		return HELPDESK.get();
	}

	public static void setHelpdesk(Long helpdeskID) {
		HELPDESK.set(helpdeskID);
	}
}
