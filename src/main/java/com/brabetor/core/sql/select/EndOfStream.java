/*
 * Callback interface with a single hook for when a stream ends.
 */
package com.brabetor.core.sql.select;

public interface EndOfStream {

	void endOfStream();

}
