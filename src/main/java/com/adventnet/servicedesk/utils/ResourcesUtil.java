/*
 * Holds the one Persistence object that every read and write in these utilities goes through,
 * created with the singleton.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.Persistence;

public class ResourcesUtil {

	private static final ResourcesUtil INSTANCE = new ResourcesUtil();
	private final Persistence persistence = new Persistence();

	public static ResourcesUtil getInstance() {
		return INSTANCE;
	}

	public Persistence getPersistenceLite() {
		return persistence;
	}
}
