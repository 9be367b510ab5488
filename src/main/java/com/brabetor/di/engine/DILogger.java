/*
 * The data import engine logs messages and exceptions through this interface, and hasError and
 * hasWarning report what has been logged so far; the engine reads hasError to stop right after
 * session setup. NULL discards everything and always answers false.
 */
package com.brabetor.di.engine;

import com.brabetor.core.message.Message;

public interface DILogger {

	public static final DILogger NULL = new DILogger() {

		@Override
		public void log(Message message) {
			// do nothing
		}

		@Override
		public void log(Message message, Exception e) {
			// do nothing
		}

		@Override
		public void log(Exception e) {
			// do nothing
		}

		@Override
		public boolean hasError() {
			return false;
		}

		@Override
		public boolean hasWarning() {
			return false;
		}
	};

	public void log(Message message);

	public void log(Message message, Exception e);

	public void log(Exception e);

	public boolean hasError();

	public boolean hasWarning();

}
