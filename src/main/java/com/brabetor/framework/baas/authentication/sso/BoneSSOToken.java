package com.brabetor.framework.baas.authentication.sso;

import com.brabetor.framework.baas.authentication.UserProfile;

import java.io.Serializable;
import java.util.Date;

/**
 * Store information about L single logon
 */
public class BoneSSOToken implements Serializable {
	/*--- Attributes ---*/
	/**
	 *  User profile
	 */

	private final UserProfile userProfile;
	/**
	 *  Issued  date
	 */
	private final long issueDate;
	/**
	 *  Application server host fingerprint
	 */
	private final String hostFingerprint;
	/**
	 *  Initiator Uuid (Linked with the remote host)
	 */
	private final String initiatorId;

	/**
	 * Init method
	 *
	 * @param userProfile User profile
	 * @return LimaSSO
	 */
	public static BoneSSOToken init(final UserProfile userProfile) {
		return init(userProfile, null, null);
	}

	/**
	 * Init method
	 *
	 * @param limaSSOToken Serialized lima SSO
	 * @return LimaSSO
	 */
	public static BoneSSOToken decode(final String limaSSOToken) {
		return SSOTokenUtils.decodeMessage(limaSSOToken);
	}

	/**
	 * Init method
	 *
	 * @param userProfile     User profile
	 * @param issuer          Initiator id for the request
	 * @param hostFingerprint Host fingerprint
	 * @return LimaSSO
	 */
	public static BoneSSOToken init(final UserProfile userProfile, final String hostFingerprint, final String issuer) {
		return new BoneSSOToken(userProfile, new Date().getTime(), hostFingerprint, issuer);
	}

	private BoneSSOToken(final UserProfile userProfile, final long issueDate, final String hostFingerprint, final String issuer) {
		this.userProfile = userProfile;
		this.issueDate = issueDate;
		this.hostFingerprint = hostFingerprint;
		this.initiatorId = issuer;
	}

	/**
	 * Encode as a Base64 serialized message
	 *
	 * @return Serialized string
	 */
	public String encode() {
		return SSOTokenUtils.encodeMessage(this);
	}

	/* --------------------------------------------------------------- */
	/* Getters */
	/* --------------------------------------------------------------- */
	public UserProfile getUserProfile() {
		return userProfile;
	}

	public long getIssueDate() {
		return issueDate;
	}

	public String getHostFingerprint() {
		return hostFingerprint;
	}

	public String getInitiatorId() {
		return initiatorId;
	}
}
