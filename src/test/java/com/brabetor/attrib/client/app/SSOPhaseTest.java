package com.brabetor.attrib.client.app;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * A token poll that fails ends the wait for the SSO answer with the poll's error.
 */
public class SSOPhaseTest {

	@Test(timeout = 10000, expected = IOException.class)
	public void failedPollEndsTheWait() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Nothing listens on the port any more, so the first poll is refused.
		SSOPhase.init(ClientConfiguration.create("http://localhost:" + port), "test").waitForAuthenticationResponse();
	}
}
