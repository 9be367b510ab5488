/*
 * Stand-in of the application server (the client's host, which is not part of this code): the session
 * handler that the server side session interceptor asks.
 */
package standin.server;

import com.brabetor.bfw.wservices.BrabetorSessionHandler;
import com.brabetor.framework.baas.wservices.impl.SessionRepository;

/**
 * Answers the sessions from the sessions table (TECH_SESSION), through the project's own
 * {@link SessionRepository}, where the login registered them.
 */
public class StandInSessionHandler implements BrabetorSessionHandler {

	@Override
	public BrabetorSessionInfo getSession(Long sessionId) {
		return SessionRepository.getSessionAndTouch(sessionId);
	}

	@Override
	public void deleteExpiredSessions() {
		SessionRepository.deleteExpiredSessions();
	}
}
