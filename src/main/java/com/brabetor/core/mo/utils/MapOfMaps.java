/*
 * Two-level map: an outer TreeMap ordered by the given comparator maps the first key to a HashMap
 * from the second key to the value. As a result, getKeys and getAllObjects follow comparator order
 * for the first key, while order within a group is not fixed.
 */
package com.brabetor.core.mo.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MapOfMaps<K1, K2, V> {

	private final TreeMap<K1, Map<K2, V>> mainMap;

	public MapOfMaps(Comparator<K1> comparator) {
		this.mainMap = new TreeMap<>(comparator);
	}

	public void add(K1 key1, K2 key2, V value) {
		Map<K2, V> subMap = getOrCreateSubMap(key1);
		subMap.put(key2, value);
	}

	public V get(K1 key1, K2 key2) {
		Map<K2, V> subMap = mainMap.get(key1);
		if (subMap == null) {
			return null;
		} else {
			return subMap.get(key2);
		}
	}

	public Collection<Map<K2, V>> getMaps() {
		return mainMap.values();
	}

	public Collection<K1> getKeys() {
		return mainMap.keySet();
	}

	/**
	 * Like remove, this creates and keeps an empty inner map for an unknown first key, so that key
	 * appears in getKeys afterwards; get does not.
	 */
	public Collection<V> getObjects(K1 key1) {
		return getOrCreateSubMap(key1).values();
	}

	public List<V> getAllObjects() {
		ArrayList<V> results = new ArrayList<>();
		for (K1 k1 : getKeys()) {
			results.addAll(getObjects(k1));
		}
		return results;
	}

	public void remove(K1 key1, K2 key2) {
		getOrCreateSubMap(key1).remove(key2);
	}

	public void removeAll(K1 key) {
		mainMap.remove(key);
	}

	public void clear() {
		mainMap.clear();
	}

	private Map<K2, V> getOrCreateSubMap(K1 key1) {
		Map<K2, V> subMap = mainMap.get(key1);
		if (subMap == null) {
			subMap = new HashMap<>();
			mainMap.put(key1, subMap);
		}
		return subMap;
	}
}
