package com.id.shared.app.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps only the most recently used entries: past the maximum size, the entry read or
 * written longest ago is dropped.
 */
public class LRUHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private final int maxSize;

	public LRUHashMap(int maxSize) {
		// true selects access order, so reads also move an entry to the newest end.
		super(16, 0.75f, true);
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// Checked after each insert, so no more than maxSize entries remain.
		return size() > maxSize;
	}
}
