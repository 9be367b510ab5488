package com.brabetor.framework.baas.authentication.sso;

import com.brabetor.core.util.base64.Base64;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Authentication utility class
 */
public class SSOTokenUtils {

	/**
	 * Generate a string that uniquely characterize an host/
	 *
	 * @param localHost Local host
	 * @return Host fingerprint
	 */
	public static String hostFingerprint(InetAddress localHost) throws UnknownHostException {

		if (localHost.isLoopbackAddress()) {
			localHost = InetAddress.getLocalHost();
		}

		String winner;
		InetAddress[] list = InetAddress.getAllByName(localHost.getCanonicalHostName());
		// we look for IPV6 adresses
		int ipLength = 0;
		winner = localHost.getHostAddress();
		for (InetAddress inetAdress : list) {
			if (inetAdress.getAddress().length > ipLength) {
				winner = inetAdress.getHostAddress();
				ipLength = inetAdress.getAddress().length;
			}
		}

		return winner;
	}

	static String encodeMessage(final BoneSSOToken boneSSOToken) {
		return Base64.encodeObject(boneSSOToken);
	}

	static BoneSSOToken decodeMessage(final String message) {
		return (BoneSSOToken) Base64.decodeToObject(message);
	}
}
