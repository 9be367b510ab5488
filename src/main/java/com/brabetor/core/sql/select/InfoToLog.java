/*
 * Builds the log string on the first toString call through the subclass's complete method, then
 * caches it and returns it for later calls.
 */
package com.brabetor.core.sql.select;

public abstract class InfoToLog {

	private String log;

	public abstract void complete(StringBuilder stringBuilder);

	@Override
	public String toString() {
		if (null == this.log) {
			final StringBuilder stringBuilder = new StringBuilder();
			this.complete(stringBuilder);
			this.log = stringBuilder.toString();
		}
		return this.log;
	}
}
