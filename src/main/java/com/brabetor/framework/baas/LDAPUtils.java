package com.brabetor.framework.baas;

import com.brabetor.SymetricEncryptor;
import com.brabetor.bfw.config.LDAPConfig;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.util.StringUtils;
import com.brabetor.framework.baas.exception.InvalidLoginException;
import com.brabetor.framework.baas.exception.InvalidPasswordException;
import com.brabetor.framework.baas.exception.LDAPException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NamingSecurityException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generic class that implements LDAP functions.
 */
public final class LDAPUtils {
    private static final Log log = LogFactory.getLog(LDAPUtils.class);

    /**
     * The LDAP initial context factory class name.
     */
    private static final String CTX_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    /**
     * SASL quality of protection configuration key.
     */
    private static final String SASL_QUALITY_OF_PROTECTION = "javax.security.sasl.qop";

    /**
     * API value for simple security authentication.
     */
    static final String SECURITY_AUTH_SIMPLE = "simple";

    /**
     * API value for the Quality of security protection parameter.
     */
    private static final String QOP_AUTH_WITH_INTEGRITY_PROTECTION = "auth-int";

    public static final String USE_LDAP_CONNECTION = "com.brabetor.useLDAPConnection";

    /**
     * Gets the profile codes attached (within the groups) to the User using LDAP.
     *
     * @param attributes {@link Attributes}
     * @return A list of profile codes attached to the user.
     */
    public static List<String> getProfileCodes(final Attributes attributes, final String groupAttribute,
            final String groupIdentifierField, final Map<String, List<String>> profilesByGroup) throws ApplicationException {
        final List<String> profileCodes = new ArrayList<String>();
        if (groupAttribute == null) {
            return profileCodes;
        }
        try {
            final Attribute attribute = attributes.get(groupAttribute);
            if (attribute != null) {
                for (final NamingEnumeration<?> ne = attribute.getAll(); ne.hasMoreElements();) {
                    final String groupDN = (String) ne.nextElement();
                    final String groupCN = getCN(groupDN, groupIdentifierField);
                    if (groupCN != null && profilesByGroup.containsKey(groupCN)) {
                        profileCodes.addAll(profilesByGroup.get(groupCN));
                    }
                }
            }
        } catch (final NamingException e) {
            log.error("While attempting to get profiles ", e);
            throw new ApplicationException(e);
        }
        return profileCodes;
    }

    /**
     * Gets the Groups codes attached to the User using LDAP.
     *
     * @param attributes {@link Attributes}
     * @return A list of group codes attached to the user.
     */
    public static List<String> getGroupCodes(final Attributes attributes, final String groupAttribute,
            final String groupIdentifierField) throws ApplicationException {
        final List<String> groupCodes = new ArrayList<String>();
        if (groupAttribute == null) {
            return groupCodes;
        }
        try {
            final Attribute attribute = attributes.get(groupAttribute);
            if (attribute != null) {
                for (final NamingEnumeration<?> ne = attribute.getAll(); ne.hasMoreElements();) {
                    final String groupDN = (String) ne.nextElement();
                    final String groupCN = getCN(groupDN, groupIdentifierField);
                    if (groupCN != null) {
                        groupCodes.add(groupCN);
                    }
                }
            }
        } catch (final NamingException e) {
            log.error("While attempting to get Portfolio sets (Group CN)", e);
            throw new ApplicationException(e);
        }
        return groupCodes;
    }

    static String getValue(final String value, final String defaultValueIfNullOrEmpty) {
        if (StringUtils.isEmptyString(value)) {
            return defaultValueIfNullOrEmpty;
        }
        return value;
    }

