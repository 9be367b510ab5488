/*
 * Server-side SOAP interceptor that validates the Brabetor session of each request and echoes it
 * on the response. handleMessage passes the message to
 * MultiTenantEntryPoint.InternalWebService.interceptMessage with a SoapMessageInterceptor and a
 * reader and writer for the clientID header. The inbound instance runs in POST_UNMARSHAL and the
 * outbound one in PRE_PROTOCOL. On the way in, the session header is checked against the static
 * BrabetorSessionHandler and stored in BoneSession and LoggingContext. On the way out,
 * BoneSession's values are written back as headers and the context is cleared.
 */
package com.brabetor.cxf.interceptors;

import com.brabetor.bfw.wservices.BrabetorSessionHandler;
import com.brabetor.bfw.wservices.LoggingContext;
import com.brabetor.core.multitenant.ClientId;
import com.brabetor.core.multitenant.FactsetClientManager;
import com.brabetor.core.multitenant.MessageInterceptor;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.cxf.BoneSession;
import com.brabetor.cxf.LostSessionFaultException;
import com.brabetor.cxf.WebServiceInfos;

import java.util.Optional;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.headers.Header;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.jaxb.JAXBDataBinding;
import org.apache.cxf.phase.Phase;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServerSideBrabetorSessionInterceptor extends AbstractSoapInterceptor {

	public static final Log       log = LogFactory.getLog(ServerSideBrabetorSessionInterceptor.class);

	public static final String BRABETOR_NS =  "urn:xml-soap-brabetor";
	private static final String   SESSION_LOCALPART         = "sessionID";
	private static final String   CONNECTION_TYPE_LOCALPART = "connectionTypeID";
	private static final String   CLIENT_ID_LOCALPART         = "clientID";
	static final QName            SESSION_QNAME             = new QName(BRABETOR_NS, SESSION_LOCALPART);
	static final QName            CONNECTION_TYPE_QNAME     = new QName(BRABETOR_NS, CONNECTION_TYPE_LOCALPART);
	static final QName            CLIENT_ID_QNAME             = new QName(BRABETOR_NS, CLIENT_ID_LOCALPART);
	private final boolean         inbound;
	private final WebServiceInfos webServiceInfos;

	/**
	 * Static and shared by every instance; until setBrabetorSessionHandler is called, lookups and
	 * purges go to BrabetorSessionHandler.NULL.
	 */
	private static BrabetorSessionHandler brabetorSessionHandler = BrabetorSessionHandler.NULL;

	public static void setBrabetorSessionHandler(BrabetorSessionHandler brabetorSessionHandler) {
		ServerSideBrabetorSessionInterceptor.brabetorSessionHandler = brabetorSessionHandler;
	}

	public ServerSideBrabetorSessionInterceptor(boolean inbound, WebServiceInfos webServiceInfos) {
		super(inbound ? Phase.POST_UNMARSHAL : Phase.PRE_PROTOCOL);
		this.inbound = inbound;
		this.webServiceInfos = webServiceInfos;
	}

	public void handleMessage(SoapMessage message) throws Fault {
		try {
			MultiTenantEntryPoint.InternalWebService.interceptMessage(message, inbound, new SoapMessageInterceptor(),
					/* client extractor = */() -> getClientIdFromHeader(message),
					/* client writer = */client -> addClientIdToSoapHeader(message, client));
		} catch (LostSessionFaultException e) {
			throw e;
		} catch (Exception e) {
			log.error("An error has occured in interceptors", e);
			throw new Fault(e);
		}
	}

	class SoapMessageInterceptor implements MessageInterceptor<SoapMessage> {

		@Override
		public void inbound(SoapMessage message) {
			// Clears any session left from earlier work before this request is checked. Expired
			// sessions are purged only when the database is reachable, and the purge runs before
			// the lookup in getSessionIdFromHeader.
			BoneSession.clear();
			if (FactsetClientManager.canConnectToDatabase()) {
				brabetorSessionHandler.deleteExpiredSessions();
			}
			getSessionIdFromHeader(message);
		}

		@Override
		public void outbound(SoapMessage message) throws Exception {
			// Headers must be written before clearContextInformation, because that empties
			// BoneSession, which supplies the values.
			addSessionIdToSoapHeader(message);
			clearContextInformation();
		}
	}

	private void getSessionIdFromHeader(SoapMessage message) {
		// We don't need a session for the ping service
		if ("isServerAlive".equals(Utils.getOperationName(message))) {
			return;
		}

		Header sessionHeader = message.getHeader(SESSION_QNAME);
		Header connectionTypeHeader = message.getHeader(CONNECTION_TYPE_QNAME);
		// check if the session id is present in the current sent message
		if (sessionHeader == null) {
			// in case the session is missing, in case of the authentication service or a
			// peripheral This session can be created...
			if (!"AuthenticateService".equals(webServiceInfos.getName()) && !webServiceInfos.isInternalService()) {
				throw new LostSessionFaultException();
			}
			return;
		}

		// Header text that is not a number throws NumberFormatException. A session header without
		// a connection-type header fails on null. Both end up as a logged Fault from
		// handleMessage.
		Long sessionId = getLongValueFromHeader(sessionHeader);
		Integer connectionTypeId = getIntegerValueFromHeader(connectionTypeHeader);

		BrabetorSessionHandler.BrabetorSessionInfo session = brabetorSessionHandler.getSession(sessionId);
		// An id for which the handler returns no session is rejected the same way as a missing
		// header on an ordinary service.
		if (session == null) {
			throw new LostSessionFaultException();
		}
		setContextInformation(sessionId, connectionTypeId, session.getLogin());
	}

	private void addSessionIdToSoapHeader(SoapMessage message) throws Exception {
		Long sessionId = BoneSession.currentSessionId();
		// Without a current session, the response carries no session headers.
		if (sessionId == null)
			return;

		Integer connectionTypeId = BoneSession.currentConnectionType();
		message.getHeaders().add(new Header(SESSION_QNAME, sessionId, new JAXBDataBinding(Long.class)));
		message.getHeaders().add(new Header(CONNECTION_TYPE_QNAME, connectionTypeId, new JAXBDataBinding(Integer.class)));
	}

	private static void addClientIdToSoapHeader(SoapMessage message, ClientId clientId) {
		// A null client writes nothing; a JAXB failure is rethrown unchecked and becomes a Fault
		// in handleMessage.
		if (clientId == null)
			return;

		try {
			message.getHeaders().add(new Header(CLIENT_ID_QNAME, clientId, new JAXBDataBinding(ClientId.class)));
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	private static Optional<ClientId> getClientIdFromHeader(SoapMessage message) {
		// Empty when the clientID header is absent; otherwise the header's text is converted with
		// ClientId.of.
		return Optional.ofNullable(message.getHeader(CLIENT_ID_QNAME))
					   .map(Header::getObject)
					   .map(Element.class::cast)
					   .map(Node::getTextContent)
					   .map(ClientId::of);
	}

	/**
	 * Parses the header element's text, so "42" gives 42L; the client-side interceptor also uses
	 * this on responses.
	 */
	static Long getLongValueFromHeader(Header sessionHeader) {
		return Long.valueOf(((Element) sessionHeader.getObject()).getTextContent());
	}

	static Integer getIntegerValueFromHeader(Header sessionHeader) {
		return Integer.valueOf(((Element) sessionHeader.getObject()).getTextContent());
	}

	private static void setContextInformation(Long id, Integer connectionType, String login) {
		LoggingContext.put("module", "ATTRIB");
		LoggingContext.put("login", login);
		LoggingContext.put("host", "");
		// When we have a user connected, we consider that the remaining of
		// the treatments are done by this user
		BoneSession.update(id, connectionType);
	}

	private void clearContextInformation() {
		LoggingContext.remove("module");
		LoggingContext.remove("login");
		LoggingContext.remove("host");
		BoneSession.clear();
	}
}
