/*
 * Reads LDAP authentication settings from a Properties object into final fields. init checks the
 * mandatory keys and returns null when they are missing, while the public constructor extracts
 * every value without checks. The directory type is inferred from domainComponent, and the
 * DN-search credentials are kept only in SIMPLE mode. The access-group properties are inverted
 * into a group-to-profiles map by BrabetorConfigUtils.
 */
package com.brabetor.bfw.config;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LDAPConfig {

    private final String url;
    private final String domainComponent;
    private final String identifierField;
    private final String groupAttribute;
    private final String groupIdentifierField;
    private final String securityAuthentication;
    private final String qualityOfProtection;
    private final String longName;
    private final String shortName;
    private final String mail;
    private final String languageIsoCode;

    private final DNSearchMode dnSearchMode;
    private final String dnSearchUser;
    private final String dnSearchPassword;

    private final Map<String, List<String>> profilesByGroup;
    private static final Log log = LogFactory.getLog(LDAPConfig.class);

    /**
     * Returns null rather than throwing in two cases when useLDAP is true: url or domainComponent
     * is absent, or the directory is not Active Directory and identifierField is absent. With
     * useLDAP false it always returns a config.
     */
    public static LDAPConfig init(Properties properties, boolean useLDAP) {
        // minimal config check
        if (useLDAP) {
            if (properties.getProperty("com.brabetor.ldap.url") == null
                    || properties.getProperty("com.brabetor.ldap.domainComponent") == null) {
                log.error("url and domainComponent are mandatories for LDAP Authentication");
                return null;
            }
        }

        // extract config
        LDAPConfig ldapConfig = new LDAPConfig(properties);

        // minimal config check for OpenLDAP
        if (useLDAP && !ldapConfig.isActiveDirectory() && ldapConfig.getIdentifierField() == null) {
            log.error("identifierField is mandatory for LDAP Authentication");
            return null;
        }

        return ldapConfig;
    }


    public LDAPConfig(Properties properties) {
        url = properties.getProperty("com.brabetor.ldap.url");
        domainComponent = properties.getProperty("com.brabetor.ldap.domainComponent");
        identifierField = properties.getProperty("com.brabetor.ldap.identifierField");
        // Defaults to CN when the property is absent.
        groupIdentifierField = properties.getProperty("com.brabetor.ldap.groupIdentifierField", "CN");

        groupAttribute = properties.getProperty("com.brabetor.ldap.groupAttribute");

        securityAuthentication = properties.getProperty("com.brabetor.ldap.security");
        qualityOfProtection = properties.getProperty("com.brabetor.ldap.qop");

        longName = properties.getProperty("com.brabetor.ldap.longName");
        shortName = properties.getProperty("com.brabetor.ldap.shortName");
        mail = properties.getProperty("com.brabetor.ldap.mail");

        // Must be assigned before the two lines below, because getDnSearchPropertyValue reads this
        // field. If it were still null there, both credentials would come out null.
        dnSearchMode = DNSearchMode.get(properties.getProperty("com.brabetor.ldap.dnsearch.mode"));
        dnSearchUser = getDnSearchPropertyValue(properties, "com.brabetor.ldap.dnsearch.user");
        dnSearchPassword = getDnSearchPropertyValue(properties, "com.brabetor.ldap.dnsearch.password");

        languageIsoCode = properties.getProperty("com.brabetor.ldap.languageIsoCode");

        // Maps each group named in a com.brabetor.ldap.accessGroup.<suffix> value to the suffixes
        // that list it. getProfilesByGroup returns the map as built.
        profilesByGroup = BrabetorConfigUtils.getGroupsAssociationFromFile(properties, "com.brabetor.ldap.accessGroup.");
    }

    /**
     * Return the property value just if:<br/>
     * DNSearchMode.SIMPLE == dnSearchMode<br/>
     * otherwise returns null
     */
    private String getDnSearchPropertyValue(Properties properties, String propertyName) {
        return DNSearchMode.SIMPLE == dnSearchMode ? properties.getProperty(propertyName) : null ;
    }

    public String getUrl() {
        return url;
    }

    public String getDomainComponent() {
        return domainComponent;
    }

    public String getIdentifierField() {
        return identifierField;
    }

    public String getGroupIdentifierField() {
        return groupIdentifierField;
    }

    public String getGroupAttribute() {
        return groupAttribute;
    }

    public String getSecurityAuthentication() {
        return securityAuthentication;
    }

    public String getQualityOfProtection() {
        return qualityOfProtection;
    }

    public DNSearchMode getDNSearchMode() {
        return dnSearchMode;
    }

    public String getDnSearchUser() {
        return dnSearchUser;
    }

    public String getDnSearchPassword() {
        return dnSearchPassword;
    }

    public String getLongName() {
        return longName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getMail() {
        return mail;
    }

    public String getLanguageIsoCode() {
        return languageIsoCode;
    }

    public Map<String, List<String>> getProfilesByGroup() {
        return profilesByGroup;
    }

    /**
     * Treats a domainComponent with a dot after its first character as Active Directory. For
     * example, corp.local gives indexOf 4 and so true, while DC=corp, .corp (index 0) or null give
     * false.
     */
    public boolean isActiveDirectory() {
        return domainComponent != null && domainComponent.indexOf(".") > 0;
    }

    public enum DNSearchMode {
        NONE, SIMPLE;

        /**
         * Lower-case constant name, for example simple.
         */
        public String getMode() {
            return name().toLowerCase();
        }

        /**
         * Parses the value ignoring case, so Simple maps to SIMPLE. Null or any unknown value
         * falls back to NONE instead of throwing.
         */
        private static DNSearchMode get(String propertyValue) {
            if (propertyValue == null) {
                return DNSearchMode.NONE;
            }
            try {
                return DNSearchMode.valueOf(propertyValue.toUpperCase());
            } catch (IllegalArgumentException ex) {
                return DNSearchMode.NONE;
            }
        }

    }
}