    /**
     * Binds to the LDAP server with the given user DN and password and returns the user attributes.
     * For an Active Directory server the user is searched by login under the domain components
     * and the attributes of the found entry are returned.
     *
     * @param dn the user distinguished name used for the bind
     * @param login the user login to authenticate
     * @param password the password of the user
     * @param ldapConfig The ldap config that contains the ldap url and settings
     * @return The attributes of the user, or null when an Active Directory bind is refused
     * @throws InvalidPasswordException
     */
    public static Attributes authenticate(final String dn, final String login, final String password,
            final LDAPConfig ldapConfig) throws InvalidPasswordException, ApplicationException, LDAPException {
        // A simple bind without credentials is an unauthenticated bind, it must not log the user in
        if (StringUtils.isEmptyString(password)
                && SECURITY_AUTH_SIMPLE.equals(getValue(ldapConfig.getSecurityAuthentication(), SECURITY_AUTH_SIMPLE))) {
            if (!ldapConfig.isActiveDirectory()) {
                throw new InvalidPasswordException(new AuthenticationException("Empty password for " + dn));
            }
            return null;
        }
        InitialDirContext initialDirContext = null;
        try {
            // Authenticate user against the server
            final LDAPContext ldapContext = buildLDAPContext(dn, password, ldapConfig);
            initialDirContext = new InitialDirContext(ldapContext.getContext());
            if (!ldapConfig.isActiveDirectory()) {
                return initialDirContext.getAttributes(dn);
            }
            final SearchControls searchControls = new SearchControls();
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            final String baseName = ldapConfig.isActiveDirectory() ? getLdapDC(ldapConfig) : ldapConfig.getDomainComponent();
            final NamingEnumeration<SearchResult> namingEnumeration =
                    initialDirContext.search(baseName, ldapConfig.getIdentifierField() + "=" + escapeFilterValue(login), searchControls);
            if (!namingEnumeration.hasMore()) {
                throw new ApplicationException("Can't find user " + login + " in Active Directory");
            }
            final SearchResult searchResult = namingEnumeration.next();
            return searchResult.getAttributes();
        } catch (final AuthenticationException | OperationNotSupportedException e) {
            // Unable to bind to LDAP
            throw new LDAPException(removeInvalidCharacters(e.getLocalizedMessage()));
        } catch (final NamingSecurityException e) {
            log.error("While attempting to authenticate ", e);
            // User has not the right authorization
            if (!ldapConfig.isActiveDirectory()) {
                throw new InvalidPasswordException(e);
            }
            return null;
        } catch (final NamingException e) {
            log.error("While attempting to authenticate ", e);
            throw new ApplicationException(e);
        } finally {
            closeConnection(initialDirContext);
        }
    }

    /**
     * Build the environment parameters to authenticate against the LDAP server.
     *
     * @param dn            the user dn
     * @param password      the user password
     * @param ldapConfig    the ldap configuration
     * @return the environment parameters
     * @throws ApplicationException
     */
    private static LDAPContext buildLDAPContext(final String dn, final String password, final LDAPConfig ldapConfig)
            throws ApplicationException {
        final LDAPContext ldapContext = new LDAPContext();
        if (ldapConfig != null) {
            ldapContext.put(Context.INITIAL_CONTEXT_FACTORY, CTX_FACTORY);
            ldapContext.put(Context.PROVIDER_URL, ldapConfig.getUrl());
            // Specify the security authentication type
            ldapContext.put(Context.SECURITY_AUTHENTICATION, getValue(ldapConfig.getSecurityAuthentication(), SECURITY_AUTH_SIMPLE));
            // Bind as the user being authenticated
            ldapContext.put(Context.SECURITY_PRINCIPAL, dn);
            // In case of a SASL security exchanges, configure the QOP (Quality of protection)
            if (!isSimpleSecurityAuthentication(ldapConfig) && !StringUtils.isEmptyString(ldapConfig.getQualityOfProtection())) {
                ldapContext.put(SASL_QUALITY_OF_PROTECTION, getValue(ldapConfig.getQualityOfProtection(), QOP_AUTH_WITH_INTEGRITY_PROTECTION));
            }

            // Put the password which is required for the authentication
            ldapContext.put(Context.SECURITY_CREDENTIALS, password);
        }
        return ldapContext;
    }

    /**
     * Checks if SimpleSecurityAuthentication defined in ldapConfig.
     *
     * @param ldapConfig the LDAP config
     * @return true if SimpleSecurityAuthentication defined in ldapConfig, false otherwise
     */
    public static boolean isSimpleSecurityAuthentication(final LDAPConfig ldapConfig) {
        if (ldapConfig.getSecurityAuthentication() == null) {
            return true;
        }
        return SECURITY_AUTH_SIMPLE.equals(ldapConfig.getSecurityAuthentication());
    }

