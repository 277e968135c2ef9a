/*
 * Gives the server's root folder, read from system properties on every call, so a changed property
 * takes effect at once.
 */
package com.adventnet.servicedesk.server.utils;

public class SDDataManager {

	private static final SDDataManager INSTANCE = new SDDataManager();

	public static SDDataManager getInstance() {
		return INSTANCE;
	}

	/** The server's home folder: the system property server.home, by default the working folder. */
	public String getRootDir() {
		return System.getProperty("server.home", System.getProperty("user.dir"));
	}
}
