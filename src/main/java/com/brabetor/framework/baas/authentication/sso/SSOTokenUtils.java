package com.brabetor.framework.baas.authentication.sso;

import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.util.base64.Base64;
import com.brabetor.framework.baas.authentication.UserProfile;

import java.io.ObjectInputFilter;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Authentication utility class
 */
public class SSOTokenUtils {

	/**
	 * Only the token, its user profile and the ArrayLists of its codes may be read from a token
	 * string (java.lang.Object for the array an ArrayList is read into); anything else is
	 * rejected.
	 */
	private static final ObjectInputFilter TOKEN_FILTER = ObjectInputFilter.Config.createFilter(
			BoneSSOToken.class.getName() + ";" + UserProfile.class.getName() + ";java.util.ArrayList;java.lang.Object;!*");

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
		return SerializationUtils.deserializeFromByteArrayWithOutput(Base64.decode(message), inputStream -> {
			inputStream.setObjectInputFilter(TOKEN_FILTER);
			return (BoneSSOToken) inputStream.readObject();
		});
	}
}
