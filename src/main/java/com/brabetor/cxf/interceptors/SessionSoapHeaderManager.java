/*
 * Installs the client-side session interceptors on a JAX-WS proxy factory. init returns a manager
 * whose in and out interceptors share one SessionStore, so a session id read from a response is
 * sent on later requests. getDefault and the no-argument constructor use a StaticSessionStore,
 * whose static state is shared by every such manager.
 */
package com.brabetor.cxf.interceptors;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.jetbrains.annotations.NotNull;

public abstract class SessionSoapHeaderManager {
	final SessionStore sessionStore;

	protected SessionSoapHeaderManager() {
		this(new StaticSessionStore());
	}

	protected SessionSoapHeaderManager(SessionStore sessionStore) {
			this.sessionStore = sessionStore;
		}

	@NotNull
	public static SessionSoapHeaderManager init(SessionStore sessionStore) {
		return new SessionSoapHeaderManager(sessionStore) {
			@Override
			public void installInterceptors(JaxWsProxyFactoryBean factory) {
				factory.getInInterceptors().add(new ClientSideBrabetorSessionInterceptor(true, sessionStore));
				factory.getOutInterceptors().add(new ClientSideBrabetorSessionInterceptor(false, sessionStore));
			}
		};
	}

	@NotNull
	public static SessionSoapHeaderManager getDefault() {
		return init(new StaticSessionStore());
	}

	public abstract void installInterceptors(JaxWsProxyFactoryBean factory);

	public void resetSession() {
		sessionStore.resetSession();
	}
}
