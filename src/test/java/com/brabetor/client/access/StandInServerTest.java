/*
 * Starts a StandInServer inside the test process on a free port with an in-memory HSQLDB database,
 * then drives it through the client's AuthenticationAccess and ClientFactory proxies. The settings
 * go in as system properties set before StandInSettings is created. The tests log in as the first
 * user and read back a row stored with applyChanges, check that a wrong password and an unknown
 * login are refused, and check that a newly created account must change its initial password
 * before it logs in.
 */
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
import com.brabetor.framework.baas.exception.InitialPasswordMustBeChangedException;
import com.brabetor.framework.baas.exception.InvalidLoginException;
import com.brabetor.framework.baas.exception.InvalidPasswordException;
import com.brabetor.framework.baas.wservices.AuthenticationAccess;
import com.brabetor.framework.baas.wservices.impl.SecurityServiceUtils;
import com.brabetor.framework.baas.wservices.interfaces.EntityService;
import com.brabetor.framework.baas.wservices.interfaces.UserService;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserModuleType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.model.tech.TechBrabetorModule;
import com.brabetor.model.tech.TechUser;
import com.brabetor.model.tech.TechUserModule;
import com.brabetor.cxf.ClientFactory;

import java.net.ServerSocket;
import java.util.HashSet;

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
		// Binding port 0 makes the system pick a free port. The socket is closed on leaving the
		// block so the server can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			// Set before the settings object is created below, so that it can take up the chosen
			// port.
			System.setProperty(StandInSettings.PORT, String.valueOf(socket.getLocalPort()));
		}
		// An in-memory database under a fixed name, so its data exists only while this process
		// runs.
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
		int userId = userMo.get(TechUserType.ID);

		MoService moService = ClientFactory.getPrivateService(MoService.class, server.getUrl());
		// Reserves one TechEntity id so the stored row does not collide with existing ones.
		Integer id = moService.getNextId(TechEntityType.INSTANCE.getName(), 1);

		MoSet moSet = new MoSetImpl();
		ManagedObject entity = moSet.create(KeyBuilder.createSingle(TechEntityType.INSTANCE, id));
		moSet.update(entity.getKey(), TechEntityType.CODE, "SI_TEST");
		moSet.update(entity.getKey(), TechEntityType.NAME, "Stand-in test entity");
		moService.applyChanges(MoChangeSetSerializer.serialize(moSet), userId, null);

		// Reads back through a MoQueryProxy built directly on the MoService proxy and expects
		// exactly the one row stored.
		MoList found = new MoQueryProxy(moService, Constraints.equal(TechEntityType.ID, id), TechEntityType.INSTANCE, userId, false, false)
				.selectAll().execute();
		assertEquals(1, found.size());
		assertEquals("Stand-in test entity", found.get(0).get(TechEntityType.NAME));
	}

	@Test
	public void aWrongPasswordAndAnUnknownLoginAreRefused() throws Exception {
		AuthenticationAccess authenticationAccess = AuthenticationAccess.initServices(server.getUrl());
		// fail throws an AssertionError, which neither catch block takes, so the test fails if a
		// login is not refused.
		try {
			authenticationAccess.authenticateModule("standin", "wrong password", null, ClientId.NO_ID, 0);
			fail("a wrong password is refused");
		} catch (InvalidPasswordException expected) {
		}
		try {
			authenticationAccess.authenticateModule("nobody", "standin", null, ClientId.NO_ID, 0);
			fail("an unknown login is refused");
		} catch (InvalidLoginException expected) {
			// An unknown login is reported with the login itself as the exception message.
			assertEquals("nobody", expected.getMessage());
		}
	}

	@Test
	public void aNewUserAccountLogsInOnceItsInitialPasswordIsChanged() throws Exception {
		AuthenticationAccess authenticationAccess = AuthenticationAccess.initServices(server.getUrl());
		authenticationAccess.authenticateModule("standin", "standin", null, ClientId.NO_ID, 0);
		UserService userService = ClientFactory.getPrivateService(UserService.class, server.getUrl());
		TechUser user = new TechUser();
		user.setTechUserName("new user");
		user.setTechUserCode("NEW_USER");
		user.setTechUserFlag(0);
		user.setTechUserStatus(TechUserType.ACTIVATED_STATUS);
		user.setTechUserEntity(ClientFactory.getPrivateService(EntityService.class, server.getUrl()).getAllEntities().get(0));
		TechUserModule userModule = new TechUserModule();
		userModule.setTechUserLogin("newuser");
		// The stored password is encrypt(encodeBase64("initial")), while the login below sends the
		// plain "initial".
		userModule.setTechUserPasswd(SecurityServiceUtils.encrypt(SecurityServiceUtils.encodeBase64("initial")));
		userModule.setTechUserModuleStatus(TechUserModuleType.ACTIVATED_STATUS);
		int firstUserId = authenticationAccess.getUserMo().get(TechUserType.ID);
		// The new user gets the B_ONE module taken from the first user's module details and only
		// the first profile of that module.
		TechBrabetorModule module = userService.getTechUserModuleDetails(firstUserId, TechBrabetorModuleType.B_ONE).getId().getTechBrabetorModule();
		userService.create(user, userModule, module, new HashSet<>(userService.getAllProfiles(module, null).subList(0, 1)));

		try {
			// The first login with the initial password is refused until a new password is given.
			authenticationAccess.authenticateModule("newuser", "initial", null, ClientId.NO_ID, 0);
			fail("the initial password is to be changed");
		} catch (InitialPasswordMustBeChangedException expected) {
		}
		// Passing "chosen" as the new password lets the login succeed, and the session's user
		// becomes NEW_USER.
		authenticationAccess.authenticateModule("newuser", "initial", "chosen", ClientId.NO_ID, 0);
		assertEquals("NEW_USER", authenticationAccess.getUserMo().get(TechUserType.CODE));
	}
}
