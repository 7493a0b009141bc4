package com.synoza.dogness.util2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The process's cache of map marker icons by key; the least recently used icon goes first once
 * MAX_ENTRIES are held.
 */
public class LruIconCache {

	private static final int MAX_ENTRIES = 64;

	private static LruIconCache instance;

	private final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
			return size() > MAX_ENTRIES;
		}
	};

	private LruIconCache() {
	}

	public static synchronized LruIconCache getInstance() {
		if (instance == null) {
			instance = new LruIconCache();
		}
		return instance;
	}

	public synchronized void put(String key, Object value) {
		map.put(key, value);
	}

	public synchronized Object get(String key) {
		return map.get(key);
	}
}
