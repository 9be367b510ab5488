/*
 * A single shared holder passes one exception from the thread calling handleException to the
 * threads blocked in getException. getException waits until a non-null value is stored. The value
 * stays until reset clears it, so later calls return it at once.
 */
package com.brabetor.bfw.wservices;

public class CheckLoginManager {

	private static final CheckLoginManager INSTANCE;

	static {
		INSTANCE = new CheckLoginManager();
	}

	public static CheckLoginManager getInstance() {
		return INSTANCE;
	}

	private Exception exceptionReceived;

	public synchronized void handleException(Exception exception)
			throws InterruptedException {
		exceptionReceived = exception;
		notifyAll();
	}

	public synchronized Exception getException() throws InterruptedException {
		while (exceptionReceived == null) {
			wait();
		}
		return exceptionReceived;
	}

	public synchronized void reset() {
		exceptionReceived = null;
	}

}
