/*
 * Client-side SOAP interceptor that stamps outgoing messages with Brabetor headers. When
 * setCurrenSessionId has put a session id into ApplicationThreadContext, handleMessage adds a
 * session header and a connection-type header fixed at 3. It then adds a client-id header carrying
 * ClientId.NO_ID whether or not a session exists. After resetSessionId removes the stored id, only
 * the client-id header is sent.
 */
package com.brabetor.cxf.interceptors;

import com.brabetor.core.multitenant.ClientId;
import com.brabetor.core.util.ApplicationThreadContext;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.headers.Header;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.jaxb.JAXBDataBinding;

public class BPortalSessionInterceptor extends AbstractSoapInterceptor {

	private static final Integer currentConnectionTypeId = 3;
	private static final String SESSION_ID_CONTEXT = "Brabetor.Session.ID";

	public BPortalSessionInterceptor() {
		super("pre-protocol");
	}

	public void handleMessage(SoapMessage message) throws Fault {
		try {
			attachSessionIdToSoapHeader(message);

			// Added after the session headers, with or without a session; any failure here or in
			// the session step is rethrown wrapped in a CXF Fault.
			message.getHeaders().add(new Header(ServerSideBrabetorSessionInterceptor.CLIENT_ID_QNAME, ClientId.NO_ID, new JAXBDataBinding(ClientId.class)));

		} catch (Exception e) {
			throw new Fault(e);
		}

	}

	public static void setCurrenSessionId(Long sessionId) {
		ApplicationThreadContext.put(SESSION_ID_CONTEXT, sessionId);
	}

	public static void resetSessionId() {
		ApplicationThreadContext.remove(SESSION_ID_CONTEXT);
	}

	private void attachSessionIdToSoapHeader(SoapMessage message) throws Exception {
		Long currentSessionId = (Long) ApplicationThreadContext.get(SESSION_ID_CONTEXT);

		if (currentSessionId == null) {
			return;
		}
		message.getHeaders().add(new Header(ServerSideBrabetorSessionInterceptor.SESSION_QNAME, currentSessionId, new JAXBDataBinding(Long.class)));
		message.getHeaders().add(
				new Header(ServerSideBrabetorSessionInterceptor.CONNECTION_TYPE_QNAME, currentConnectionTypeId, new JAXBDataBinding(Integer.class)));
	}

}
