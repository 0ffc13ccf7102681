package com.id.shared.app.util;

import java.util.Collections;
import java.util.Map;

/**
 * A thread-safe cache that keeps only the most recently used entries.
 */
public class LRUCache<K, V> {

	private final Map<K, V> map;

	public LRUCache(int maxSize) {
		// Every get and put takes the map's lock. This is needed because, in access order, a get
		// also reorders the map.
		map = Collections.synchronizedMap(new LRUHashMap<>(maxSize));
	}

	public V get(K key) {
		return map.get(key);
	}

	public V put(K key, V value) {
		return map.put(key, value);
	}
}
