/*
 * Keeps expanded keys in insertion order, duplicates included, and the most recent array of
 * selected keys. Both are stored as given and returned as stored.
 */
package com.brabetor.gui.mo.jtree;

import com.brabetor.core.mo.Key;

import java.util.ArrayList;
import java.util.List;

public class TreeKeyManagerImpl implements TreeKeyManager {
	
	private final List<Key> expandedKeys= new ArrayList<>();
	private Key[] moKeys;
	
	@Override
	public void addKey(Key moKey) {
		this.expandedKeys.add(moKey);
	}
	
	@Override
	public List<Key> getExpandedKeys() {
		// Returns the live list, so callers' changes show up here.
		return expandedKeys;
	}
	
	@Override
	public void addSelectedKeys(Key[] moKey) {
		// Replaces the previous array instead of merging; getSelectedKeys returns null until this
		// is first called.
		this.moKeys= moKey;
	}
	
	@Override
	public Key[] getSelectedKeys() {
		return moKeys;
	}

}
