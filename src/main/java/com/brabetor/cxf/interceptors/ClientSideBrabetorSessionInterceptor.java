/*
 * Client-side interceptor pair that carries the Brabetor session between calls through a
 * SessionStore. The inbound instance copies the session and connection-type headers of a response
 * into the store. The outbound instance writes the stored values into the next request, and adds
 * nothing while no session id is stored. Both then pass the store to
 * MultiTenantEntryPoint.InternalWebService.manageClient, with a supplier that reads the clientID
 * header text and a writer that adds a ClientId header.
 */
package com.brabetor.cxf.interceptors;

import com.brabetor.core.multitenant.ClientId;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;

import java.util.Optional;
import java.util.function.Supplier;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.headers.Header;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.jaxb.JAXBDataBinding;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class ClientSideBrabetorSessionInterceptor extends AbstractSoapInterceptor {

	private final boolean      inbound;
	private final SessionStore sessionStore;

	ClientSideBrabetorSessionInterceptor(boolean inbound, SessionStore sessionStore) {
		super("pre-protocol");
		this.inbound = inbound;
		this.sessionStore = sessionStore;
	}

	public void handleMessage(SoapMessage message) throws Fault {
		try {
			if (inbound) {
				readSessionIdFromHeader(message);
			} else {
				attachSessionIdToSoapHeader(message);
			}

			MultiTenantEntryPoint.InternalWebService.manageClient(sessionStore, inbound, /* supplier = */getClientNameSupplier(message),
					client -> message.getHeaders().add(new Header(ServerSideBrabetorSessionInterceptor.CLIENT_ID_QNAME, client, new JAXBDataBinding(ClientId.class))));

		} catch (Exception e) {
			throw new Fault(e);
		}

	}

	@NotNull
	private Supplier<Optional<String>> getClientNameSupplier(SoapMessage message) {
		// Evaluated lazily, only when manageClient calls it; an absent clientID header yields an
		// empty Optional.
		return () -> Optional.ofNullable(message.getHeader(ServerSideBrabetorSessionInterceptor.CLIENT_ID_QNAME))
							 .map(Header::getObject)
							 .map(Element.class::cast)
							 .map(Node::getTextContent);
	}

	private void readSessionIdFromHeader(SoapMessage message) {

		Header sessionHeader = message.getHeader(ServerSideBrabetorSessionInterceptor.SESSION_QNAME);

		if (sessionHeader == null)
			return;

		sessionStore.setCurrentSessionId(ServerSideBrabetorSessionInterceptor.getLongValueFromHeader(sessionHeader));
		// Runs only when a session header exists; a missing connection-type header then makes
		// getIntegerValueFromHeader fail on null, which handleMessage rethrows as a Fault.
		sessionStore.setCurrentConnectionTypeId(ServerSideBrabetorSessionInterceptor.getIntegerValueFromHeader(message.getHeader(ServerSideBrabetorSessionInterceptor.CONNECTION_TYPE_QNAME)));
	}

	private void attachSessionIdToSoapHeader(SoapMessage message) throws Exception {
		// A stored session id is the only condition; the connection type is sent as whatever the
		// store holds.
		if (sessionStore.getCurrentSessionId() == null)
			return;

		message.getHeaders().add(new Header(ServerSideBrabetorSessionInterceptor.SESSION_QNAME, sessionStore.getCurrentSessionId(), new JAXBDataBinding(Long.class)));
		message.getHeaders().add(
				new Header(ServerSideBrabetorSessionInterceptor.CONNECTION_TYPE_QNAME, sessionStore.getCurrentConnectionTypeId(), new JAXBDataBinding(Integer.class)));
	}

}
