package com.brabetor.di.engine;

/**
 * An Aknowledger serves as a Visitor/Functional Interface for any object which can aknowledge some datas previsouly recorded by the data Importer
 * engine.
 *
 * This is used mainly for workflow processes when the confirmation of completion has to be given/acknowledged in an external system (such as an id
 * being acknowleged has treated by the receiver)
 *
 */
public interface Aknowledger {
	/**
	 * No-op instance for formats with nothing to acknowledge, so callers can invoke aknowledge
	 * without a null check.
	 */
	public static final Aknowledger NULL = () -> {
		// do nothing
	};

	/**
	 * Performs the required aknowledge process
	 */
	public void aknowledge();
}
