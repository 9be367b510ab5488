package com.brabetor.cxf;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.util.StringUtils;
import com.brabetor.cxf.interceptors.BPortalSessionInterceptor;
import com.brabetor.cxf.interceptors.SessionSoapHeaderManager;

import java.lang.reflect.Proxy;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxws.JaxWsClientFactoryBean;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;

public class ClientFactory {
	private static final String ATTRIB_CONTEXT = "/attrib";

	/**
	 * Retourne le proxy sur le service donné
	 *
	 * @param interfaceName nom de l'interface du service
	 * @param url           adresse du service
	 * @return client proxy
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getPublicService(Class<T> interfaceName, String url) throws BsmApplicationException {
		return getService(interfaceName, url, WebServiceInfosRepository.PUBLIC, SessionSoapHeaderManager.getDefault());
	}

	/**
	 * Retourne le proxy sur le service donné pour le serveur donné
	 *
	 * @param interfaceName nom de l'interface du service
	 * @param serverUrl     adresse du serveur
	 * @return client proxy
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getPrivateService(Class<T> interfaceName, String serverUrl) throws BsmApplicationException {
		return getPrivateService(interfaceName, serverUrl, SessionSoapHeaderManager.getDefault());
	}

	/**
	 * Retourne le proxy sur le service donné pour le serveur donné
	 *
	 * @param interfaceName              nom de l'interface du service
	 * @param serverUrl                  adresse du serveur
	 * @param sessionSoapHeaderManager   logique d'ajout de sessionID dans les headers soap
	 * @return client proxy
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getPrivateService(Class<T> interfaceName, String serverUrl, SessionSoapHeaderManager sessionSoapHeaderManager) throws BsmApplicationException {
		final String attribServerUrl = buildAttribServerUrl(serverUrl);
		return getService(interfaceName, attribServerUrl, WebServiceInfosRepository.PRIVATE, sessionSoapHeaderManager);
	}

	/**
	 * Retourne le proxy sur le service donné pour le serveur donné.
	 * Cette méthode utilise les services de bportal pour avoir l'id de session.
	 *
	 * @param interfaceName nom de l'interface du service
	 * @param serverUrl     adresse du serveur
	 * @return client proxy
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getBportalService(Class<T> interfaceName, String serverUrl) throws BsmApplicationException {
		final String attribServerUrl = buildAttribServerUrl(serverUrl);
		return getService(interfaceName, attribServerUrl, WebServiceInfosRepository.PRIVATE, new SessionSoapHeaderManager() {
			@Override
			public void installInterceptors(JaxWsProxyFactoryBean factory) {
				factory.getOutInterceptors().add(new BPortalSessionInterceptor());
			}
		});
	}

	private static String buildAttribServerUrl(String serverUrl) {
		if (StringUtils.isEmptyString(serverUrl)) {
			throw new InvalidCodeException("Server Url is null!");
		}
		if (serverUrl.endsWith(ATTRIB_CONTEXT)) {
			return serverUrl;
		}
		return serverUrl + ATTRIB_CONTEXT;
	}

	/**
	 * Créé le proxy sur le service donné
	 *
	 * @param interfaceName nom de l'interface du service
	 * @param url           adresse du service
	 * @param webServiceInfosRepository Le référentiel de services
	 * @param sessionSoapHeaderManager   logique d'ajout de sessionID dans les headers soap
	 * @return client proxy
	 */
	private static <T> T getService(Class<T> interfaceName, String url, WebServiceInfosRepository webServiceInfosRepository, SessionSoapHeaderManager sessionSoapHeaderManager) throws BsmApplicationException {
		try {
			String name = interfaceName.getName();
			WebServiceInfos webServiceInfos = webServiceInfosRepository.getService(name);
			String serviceUrl = buildServiceUrl(url, webServiceInfos);

			JaxWsClientFactoryBean jaxWsClientFactoryBean = new JaxWsClientFactoryBean();
			jaxWsClientFactoryBean.setServiceFactory(new BoneJaxWsServiceFactoryBean(webServiceInfos.getExtraClassNames()));

			JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean(jaxWsClientFactoryBean);
			factory.setServiceClass(interfaceName);
			factory.setAddress(serviceUrl);

			sessionSoapHeaderManager.installInterceptors(factory);

			T proxyService = (T) factory.create();
			setClientTimeout(proxyService);
			if (!webServiceInfos.withByteArrayHandler()) {
				return proxyService;
			}
			else {
				final OptimInvocationHandler<T> handler = new OptimInvocationHandler<>(proxyService);
				return (T) Proxy.newProxyInstance(interfaceName.getClassLoader(), new Class[]{interfaceName}, handler);
			}
		}
		catch (Exception e) {
			throw new BsmApplicationException(Message.error("msg.error.client.proxy.creation")
					.set("SERVICE_NAME", interfaceName.getName()), e);
		}
	}

	private static <T> void setClientTimeout(T proxyService) {
		Client client = ClientProxy.getClient(proxyService);
		if (client != null) {
			HTTPConduit conduit = (HTTPConduit) client.getConduit();
			HTTPClientPolicy policy = new HTTPClientPolicy();

			// one hour
			policy.setConnectionTimeout(3600000L);
			policy.setReceiveTimeout(3600000L);
			conduit.setClient(policy);
			ClientSSL.configureCxf(conduit);
		}
	}

	private static String buildServiceUrl(String url, WebServiceInfos webServiceInfos) {
		if (!url.endsWith("/")) {
			url += "/";
		}
		return url + "services/" + webServiceInfos.getName();
	}


}