    /**
     * Gets the distinguished name for the user having login as A user id from the LDAP server (Using ANONYMOUS Search).
     *
     * @param login The user ID we want to find the distinguished name from.
     * @param ldapConfig The ldap configuration parameters.
     * @return The distinguished name.
     * @throws ApplicationException
     * @throws InvalidLoginException
     */
    public static String getDNByAnonymousSearch(final String login, final LDAPConfig ldapConfig)
            throws ApplicationException, InvalidLoginException {
        return getDNBySearch(login, ldapConfig, getBaseLdapEnv(ldapConfig));
    }

    /**
     * Gets the distinguished name for the user having login as A user id from the LDAP server (Using SECURITY AUTHENTICATED Search).
     *
     * @param login The user id to search.
     * @param ldapConfig The connection configuration.
     * @param symetricEncryptor An encryptor to decrypt the ldap password.
     * @return The Distinguished name of the user if it's exists.
     * @throws ApplicationException
     * @throws InvalidLoginException
     */
    public static String getDNBySecureSearch(final String login, final LDAPConfig ldapConfig,
            final SymetricEncryptor symetricEncryptor) throws ApplicationException, InvalidLoginException {
        final LDAPContext ldapEnv = getBaseLdapEnv(ldapConfig);

        // Bind with the configured DN search user and its decrypted password
        ldapEnv.put(Context.SECURITY_PRINCIPAL, ldapConfig.getDnSearchUser());
        try {
            ldapEnv.put(Context.SECURITY_CREDENTIALS, symetricEncryptor.decrypt(ldapConfig.getDnSearchPassword()));
        } catch (final Exception ex) {
            throw new ApplicationException(ex);
        }
        return getDNBySearch(login, ldapConfig, ldapEnv);
    }

    /**
     * Returns the CN of the user parsing from the LDAP csv bfwLdapAttributes config.
     *
     * @param attributes {@link Attributes}
     * @param login The current login
     * @param attributId The LDAP csv pos_2 config
     * @return The matching attribute value{@link String}.
     * @throws NamingException
     */
    public static String getUserCommonName(final Attributes attributes, final String login, final String attributId)
            throws NamingException {
        if (attributId != null) {
            return getUserAttribute(attributes, attributId);
        } else {
            String longName = getUserAttribute(attributes, "cn");
            if (longName == null) {
                longName = getUserAttribute(attributes, "CN");
                if (longName == null) {
                    throw new NamingException("attribute cn (or CN) is missing for '" + login + "'");
                }
            }
            return longName;
        }
    }

    /**
     * Returns the login of the user.
     *
     * @param attributes {@link Attributes}
     * @param login  The current login
     * @param attributId The LDAP csv pos_1 config
     * @return The username.
     * @throws NamingException
     */
    public static String getUserName(final Attributes attributes, final String login, final String attributId)
            throws NamingException {
        if (attributId != null) {
            return getUserAttribute(attributes, attributId);
        } else {
            // the login is the userName as we have no more information
            return login;
        }
    }

    /**
     * Returns a value of the specified attribute.
     *
     * @param attributes
     *            The Attributes
     * @param attributId
     *            The attribute description id
     * @return The matching attribute value.
     */
    public static String getUserAttribute(final Attributes attributes, final String attributId) {
        String userAttribute = null;

        if (attributId != null) {
            final Attribute attribute = attributes.get(attributId);
            if (attribute != null) {
                try {
                    userAttribute = (String) attribute.get();
                } catch (final NamingException e) {
                    // userAttribute will stay null
                    log.warn(e);
                }
            }
        }

        return userAttribute;
    }

    /**
     * Builds the base environment used to search the LDAP server.
     *
     * @param ldapConfig The ldap configuration
     * @return The environment of the connection.
     */
    private static LDAPContext getBaseLdapEnv(final LDAPConfig ldapConfig) {
        final LDAPContext ldapContext = new LDAPContext();
        ldapContext.put(Context.INITIAL_CONTEXT_FACTORY, CTX_FACTORY);
        // We look in our LDAP repository
        ldapContext.put(Context.PROVIDER_URL, ldapConfig.getUrl());
        // Pick the secure or simple security authentication
        ldapContext.put(Context.SECURITY_AUTHENTICATION, ldapConfig.getDNSearchMode().getMode());
        return ldapContext;
    }

