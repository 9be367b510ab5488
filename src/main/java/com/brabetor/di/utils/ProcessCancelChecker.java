package com.brabetor.di.utils;

/**
 * Feature to cancel running processes.
 * <p/>
 * {@link #check()} is expected to throw an exception when the process should stop.
 * The thrown exception is then treated through {@link #shouldRethrowsException(Exception)}.
 */
public interface ProcessCancelChecker {

	/** 
	 * Launch main check process.
	 * It is expected to throw an exception for canceling, or when something goes wrong.
	 */
	void check() throws Exception;
	
	/**
	 * @param e the exception to treat
	 * @return <code>true</code> the exception is re-thrown.
	 * 		   <code>false</code> otherwise.
	 */
	boolean shouldRethrowsException(Exception e);
	
	/**
	 * A checker that never cancels and lets every exception propagate.
	 */
	public final static ProcessCancelChecker NULL = new ProcessCancelChecker() {
		@Override public void check() {}
		
		/**
		 * NULL cancel checker considers any exception can be re-thrown by default.
		 */
		@Override public boolean shouldRethrowsException(final Exception e) {
			return true;
		}
	};
}
