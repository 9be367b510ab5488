/*
 * Logs in to a local service endpoint with a fixed login and an encoded password, then builds a
 * user-service proxy and starts a chronometer. Authentication runs first, and both proxies are
 * built against the same URL constant.
 */
package com.brabetor;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.multitenant.ClientId;
import com.brabetor.core.util.Chronometer;
import com.brabetor.cxf.ClientFactory;
import com.brabetor.framework.baas.wservices.impl.SecurityServiceUtils;
import com.brabetor.framework.baas.wservices.interfaces.AuthenticateService;
import com.brabetor.framework.baas.wservices.interfaces.UserService;

public class ClientTester {

	private final static String URL = "http://localhost:8080/attrib";

	public static void main(String[] args) throws Exception {
		authenticate();

		UserService service = createProxy(UserService.class);

		Chronometer.init();

	}


	private static void authenticate() throws Exception {

		AuthenticateService authenticateService = createProxy(AuthenticateService.class);

		// The password is Base64-encoded before it is encrypted, and that encrypted string is what
		// the login call receives.
		String encryptPassword = SecurityServiceUtils.encrypt(SecurityServiceUtils.encodeBase64("PASSWORD_PLACEHOLDER"));
		authenticateService.authenticateModule("admin", encryptPassword, null, ClientId.NO_ID.getId(), 0);
	}



	private static <T> T createProxy(Class<T> interfaceName) throws BsmApplicationException {
		return ClientFactory.getPrivateService(interfaceName, URL);
	}

}
