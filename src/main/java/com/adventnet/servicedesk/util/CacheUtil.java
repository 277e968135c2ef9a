/*
 * Keeps values in a shared concurrent map keyed by string, so several threads may read and add
 * entries at once.
 */
package com.adventnet.servicedesk.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An in-process cache. An entry lives as long as the process; tables names the tables that it was
 * read from.
 */
public class CacheUtil {

	/**
	 * Nothing removes entries, and a later add under the same key replaces the earlier value; a
	 * missing key reads as null.
	 */
	private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

	public static Object getFromCache(String key) {
		return CACHE.get(key);
	}

	public static void addToCache(String key, Object value, List tables) {
		CACHE.put(key, value);
	}
}
