/*
 * Walks the search results of several IndexEngines in turn as one iterator, running every engine's
 * search up front in the constructor. Only hasNext advances current past exhausted engines, so
 * getCurrentSource names the engine of the last entry returned until hasNext is called again.
 * isEmpty moves past exhausted engines without taking an entry, while getRemainingCount uses up
 * every remaining entry.
 */
package com.brabetor.gui.menus.spotlight;

import com.brabetor.core.util.spotlight.IndexEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SearchResults implements Iterable<IndexEntry>, Iterator<IndexEntry> {
	private final List<IndexEngine> indexEngines;

	private final List<Iterator<IndexEntry>> results = new ArrayList<Iterator<IndexEntry>>();

	private int current = 0;

	SearchResults(List<IndexEngine> indexEngines, String searchPattern) {
		this.indexEngines = indexEngines;

		for (IndexEngine indexEngine : indexEngines) {
			results.add(indexEngine.search(searchPattern)
				.iterator());
		}
	}

	@Override
	public Iterator<IndexEntry> iterator() {
		return this;
	}

	public IndexEngine getCurrentSource() {
		return indexEngines.get(current);
	}

	@Override
	public boolean hasNext() {
		if (current >= results.size()) {
			return false;
		}

		boolean hasNext = results.get(current)
			.hasNext();
		if (hasNext) {
			return true;
		}

		current++;
		// Recursion moves to the next engine, once per exhausted engine.
		return hasNext();
	}

	@Override
	public IndexEntry next() {
		return results.get(current)
			.next();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	public boolean isEmpty() {
		return !hasNext();
	}

	public int getRemainingCount() {
		int count = 0;
		while (hasNext()) {
			next();
			count++;
		}

		return count;
	}
}
