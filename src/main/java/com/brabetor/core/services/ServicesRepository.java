/*
 * Looks up stateless services by their type; closing a repository clears it, and NULL answers null
 * for every type.
 */
package com.brabetor.core.services;

public interface ServicesRepository extends AutoCloseable {
	<T extends StatelessService<T>> T get(Class<T> serviceClass);

	void clear();

	default void close() {
		clear();
	}

	ServicesRepository NULL = new ServicesRepository() {
		@Override
		public <T extends StatelessService<T>> T get(Class<T> serviceClass) {
			return null;
		}

		@Override
		public void clear() {
		}
	};
}
