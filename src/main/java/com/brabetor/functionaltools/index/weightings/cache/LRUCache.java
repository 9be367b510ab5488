package com.brabetor.functionaltools.index.weightings.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map of bounded size that drops its least recently used entry when a new entry goes beyond the
 * maximum size.
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	private final int maxSize;

	public LRUCache(int maxSize) {
		super(16, 0.75f, true);
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > this.maxSize;
	}
}
