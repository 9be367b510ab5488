/*
 * Builds a value object describing an authenticated user. It comes either from directory
 * attributes read through the field names in LDAPConfig, or from values handed over directly by
 * single sign-on. Both factories end in the same set of final fields, and the class exposes them
 * only through getters. Directory naming errors are wrapped in ApplicationException.
 */
package com.brabetor.framework.baas.authentication;

import com.brabetor.bfw.config.LDAPConfig;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.framework.baas.LDAPUtils;

import java.io.Serializable;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

public class UserProfile implements Serializable {

    private final String login;

    private final String longName;

    private final String shortName;

    private final List<String> profileCodes;

    private final List<String> groupCodes;

    /**
     * Used as the lookup key for the user. The directory path reads it from the configured
     * identifier attribute, so it may differ from login. The single sign-on path lowercases login
     * itself.
     */
    private final String loginLowerCase;

    private final String mail;

    private final String languageIsoCode;

    public static UserProfile fromLDAP(final String login, final Attributes attributes, final LDAPConfig ldapConfig) throws ApplicationException {
        return new UserProfile(login, attributes, ldapConfig);
    }

    public static UserProfile fromSSO(final String login, final String longName, final String shortName, final List<String> profileCodes,
            final List<String> groupCodes, final String mail, final String languageIsoCode) {
        // Calls toLowerCase on login, so login must not be null; for example "JDoe" gives "jdoe"
        // in the default locale.
        return new UserProfile(login, longName, shortName, profileCodes, groupCodes, login.toLowerCase(), mail, languageIsoCode);
    }

    /**
     * Stores the given references as they are, so the two lists are shared with the caller.
     */
    private UserProfile(final String login, final String longName, final String shortName, final List<String> profileCodes, final List<String> groupCodes,
            final String loginLowerCase, final String mail, final String languageIsoCode) {
        this.login = login;
        this.longName = longName;
        this.shortName = shortName;
        this.profileCodes = profileCodes;
        this.groupCodes = groupCodes;
        this.loginLowerCase = loginLowerCase;
        this.mail = mail;
        this.languageIsoCode = languageIsoCode;
    }

    private UserProfile(final String login, final Attributes attributes, final LDAPConfig ldapConfig) throws ApplicationException {
        this.login = login;
        // Must run before the name lookups below, because both of them receive the lowercased
        // identifier.
        this.loginLowerCase = LDAPUtils.getUserAttribute(attributes, ldapConfig.getIdentifierField()).toLowerCase();
        try {
            this.longName = LDAPUtils.getUserCommonName(attributes, this.loginLowerCase, ldapConfig.getLongName());
        } catch (NamingException e) {
            // Wraps the checked naming failure so that callers only have to handle
            // ApplicationException.
            throw new ApplicationException(e);
        }
        try {
            this.shortName = LDAPUtils.getUserName(attributes, this.loginLowerCase, ldapConfig.getShortName());
        } catch (NamingException e) {
            throw new ApplicationException(e);
        }
        // Profile codes are mapped from the user's group attribute through the configured
        // group-to-profile table, while group codes below read the same attribute without that
        // mapping.
        this.profileCodes = LDAPUtils.getProfileCodes(attributes, ldapConfig.getGroupAttribute(), ldapConfig.getGroupIdentifierField(),
                ldapConfig.getProfilesByGroup());
        this.groupCodes = LDAPUtils.getGroupCodes(attributes, ldapConfig.getGroupAttribute(), ldapConfig.getGroupIdentifierField());
        this.mail = LDAPUtils.getUserAttribute(attributes, ldapConfig.getMail());
        this.languageIsoCode = LDAPUtils.getUserAttribute(attributes, ldapConfig.getLanguageIsoCode());
    }

    public String getLogin() {
        return this.login;
    }

    public String getLoginLowerCase() {
        return this.loginLowerCase;
    }

    public String getLongName() {
        return this.longName;
    }

    public String getShortName() {
        return this.shortName;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getProfileCodes() {
        return this.profileCodes;
    }

    public List<String> getGroupCodes() {
        return this.groupCodes;
    }

    public String getMail() {
        return mail;
    }

    public String getLanguageIsoCode() {
        return languageIsoCode;
    }
}
