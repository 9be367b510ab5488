/*
 * Holds a flat list of IndexEntry values and filters them by a space-separated query. It also
 * carries the source name, renderer and action handler that AutoSuggestor uses for this source.
 * Rendering defaults to the entry key, and runActionOn does nothing when no handler is set.
 */
package com.brabetor.gui.menus.spotlight;

import com.brabetor.core.util.spotlight.IndexEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;

public class IndexEngine<T> {
	private final List<IndexEntry<T>> allEntries = new ArrayList<IndexEntry<T>>();

	private String sourceName;

	private ActionHandler actionHandler;

	private ActionRenderer<T> renderer = new DefaultActionRenderer<T>();

	public void add(IndexEntry<T> item) {
		allEntries.add(item);
	}

	/**
	 * Returns a read-only view, so entries added later also appear in it.
	 */
	public List<IndexEntry<T>> searchAll() {
		return Collections.unmodifiableList(allEntries);
	}

	public List<IndexEntry<T>> search(String searchPattern) {
		List<IndexEntry<T>> results = new ArrayList<IndexEntry<T>>();

		// Both the query and the keys are lowercased, and terms are split on single spaces. For
		// example, "cust -old" keeps "Customer List" but drops "Old Customers". A lone "-" is
		// ignored. An empty term, from a double space or an empty query, is contained in every key
		// and so filters nothing.
		String[] searchElements = searchPattern.toLowerCase()
			.split(" ");

		List<String> shouldMatchList = new ArrayList<String>(searchElements.length);
		List<String> shouldNotMatchList = new ArrayList<String>(searchElements.length);
		for (String element : searchElements) {
			if (element.startsWith("-")) {
				if (1 < element.length()) {
					shouldNotMatchList.add(element.substring(1));
				}
			}
			else {
				shouldMatchList.add(element);
			}
		}

		// Results keep the order in which entries were added.
		for (IndexEntry entry : allEntries) {
			if (matchAll(entry.getIndexKey()
				.toLowerCase(), shouldMatchList, shouldNotMatchList)) {
				results.add(entry);
			}
		}

		return results;
	}

	private boolean matchAll(String label, List<String> shouldMatchList, List<String> shouldNotMatchList) {
		for (String element : shouldMatchList) {
			if (!label.contains(element)) {
				return false;
			}
		}

		for (String element : shouldNotMatchList) {
			if (label.contains(element)) {
				return false;
			}
		}

		return true;
	}

	public IndexEngine<T> setSourceName(String sourceName) {
		this.sourceName = sourceName;
		return this;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setActionHandler(ActionHandler<T> actionHandler) {
		this.actionHandler = actionHandler;
	}

	public void setRenderer(ActionRenderer<T> actionRenderer) {
		renderer = actionRenderer;
	}

	public void runActionOn(IndexEntry item, int actionModifier) {
		if (actionHandler != null) {
			actionHandler.run(item, actionModifier);
		}
	}

	public void render(IndexEntry item, JMenuItem gui) {
		renderer.render(item, gui);
	}

	public void clearIndex() {
		allEntries.clear();
	}

	public static interface ActionRenderer<T> {
		public void render(IndexEntry<T> item, JMenuItem gui);
	}

	public static interface ActionHandler<T> {
		public void run(IndexEntry<T> item, int actionModifier);
	}

	private static class DefaultActionRenderer<T> implements ActionRenderer<T> {
		@Override
		public void render(IndexEntry<T> item, JMenuItem gui) {
			gui.setText(item.getIndexKey());
		}
	}
}
