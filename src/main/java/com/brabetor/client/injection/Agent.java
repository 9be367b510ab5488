/*
 * Implemented by classes that InjectionInitializer creates reflectively and hands the repository.
 */
package com.brabetor.client.injection;

public interface Agent<T> {
	void initialize(T repository);
}
