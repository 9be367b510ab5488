/*
 * Counts long ids upward in memory from 1 or from a given start, with no database.
 */
package com.brabetor.core.mo.utils.nextid;

public class NextIdLongProviderNoDb implements NextIdLongProvider {

	private long newId;

	NextIdLongProviderNoDb() {
		this.newId = 1L;
	}

	NextIdLongProviderNoDb(long newId) {
		this.newId = newId;
	}

	@Override
	public long nextId() {
		return this.newId++;
	}

}
