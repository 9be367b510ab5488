package com.brabetor.bfw.wservices;

import java.util.Date;

public interface BrabetorSessionHandler {

	interface BrabetorSessionInfo {
		/**
		 * Get the date when the user has logged in.
		 */
		Date getLoggedAt();

		/**
		 * Get the login.
		 */
		String getLogin();

		/**
		 * Get the connection type
		 * 
		 * @return a ConnectionType
		 */
		String getConnectionType();

		/**
		 * Get the id of the user
		 * 
		 * @return the id of the user
		 */
		int getUserId();
	}

	BrabetorSessionHandler NULL = new BrabetorSessionHandler() {

		@Override
		public BrabetorSessionInfo getSession(Long sessionId) {
			return null;
		}

		@Override
		public void deleteExpiredSessions() {
		}
	};

	/**
	 * Get the session associated with the key passed as argument.
	 * 
	 * @param sessionId
	 *            : the id of the session
	 * @return the session object
	 */
	BrabetorSessionInfo getSession(Long sessionId);

	/**
	 * Delete the expired sessions.
	 */
	void deleteExpiredSessions();

}
