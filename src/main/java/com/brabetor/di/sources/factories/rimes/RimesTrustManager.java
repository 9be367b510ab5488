package com.brabetor.di.sources.factories.rimes;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL socket factory for the Rimes HTTPS connections. It trusts the certificates of the JVM's
 * trust store (the default algorithm initialised with no key store) and is built once.
 */
final class RimesTrustManager {

	private static SSLSocketFactory sslSocketFactory;

	private RimesTrustManager() {
	}

	static synchronized SSLSocketFactory getSSLFactory() {
		if (sslSocketFactory == null) {
			try {
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagerFactory.init((KeyStore) null);

				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, trustManagerFactory.getTrustManagers(), null);
				sslSocketFactory = context.getSocketFactory();
			} catch (Exception e) {
				throw new IllegalStateException("Failed to initialize the SSL layer for Rimes", e);
			}
		}
		return sslSocketFactory;
	}
}
