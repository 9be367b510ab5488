/*
 * Bundles in one interface the services and connection details that client code reads: user
 * object, profile manager, MO service, cache, favorites filtering, connection mode, server URL,
 * user name and database name.
 */
package com.brabetor.client.access;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.ws.interfaces.MoService;

public interface BOneContext {

	ManagedObject getUserMo();
	ProfileManager getProfileManager();
	MoService getMoService();

	Cache getCache();

	FavoritesFiltering getFilteringProvider();

	UserConnectionMode getUserConnectionMode();

	String getServerURL();
	String getUserName();
	String getDataBaseName();

	/**
	 * Null object. Every accessor returns null except the connection mode, so callers that receive
	 * it must still check each service for null.
	 */
	public static final BOneContext NULL = new BOneContext() {

		@Override
		public MoService getMoService() {
			return null;
		}

		@Override
		public ManagedObject getUserMo() {
			return null;
		}

		@Override
		public ProfileManager getProfileManager() {
			return null;
		}

		@Override
		public Cache getCache() {
			return null;
		}

		@Override
		public FavoritesFiltering getFilteringProvider() {
			return null;
		}

		@Override
		public String getServerURL() {
			return null;
		}

		@Override
		public String getUserName() {
			return null;
		}

		@Override
		public String getDataBaseName() {
			return null;
		}

		@Override
		public UserConnectionMode getUserConnectionMode() {
			// Gives the mode's own null object instead of null.
			return UserConnectionMode.NULL;
		}
	};
}
