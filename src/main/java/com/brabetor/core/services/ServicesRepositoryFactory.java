/*
 * Builds one services repository per Db; the NULL factory ignores the Db and returns a fresh
 * repository whose get always yields null.
 */
package com.brabetor.core.services;

import com.brabetor.core.sql.Db;

public interface ServicesRepositoryFactory {
	ServicesRepository create(Db db);

	ServicesRepositoryFactory NULL = new ServicesRepositoryFactory() {
		@Override
		public ServicesRepository create(Db db) {
			return new ServicesRepository() {
				@Override
				public <T extends StatelessService<T>> T get(Class<T> serviceClass) {
					return null;
				}

				@Override
				public void clear() {
				}
			};
		}
	};
}
