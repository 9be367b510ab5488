package com.brabetor.client.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetImpl;
import com.brabetor.core.mo.utils.serializer.MoChangeSetSerializer;
import com.brabetor.core.multitenant.ClientId;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.ws.interfaces.MoService;
import com.brabetor.framework.baas.exception.InvalidLoginException;
import com.brabetor.framework.baas.exception.InvalidPasswordException;
import com.brabetor.framework.baas.wservices.AuthenticationAccess;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.cxf.ClientFactory;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.StandInDatabase;
import standin.server.StandInServer;
import standin.server.StandInSettings;

/**
 * The client's own proxies (ClientFactory, also through AuthenticationAccess) against
 * the stand-in application server, started in the process on a free port.
 */
public class StandInServerTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty(StandInSettings.PORT, String.valueOf(socket.getLocalPort()));
		}
		System.setProperty(StandInSettings.DB_URL, "jdbc:hsqldb:mem:standin-test");
		server = new StandInServer(new StandInSettings());
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void theFirstUserLogsInAndMoServiceGivesBackWhatApplyChangesStored() throws Exception {
		AuthenticationAccess authenticationAccess = AuthenticationAccess.initServices(server.getUrl());
		authenticationAccess.authenticateModule("standin", "standin", null, ClientId.NO_ID, 0);
		ManagedObject userMo = authenticationAccess.getUserMo();
		assertEquals(StandInDatabase.FIRST_USER_CODE, userMo.get(TechUserType.CODE));
		int userId = (Integer) userMo.get(TechUserType.ID);

		MoService moService = ClientFactory.getPrivateService(MoService.class, server.getUrl());
		Integer id = moService.getNextId(TechEntityType.INSTANCE.getName(), 1);

		MoSet moSet = new MoSetImpl();
		ManagedObject entity = moSet.create(KeyBuilder.createSingle(TechEntityType.INSTANCE, id));
		moSet.update(entity.getKey(), TechEntityType.CODE, "SI_TEST");
		moSet.update(entity.getKey(), TechEntityType.NAME, "Stand-in test entity");
		moService.applyChanges(MoChangeSetSerializer.serialize(moSet), userId, null);

		MoList found = new MoQueryProxy(moService, Constraints.equal(TechEntityType.ID, id), TechEntityType.INSTANCE, userId, false, false)
				.selectAll().execute();
		assertEquals(1, found.size());
		assertEquals("Stand-in test entity", found.get(0).get(TechEntityType.NAME));
	}

	@Test
	public void aWrongPasswordAndAnUnknownLoginAreRefused() throws Exception {
		AuthenticationAccess authenticationAccess = AuthenticationAccess.initServices(server.getUrl());
		try {
			authenticationAccess.authenticateModule("standin", "wrong password", null, ClientId.NO_ID, 0);
			fail("a wrong password is refused");
		} catch (InvalidPasswordException expected) {
		}
		try {
			authenticationAccess.authenticateModule("nobody", "standin", null, ClientId.NO_ID, 0);
			fail("an unknown login is refused");
		} catch (InvalidLoginException expected) {
		}
	}
}