    private static String removeInvalidCharacters(final String message) {
        final String forbiddenChar = "\u0000";
        return message.replaceAll(forbiddenChar, "");
    }

    /**
     * Escapes the characters that have a special meaning in an LDAP search filter value.
     *
     * @param value the raw value
     * @return the escaped value
     */
    private static String escapeFilterValue(final String value) {
        if (value == null) {
            return null;
        }
        final StringBuilder escaped = new StringBuilder();
        for (final char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    escaped.append("\\5c");
                    break;
                case '*':
                    escaped.append("\\2a");
                    break;
                case '(':
                    escaped.append("\\28");
                    break;
                case ')':
                    escaped.append("\\29");
                    break;
                case '\u0000':
                    escaped.append("\\00");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Find the distinguished name associated to an user.
     *
     * @param login         user identifier
     * @param ldapConfig    LDAP configuration
     * @param ldapEnv       LDAPContext you wish to use
     * @return distinguished name
     * @throws ApplicationException if something unexpected appends
     * @throws InvalidLoginException if no entry found in LDAP for user
     */
    private static String getDNBySearch(final String login, final LDAPConfig ldapConfig,
            final LDAPContext ldapEnv) throws ApplicationException, InvalidLoginException {
        DirContext ldapContext = null;

        try {

            // Create the initial context
            ldapContext = new InitialDirContext(ldapEnv.getContext());

            // Specify the search filter to match
            // Ask for objects with "(cn=" + pUserId + ")" attribute
            // For example cn=roobar01
            final String filter = "(&(" + ldapConfig.getIdentifierField() + "=" + escapeFilterValue(login) + "))";

            // Set the search controls to control how the search is performed
            final SearchControls searchControls = new SearchControls();
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            // Look forr a cn like doe
            final NamingEnumeration<SearchResult> namingEnumeration =
                    ldapContext.search(ldapConfig.getDomainComponent(), filter, searchControls);

            if (namingEnumeration.hasMore()) {
                // Get the first entry returned by the search
                final SearchResult searchResult = namingEnumeration.next();

                // Name in Namespace methods returns the Distinguished Name (FQDN) of an object
                // For example:
                //    uniqueIdentifier=roobar01,ou=users,ou=system
                final String nameInNamespace = searchResult.getNameInNamespace();
                closeConnection(ldapContext);
                return nameInNamespace;
            }
        } catch (final NamingException e) {
            log.error("While looking for " + login + " in LDAP.", e);
            closeConnection(ldapContext);
            throw new ApplicationException(e);
        } finally {
            closeConnection(ldapContext);
        }
        log.info("No entry found in LDAP for " + login);
        throw new InvalidLoginException(login);
    }

    private static String getLdapDC(final LDAPConfig ldapConfig) {
        final StringBuilder buffer = new StringBuilder();
        for (final StringTokenizer tokenizer = new StringTokenizer(ldapConfig.getDomainComponent(), "."); tokenizer
                .hasMoreElements(); buffer.append(",DC="+ tokenizer.nextElement()));
        final String dc = buffer.toString();
        return dc.substring(1);
    }

    /**
     * Extract the common name from the given distinguished name.
     *
     * @param dn distinguished name
     * @return common name
     */
    static String getCN(final String dn, final String groupIdentifierField) {
        final String cnToken = groupIdentifierField + "=";
        final int startIndex = dn.toUpperCase().indexOf(cnToken.toUpperCase());
        if (startIndex == -1) {
            return dn;
        }

        // The CN can be the last one
        final int endIndex = dn.indexOf(",", startIndex);
        if (endIndex == -1) {
            return dn.substring(startIndex + cnToken.length());
        }
        return dn.substring(startIndex + cnToken.length(), endIndex);
    }

    /**
     * Securely closes a DirContext.
     *
     * @param dirContext dirContext
     */
    private static void closeConnection(final DirContext dirContext) {
        if (dirContext != null) {
            try {
                dirContext.close();
            } catch (final NamingException ignored) {
                // Closing failures are ignored
            }
        }
    }

    private static class LDAPContext {
        private final Hashtable<String, String> context = new Hashtable<String, String>();

        public void put(final String key, final String value) {
            context.put(key, value);
        }

        public Hashtable<String, String> getContext() {
            return context;
        }
    }
}
