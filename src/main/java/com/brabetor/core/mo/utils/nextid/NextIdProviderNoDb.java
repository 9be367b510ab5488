/*
 * Counts int ids upward in memory from 1 or from a given start, with no database.
 */
package com.brabetor.core.mo.utils.nextid;

class NextIdProviderNoDb implements NextIdProvider {

	private int newId;

	NextIdProviderNoDb() {
		this.newId = 1;
	}

	NextIdProviderNoDb(int newId) {
		this.newId = newId;
	}

	@Override
	public int nextId() {
		return this.newId++;
	}

}
