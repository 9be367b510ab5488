package com.brabetor.bfw.treatment;

import com.brabetor.core.exception.MessageException;

public interface ThreadingProvider {
	/** Runs the given Thread Operation. */
	void run(ThreadMessage.Operation operation) throws MessageException;

	/** A NULL ThreadingProvider does nothing. */
	ThreadingProvider NULL = operation -> {};
}
