/*
 * Logging callback for info messages and for errors with their exception; NULL ignores both calls.
 */
package com.brabetor.core.sql.diff;

public interface LoggHandler {
	void info(String message);
	void error(String message, Exception e);
	
	LoggHandler NULL = new LoggHandler() {
		@Override
		public void info(String message) {
		}
		@Override
		public void error(String message, Exception e) {
		}
	};

}
