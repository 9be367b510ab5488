/*
 * next returns true on its first call and false on every later call, and close does nothing, so
 * each engine run needs a new instance.
 */
package com.brabetor.functionaltools.yieldcurve;

import com.brabetor.core.mo.stream.MoStream;

// Stream that yields exactly one element.
class OneObjectMoStream implements MoStream {

	boolean hasMore = true;

	@Override
	public boolean next() {
		if (!hasMore) {
			return false;
		}
		hasMore = false;
		return true;
	}

	@Override
	public void close() {
	}
}
