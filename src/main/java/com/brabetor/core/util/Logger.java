/*
 * Small logging interface. createLogger adapts a commons-logging Log by forwarding each call
 * unchanged, and NULL ignores every message and exception. Either gives callers a Logger they can
 * call without checking for null.
 */
package com.brabetor.core.util;

import org.apache.commons.logging.Log;

public interface Logger {

	public void debug(String msg);
	
	public void error(String msg, Exception e);
	
	public void warn(String msg, Exception e);

	static Logger createLogger( final Log log ) {
		return new Logger() {

			@Override
			public void debug(String msg) {
				log.debug(msg);								
			}

			@Override
			public void error(String msg, Exception exception) {
				log.error(msg, exception);				
			}

			@Override
			public void warn(String msg, Exception exception) {
				log.warn(msg, exception);	
			}};
	}

	static Logger NULL = new Logger() {

		@Override
		public void debug(String msg) {
			
		}

		@Override
		public void error(String msg, Exception exception) {
		}

		@Override
		public void warn(String msg, Exception exception) {			
		}};

	
}
