/*
 * SessionStore whose values live in static fields, so every instance, and every manager built on
 * one, sees the same session, connection type and client id.
 */
package com.brabetor.cxf.interceptors;

import com.brabetor.core.multitenant.ClientId;

public class StaticSessionStore implements SessionStore {
	private static Long currentSessionId = null;
	private static Integer currentConnectionTypeId = null;
	private static ClientId clientId = null;

	@Override
	public Long getCurrentSessionId() {return currentSessionId;}
	@Override
	public void setCurrentSessionId(Long currentSessionId) {
		StaticSessionStore.currentSessionId = currentSessionId;
	}

	@Override
	public Integer getCurrentConnectionTypeId() {return currentConnectionTypeId;}
	@Override
	public void setCurrentConnectionTypeId(Integer currentConnectionTypeId) {
		StaticSessionStore.currentConnectionTypeId = currentConnectionTypeId;
	}

	@Override
	public void resetSession() {
		// Also clears the client id, so the next call starts with no session and no client; the
		// static form allows the same reset without an instance.
		resetCurrentSessionId();
	}

	public ClientId getClientId() {return clientId;}

	public void setClientId(ClientId clientId) {
		StaticSessionStore.clientId = clientId;
	}

	public static void resetCurrentSessionId() {
		currentSessionId = null;
		currentConnectionTypeId = null;
		clientId = null;
	}
}
