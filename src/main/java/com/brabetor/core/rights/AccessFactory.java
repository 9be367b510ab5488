package com.brabetor.core.rights;

import com.brabetor.core.mo.ManagedObject;

import java.util.Locale;

/**
 * Builds the accesses of one profile: unit rights are checked against the profile manager, and
 * failure messages name the right in the given locale.
 */
public class AccessFactory {
	private final ProfileManager profileManager;
	private final Locale locale;

	private AccessFactory(ProfileManager profileManager, Locale locale) {
		this.profileManager = profileManager;
		this.locale = locale;
	}

	public static AccessFactory init(ProfileManager profileManager, Locale locale) {
		return new AccessFactory(profileManager, locale);
	}

	/**
	 * Allowed unless the profile has no access to the unit right (restricted access is enough).
	 */
	public Access accessible(ManagedObject unitRight) {
		return new Accessible(unitRight, profileManager, locale);
	}

	/**
	 * Allowed only when the profile has full access to the unit right.
	 */
	public Access full(ManagedObject unitRight) {
		return new FullAccess(unitRight, profileManager, locale);
	}

	/**
	 * Allowed when both are allowed; the failure message is the one of the first refused access.
	 */
	public Access and(Access first, Access second) {
		return new And(first, second);
	}

	/**
	 * Allowed when either is allowed.
	 */
	public Access or(Access first, Access second) {
		return new Or(first, second);
	}
}
