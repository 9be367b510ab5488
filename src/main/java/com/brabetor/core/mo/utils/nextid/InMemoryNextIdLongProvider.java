/*
 * Hands out long ids counting up from 1, one per call.
 */
package com.brabetor.core.mo.utils.nextid;

public class InMemoryNextIdLongProvider implements NextIdLongProvider {
	private long next = 1;

	@Override
	public long nextId() {
		return next++;
	}

}
