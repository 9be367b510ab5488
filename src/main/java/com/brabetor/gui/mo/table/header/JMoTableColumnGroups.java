/*
 * Holds column groups keyed by integer and creates each group once per key. A later addGroup with
 * an existing key keeps the first group and ignores the new name.
 */
package com.brabetor.gui.mo.table.header;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class JMoTableColumnGroups {

	private final Map<Integer, ColumnGroup> groups = new HashMap<>();

	public void addGroup(Integer groupKey, String groupName) {
		if (!groups.containsKey(groupKey)) {
			groups.put(groupKey, new ColumnGroup(groupName));
		}
	}

	public ColumnGroup get(Integer key) {
		// Returns null for a key that was never added.
		return groups.get(key);
	}

	public int getSize() {
		return groups.size();
	}

	public Iterator<Entry<Integer, ColumnGroup>> iterator() {
		// Iterates the backing HashMap's entries, so the order is not the key order.
		return groups.entrySet().iterator();
	}
}
