/*
 * Holds the current session id and connection type for each thread; update sets both together, and
 * code on the same thread reads them back until clear removes them.
 */
package com.brabetor.cxf;

public class BoneSession {
	private static final ThreadLocal<Long> currentSessionId = new ThreadLocal<>();
	private static final ThreadLocal<Integer> currentConnectionType = new ThreadLocal<>();

	public static void update(Long sessionId, Integer connectionTypeId) {
		currentSessionId.set(sessionId);
		currentConnectionType.set(connectionTypeId);
	}

	public static Long currentSessionId() {
		return currentSessionId.get();
	}

	public static Integer currentConnectionType() {
		return currentConnectionType.get();
	}

	public static void clear() {
		currentSessionId.remove();
		currentConnectionType.remove();
	}

	/**
	 * Unboxed connection type that yields 0 when update was never called on this thread, was given
	 * null, or clear has run.
	 */
	public static int getCurrentConnectionType() {
		final Integer connectionTypeId = currentConnectionType();
		if (connectionTypeId == null) {
			return 0;
		}
		return connectionTypeId;
	}
}
