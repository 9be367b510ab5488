/*
 * Builds TLS trust from a keystore file and shares it both as the JVM default SSL context and with
 * CXF HTTP conduits. init must run first, because it fills the static trust manager factory that
 * configureCxf reads; until then configureCxf leaves the conduit untouched. ClientFactory calls
 * configureCxf for every proxy it creates.
 */
package com.brabetor.cxf;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.transport.http.HTTPConduit;
import org.jetbrains.annotations.NotNull;

public class ClientSSL {

	/**
	 * Null until init succeeds; a later init replaces it for every conduit configured afterwards.
	 */
	private static TrustManagerFactory trustManagerFactory = null;

	public static void init(String keystoreFile) {
		try {
			KeyStore keystore = loadKeystore(keystoreFile);
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(keystore, null);

			trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keystore);

			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trustManagerFactory.getTrustManagers(), null);
			// Replaces the process-wide default, so any later use of SSLContext.getDefault,
			// getContext included, trusts the certificates in this keystore.
			SSLContext.setDefault(context);
		}
		catch (Exception e) {
			throw new IllegalStateException("Failed to initialize SSL layer using a custom keystore", e);
		}
	}

	public static SSLContext getContext() throws NoSuchAlgorithmException {
		return SSLContext.getDefault();
	}

	public static void configureCxf(HTTPConduit conduit) {
		if (trustManagerFactory == null) {
			return;
		}

		TLSClientParameters parameters = new TLSClientParameters();
		// Each conduit gets fresh parameters holding just these trust managers.
		parameters.setTrustManagers(trustManagerFactory.getTrustManagers());

		conduit.setTlsClientParameters(parameters);
	}

	@NotNull
	private static KeyStore loadKeystore(String keystoreFile) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
		KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());

		try (InputStream stream = new FileInputStream(keystoreFile)) {
			// A null password loads the store without checking its integrity.
			keystore.load(stream, null);
		}

		return keystore;
	}
}
