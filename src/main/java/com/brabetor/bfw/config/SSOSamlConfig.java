/*
 * Collects single sign-on settings for this application as service provider and for the identity
 * provider from a Properties object. Service-provider values and the user-data field names fall
 * back to defaults. The identity-provider values have no defaults and are the only ones init
 * checks. Access-group properties are inverted into a group-to-profiles map, and the
 * host-fingerprint flag is on unless configured otherwise.
 */
package com.brabetor.bfw.config;

import com.brabetor.core.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSOSamlConfig {
    private static final Log log = LogFactory.getLog(SSOSamlConfig.class);

    private final String spEntityId;
    private final String spAssertionConsumerServiceUrl;
    private final String spAssertionServiceBinding;
    private final String spNameIdFormat;

    private final String idpEntityId;
    private final String idpLoginBinding;
    private final String idpLoginURL;
    private final String idpPublicKey;

    private final String spPublicKey;
    private final String spPrivateKey;

    private final Map<String, List<String>> profilesByGroup;
    private final String identifierField;
    private final String longNameField;
    private final String shortNameField;
    private final String mailField;
    private final String languageIsoCodeField;
    private final String groupField;
    
    private final boolean checkHostFingerprint;
    

    /**
     * Returns null when SSO SAML is off. Otherwise it returns the config even when an
     * identity-provider value is missing or empty, with only an error logged.
     */
    static SSOSamlConfig init(Properties properties, boolean useSSOSaml) {
        // check config
        if (!useSSOSaml) {
            return null;
        }

        // extract config
        SSOSamlConfig ssoSamlConfig = new SSOSamlConfig(properties);

        // minimal config check
        if (StringUtils.isEmptyString(ssoSamlConfig.getIdpEntityId())
                || StringUtils.isEmptyString(ssoSamlConfig.getIdpLoginBinding())
                || StringUtils.isEmptyString(ssoSamlConfig.getIdpLoginURL())
                || StringUtils.isEmptyString(ssoSamlConfig.getIdpPublicKey())) {

            log.error("IDP must be fully configured.");
        }

        return ssoSamlConfig;
    }

    SSOSamlConfig(Properties properties) {
        // Defaults are a fixed service-provider entity id, the HTTP-POST binding and the SAML 2.0
        // transient NameID format. The assertion consumer service URL has no default and stays
        // null when unset.
        spEntityId=properties.getProperty("com.brabetor.sso.spEntityId", "http://vendor.example/app/sp");
        spAssertionConsumerServiceUrl=properties.getProperty("com.brabetor.sso.spAcs");
        spAssertionServiceBinding=properties.getProperty("com.brabetor.sso.spAcsBinding", "HTTP-POST");
        spNameIdFormat=properties.getProperty("com.brabetor.sso.spNameIdFormat", "urn:oasis:names:tc:SAML:2.0:nameid-format:transient");

        // There are no defaults here, so an absent identity-provider value leaves its getter null,
        // which init reports.
        idpEntityId=properties.getProperty("com.brabetor.sso.idpEntityId");
        idpLoginBinding=properties.getProperty("com.brabetor.sso.idpLoginBinding");
        idpLoginURL=properties.getProperty("com.brabetor.sso.idpLoginURL");
        idpPublicKey=properties.getProperty("com.brabetor.sso.idpPublicKey");


        // Not checked by init, so either key may be null.
        spPublicKey=properties.getProperty("com.brabetor.sso.spPublicKey");
        spPrivateKey=properties.getProperty("com.brabetor.sso.spPrivateKey");

        // Each field name defaults to a plain name, for example identifierField to login and
        // groupField to group.
        identifierField=properties.getProperty("com.brabetor.sso.identifierField", "login");
        longNameField=properties.getProperty("com.brabetor.sso.longNameField", "longName");
        shortNameField=properties.getProperty("com.brabetor.sso.shortNameField", "shortName");
        groupField=properties.getProperty("com.brabetor.sso.groupField", "group");
        mailField=properties.getProperty("com.brabetor.sso.mailField", "mail");
        languageIsoCodeField=properties.getProperty("com.brabetor.sso.languageIsoCodeField", "languageIsoCode");

        // Same inversion as for LDAP but under com.brabetor.sso.accessGroup. For example,
        // com.brabetor.sso.accessGroup.ADMIN=admins maps admins to [ADMIN].
        profilesByGroup=BrabetorConfigUtils.getGroupsAssociationFromFile(properties, "com.brabetor.sso.accessGroup.");
        
        // Passing true turns fingerprint checking on when the property is absent.
        checkHostFingerprint = isCheckHostFingerprint(properties, true);
    }

    public String getSpEntityId() {
        return spEntityId;
    }

    public String getIdpEntityId() {
        return idpEntityId;
    }

    public String getIdpLoginBinding() {
        return idpLoginBinding;
    }

    public String getIdpLoginURL() {
        return idpLoginURL;
    }

    public String getIdpPublicKey() {
        return idpPublicKey;
    }

    public Map<String, List<String>> getProfilesByGroup() {
        return profilesByGroup;
    }

    public String getIdentifierField() {
        return identifierField;
    }

    public String getLongNameField() {
        return longNameField;
    }

    public String getShortNameField() {
        return shortNameField;
    }

    public String getMailField() {
        return mailField;
    }

    public String getLanguageIsoCodeField() {
        return languageIsoCodeField;
    }

    public String getGroupField() {
        return groupField;
    }

    public String getSpPublicKey()
    {
        return spPublicKey;
    }

    public String getSpPrivateKey()
    {
        return spPrivateKey;
    }

    public String getSpAssertionConsumerServiceUrl()
    {
        return spAssertionConsumerServiceUrl;
    }

    public String getSpAssertionServiceBinding()
    {
        return spAssertionServiceBinding;
    }

    public String getSpNameIdFormat()
    {
        return spNameIdFormat;
    }

	public boolean shouldCheckHostFingerprint() {
		return this.checkHostFingerprint;
	}
	
	/**
	 * Once the property exists, only a case-insensitive true enables the check: TRUE gives true,
	 * while yes, 1 or an empty value give false.
	 */
	private static boolean isCheckHostFingerprint(Properties properties, boolean defaultValue) {
		String property = properties.getProperty("com.brabetor.sso.checkHostFingerprint");
		// retourne defaultValue si la clé est totalement absente des properties
		if (property == null) {
			return defaultValue;
		}
		// sinon on renvoie la valeur en vérifiant "true"
		return "true".equalsIgnoreCase(property);
	}
}
