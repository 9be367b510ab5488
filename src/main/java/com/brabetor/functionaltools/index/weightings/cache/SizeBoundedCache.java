/*
 * Wraps an LRUCache capped at a chosen entry count and adds a read-through get that calls a Loader
 * on a miss and stores what it returns.
 */
package com.brabetor.functionaltools.index.weightings.cache;

public class SizeBoundedCache<K, V> {

	public static final int DEFAULT_MAX_SIZE = 5;
	private final LRUCache<K, V> cache;

	public interface Loader<K, V> {
		V load(K key);
	}

	public SizeBoundedCache() {
		this(DEFAULT_MAX_SIZE);
	}

	public SizeBoundedCache(int maxSize) {
		cache = new LRUCache<>(maxSize);
	}


	public V get(K key, Loader<K, V> loader) {
		V loadCompoMos = cache.get(key);
		// A stored null cannot be told apart from a miss, so a key whose loader returns null is
		// loaded again on every call.
		if(loadCompoMos == null) {
			loadCompoMos = loader.load(key);
			put(key, loadCompoMos);
		}
		return loadCompoMos;
	}

	public void put(K key, V values) {
		cache.put(key,values);
	}

	public void clear() {
		cache.clear();
	}

	public int size() {
		return cache.size();
	}

	@Override
	public String toString() {
		return cache.toString();
	}

}
