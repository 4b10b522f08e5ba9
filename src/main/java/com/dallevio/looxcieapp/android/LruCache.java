package com.dallevio.looxcieapp.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most maxSize entries; the least recently used one goes first. getAll returns a copy,
 * so callers may iterate it while the cache changes.
 */
public class LruCache<K, V> {
	private final LinkedHashMap<K, V> map;

	public LruCache(final int maxSize) {
		map = new LinkedHashMap<K, V>(maxSize, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxSize;
			}
		};
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized V put(K key, V value) {
		return map.put(key, value);
	}

	public synchronized Collection<Map.Entry<K, V>> getAll() {
		return new ArrayList<Map.Entry<K, V>>(map.entrySet());
	}

	public synchronized void clear() {
		map.clear();
	}
}
