package com.brabetor.client.access;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.multitenant.ClientId;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.ws.interfaces.MoService;
import com.brabetor.cxf.ClientFactory;
import com.brabetor.cxf.interceptors.StaticSessionStore;
import com.brabetor.framework.baas.wservices.AuthenticationAccess;
import com.brabetor.metamodel.tech.TechUserType;

import java.net.ServerSocket;
import java.util.Locale;

import standin.server.StandInServer;
import standin.server.StandInSettings;

/**
 * The stand-in server that a test class starts on a free port with an in-memory database of its own,
 * and the client logged in to it as its first user. The client's session is held for the whole VM, so
 * it is dropped before the login and with the server.
 */
final class StandInTestServer {
	final StandInServer server;
	final MoService moService;
	final ManagedObject userMo;
	final int userId;

	StandInTestServer(String database) throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty(StandInSettings.PORT, String.valueOf(socket.getLocalPort()));
		}
		System.setProperty(StandInSettings.DB_URL, "jdbc:hsqldb:mem:" + database);
		server = new StandInServer(new StandInSettings());
		server.start();
		StaticSessionStore.resetCurrentSessionId();
		AuthenticationAccess authenticationAccess = AuthenticationAccess.initServices(server.getUrl());
		authenticationAccess.authenticateModule("standin", "standin", null, ClientId.NO_ID, 0);
		userMo = authenticationAccess.getUserMo();
		userId = userMo.get(TechUserType.ID);
		moService = ClientFactory.getPrivateService(MoService.class, server.getUrl());
	}

	/**
	 * The client's MoAccess on the server's MoService, as the logged-in user, with no filtering.
	 */
	MoAccessProxy moAccess() {
		return new MoAccessProxy(new DataAttribInfoProvider() {
			public Locale getLocale() {
				return Locale.ENGLISH;
			}

			public boolean useFiltering() {
				return false;
			}

			public FavoritesFiltering getFilteringProvider() {
				return null;
			}

			public AuditCommentProvider getAuditCommentProvider() {
				return null;
			}

			public ProfileManager getProfileManager() {
				return null;
			}

			public Cache getCache() {
				return null;
			}

			public MoService getMoService() {
				return moService;
			}

			public ManagedObject getUserMo() {
				return userMo;
			}
		});
	}

	void stop() {
		server.stop();
		StaticSessionStore.resetCurrentSessionId();
	}
}
