/*
 * Pairs a search key with an optional payload in final fields; the one-argument constructor leaves
 * the payload null.
 */
package com.brabetor.gui.menus.spotlight;

import com.brabetor.core.util.spotlight.IndexEntry;

public class IndexEntryImpl<T> implements IndexEntry<T> {
	private final String indexKey;
	private final T item;

	public IndexEntryImpl(String indexKey) {
		this(indexKey, null);
	}

	public IndexEntryImpl(String indexKey, T item) {
		this.indexKey = indexKey;
		this.item = item;
	}

	@Override
	public String getIndexKey() {
		return indexKey;
	}

	public T getItem() {
		return item;
	}
}
