/*
 * Records expanded keys one at a time and the selected keys as one array.
 */
package com.brabetor.gui.mo.jtree;

import com.brabetor.core.mo.Key;

import java.util.List;

public interface TreeKeyManager {

	public void addKey(Key key);
	public List<Key> getExpandedKeys();
	
	public void addSelectedKeys(Key[] key);
	public Key[] getSelectedKeys();
}
