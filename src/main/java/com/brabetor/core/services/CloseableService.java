/*
 * Service that can be closed and report whether it already is.
 */
package com.brabetor.core.services;

import com.brabetor.core.util.Closeable;

public interface CloseableService extends Closeable {
	/** quand fini */
	boolean isClosed();
}
