/*
 * Builds search entries for menu actions. Each key is the action name prefixed with as many
 * enclosing menu texts as are needed to keep keys distinct. A new key starts with the nearest
 * menu, as in "Recent/Open". On a clash, both the new item and the one holding the key are
 * prefixed with their next outer menu, repeating until the keys are unique or the path runs out.
 * get returns entries sorted by key, ignoring case, with the structure itself as payload.
 */
package com.brabetor.gui.menus.spotlight;

import com.brabetor.core.util.spotlight.IndexEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenu;

public class MenuIndexer {
	private final Map<String, PreIndexStructure> dictionnary = new HashMap<String, PreIndexStructure>();

	/** always contains dictionnary.keySet() + keys that has been removed from dictionnary */
	private final Set<String> alreadyChoosedIndex = new HashSet<String>();

	public List<IndexEntry<Item>> get() {
		Collection<PreIndexStructure> values = dictionnary.values();
		List<IndexEntry<Item>> result = new ArrayList<IndexEntry<Item>>(values.size());

		for (PreIndexStructure indexStructure : values) {
			result.add(new IndexEntryImpl(indexStructure.indexCandidateKey, indexStructure));
		}

		Collections.sort(result, new Comparator<IndexEntry>() {
				@Override
				public int compare(IndexEntry o1, IndexEntry o2) {
					return o1.getIndexKey()
						.compareToIgnoreCase(o2.getIndexKey());
				}
			});

		return result;
	}

	/**
	 * The path is ordered from outermost to innermost menu; the last element prefixes the key
	 * first.
	 */
	public MenuIndexer index(List<JMenu> path, Action action) {
		addIem(new PreIndexStructure(path, action));
		return this;
	}

	private void addIem(PreIndexStructure item) {
		// An item whose key cannot grow is stored even if the key is taken, replacing the earlier
		// item. For example, "Open" under [File, Recent] and then under [Edit, Recent]: both start
		// as "Recent/Open" and become "File/Recent/Open" and "Edit/Recent/Open".
		if (item.canNotBeMorePrecise() || isNotAmbiguousKey(item)) {
			dictionnary.put(item.getCandidateKey(), item);
			alreadyChoosedIndex.add(item.getCandidateKey());
			return;
		}

		String ambiguousKey = item.getCandidateKey();
		PreIndexStructure previousItem = dictionnary.get(ambiguousKey);
		// previousItem is null when the key was used before but has since been lengthened. Only
		// the new item grows then; a third "Open" under [View, Recent] becomes "View/Recent/Open".
		if (previousItem != null) {
			dictionnary.remove(ambiguousKey);
			previousItem.increaseKeyPrecision();
			addIem(previousItem);
		}

		item.increaseKeyPrecision();
		addIem(item);
	}

	private boolean isNotAmbiguousKey(PreIndexStructure item) {
		return !dictionnary.containsKey(item.getCandidateKey()) && !alreadyChoosedIndex.contains(item.getCandidateKey());
	}

	public static interface Item {
		public JMenu[] getPath();

		public Action getAction();
	}

	private static class PreIndexStructure implements Item {
		private final JMenu[] path;

		private final Action action;

		private String indexCandidateKey;

		private int level;

		PreIndexStructure(List<JMenu> path, Action action) {
			this.path = path.toArray(new JMenu[path.size()]);
			this.action = action;
			this.indexCandidateKey = (String) action.getValue(Action.NAME);
			this.level = path.size();

			if (level > 0) {
				increaseKeyPrecision();
			}
		}

		public String getCandidateKey() {
			return indexCandidateKey;
		}

		public void increaseKeyPrecision() {
			if (canNotBeMorePrecise()) {
				return;
			}

			level--;
			// Each call consumes one menu level, moving outward toward the first menu.
			indexCandidateKey = path[level].getText() + "/" + indexCandidateKey;
		}

		public boolean canNotBeMorePrecise() {
			return level <= 0;
		}

		@Override
		public JMenu[] getPath() {
			return path;
		}

		@Override
		public Action getAction() {
			return action;
		}
	}
}
