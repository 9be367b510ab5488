/*
 * Authenticates a login against one or more LDAP servers and then opens a session for the
 * resulting profile. login resolves the server and directory attributes through authenticate,
 * builds a UserProfile from them, updates the stored profile and creates a session, then loads the
 * Login rows for the ticket's user. authenticate first checks the per-login exceptions from the
 * properties, otherwise tries each configured server in priority order, with the user's remembered
 * favourite server moved to the front. The favourite server URL is kept in one
 * TechUserFavoriteLdap row per login, written and committed each time a server is chosen.
 */
package com.brabetor.framework.baas.authentication;

import com.brabetor.SymetricEncryptor;
import com.brabetor.bfw.config.BOneProperties;
import com.brabetor.bfw.config.LDAPConfig;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.Logger;
import com.brabetor.framework.baas.AuthenticationTicket;
import com.brabetor.framework.baas.LDAPUtils;
import com.brabetor.framework.baas.exception.AuthenticationException;
import com.brabetor.framework.baas.exception.InvalidLoginException;
import com.brabetor.framework.baas.exception.InvalidPasswordException;
import com.brabetor.framework.baas.exception.LDAPException;
import com.brabetor.framework.baas.exception.UserNotInAnyGroupsException;
import com.brabetor.framework.baas.wservices.impl.SecurityServiceUtils;
import com.brabetor.metamodel.tech.TechUserFavoriteLdapType;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.naming.directory.Attributes;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthenticateLDAPManager implements AuthenticateManager {

    private final static Log log = LogFactory.getLog(AuthenticateLDAPManager.class);
    private final Db db;
    private final Logger logger;

    /**
     * Uses a Logger wrapping this class's commons-logging Log and a new SymetricEncryptor.
     */
    public AuthenticateLDAPManager(Db db) {
        this(db, Logger.createLogger(log));
    }

    /**
     * Supplies a new SymetricEncryptor, which getDN needs for secure DN searches.
     */
    public AuthenticateLDAPManager(Db db, Logger logger) {
        this(db, logger, new SymetricEncryptor());
    }

    public AuthenticateLDAPManager(Db db, Logger logger, SymetricEncryptor symetricEncryptor) {
        this.db = db;
        this.logger = logger;
        this.symetricEncryptor = symetricEncryptor;
    }

    /**
     * Used only by getDN when a non-Active-Directory server searches the DN in secure mode.
     */
    private final SymetricEncryptor symetricEncryptor;

    @Override
    public Login login(String login, String passwd, String newPassword, int connectionType)
            throws ApplicationException, AuthenticationException,
            InvalidLoginException, InvalidPasswordException, UserNotInAnyGroupsException, LDAPException {
        // The same properties instance supplies the LDAP configuration and the manual-management
        // flags passed to the session update.
        BOneProperties bOneProperties = BOneProperties.init();
        KeyPair<LDAPConfig, Attributes> ldapConfigAndAttributes = authenticate(bOneProperties, login, passwd);
        UserProfile userProfile = UserProfile.fromLDAP(login, ldapConfigAndAttributes.getSecond(), ldapConfigAndAttributes.getFirst());
        AuthenticationTicket ticket = UserSessions.updateProfileAndCreateSession(userProfile, connectionType, bOneProperties.isEntitySetManuallyManaged(), bOneProperties.isSecurityProfilesManuallyManaged(), db);
        return AuthenticateManagerUtils.getTechUserModule(ticket.getUserId(), ticket, db);
    }

    /**
     * Returns the server that accepted the credentials together with the user's directory
     * attributes; if no server accepts them it throws InvalidPasswordException.
     */
    private KeyPair<LDAPConfig, Attributes> authenticate(BOneProperties bOneProperties, String login, String passwd)
            throws ApplicationException, InvalidPasswordException, LDAPException {
        Map<String, KeyPair<String, String>> usersException = bOneProperties.getUsersException();
        // Logins listed as exceptions skip the DN search: DN and server URL come from the
        // properties, and a failure here propagates instead of falling through to other servers.
        if (usersException.containsKey(login)) {
            KeyPair<String, String> dnAndUrl = usersException.get(login);
            LDAPConfig ldapConfig = bOneProperties.getLDAPConfigByUrl(dnAndUrl.getSecond());

            String dn = dnAndUrl.getFirst();
            // The password arrives ciphered and is unciphered just before the bind.
            Attributes attributes = LDAPUtils.authenticate(dn, login, SecurityServiceUtils.uncipher(passwd), ldapConfig);


            updateOrCreateUserFavoriteLdap(db, login, ldapConfig.getUrl());
            return new KeyPair<>(ldapConfig, attributes);
        }

        Set<LDAPConfig> ldapConfigsOrderedByPriority = bOneProperties.getLDAPConfigs();
        String url = getUserFavoriteLdap(db, login);
        // With no stored favourite, the servers keep the order returned by getLDAPConfigs.
        if (url != null) {
            // Try the user's favorite server first
            try {
                LDAPConfig priorityLdapConfig = bOneProperties.getLDAPConfigByUrl(url);

                Set<LDAPConfig> ldapConfigs = new LinkedHashSet<>(bOneProperties.getLDAPConfigs());
                // The favourite is removed from a copy and then placed first, so a three-server
                // order A, B, C with favourite C becomes C, A, B without duplicating C.
                ldapConfigsOrderedByPriority = new LinkedHashSet<>(ldapConfigs.size());

                ldapConfigs.remove(priorityLdapConfig);

                ldapConfigsOrderedByPriority.add(priorityLdapConfig);
                ldapConfigsOrderedByPriority.addAll(ldapConfigs);

                // The favourite is rewritten here before any bind; the loop below overwrites it
                // again with whichever server succeeds.
                updateOrCreateUserFavoriteLdap(db, login, priorityLdapConfig.getUrl());
            } catch (NoSuchElementException exception) {
                // The stored favourite is dropped and the configured order is kept.
                deleteUserFavoriteLdap(login);
            }
        }

        for (LDAPConfig ldapConfig : ldapConfigsOrderedByPriority) {
            try {

                Attributes attributes = LDAPUtils.authenticate(getDN(login, ldapConfig), login, SecurityServiceUtils.uncipher(passwd), ldapConfig);
                // A null result counts as a failed attempt on this server and moves on to the next
                // one.
                if (attributes == null) {
                    continue;
                }

                // Remembering the successful server makes it the first one tried at the next
                // login.
                updateOrCreateUserFavoriteLdap(db, login, ldapConfig.getUrl());
                return new KeyPair<LDAPConfig, Attributes>(ldapConfig, attributes);
            } catch (InvalidLoginException exception) {
                // Errors are only logged so that every remaining server still gets a chance.
                logger.warn("invalid login for the user " + login + " on the ldapserver url: " + ldapConfig.getUrl(), exception);
            } catch (Exception exception) {
                // Any other failure: try the next server
                logger.warn("fail to log on the ldapserver url: " + ldapConfig.getUrl() + " for the user " + login, exception);
            }
        }

        // Reached when every server failed or the set was empty; the per-server causes survive
        // only in the warning logs.
        throw new InvalidPasswordException();
    }

    /**
     * Returns the URL from the first matching row, or null when the login has no favourite.
     */
    private static String getUserFavoriteLdap(Db db, String login) {
        ManagedObject userFavoriteLdapMo = db
                .getQueryBuilder(TechUserFavoriteLdapType.INSTANCE, Constraints.equal(TechUserFavoriteLdapType.LOGIN, login))
                .select(TechUserFavoriteLdapType.LDAP_URL)
                .getQuery()
                .executeAsMoList()
                .getFirstOrNull();
        if (userFavoriteLdapMo == null) {
            return null;
        }
        return userFavoriteLdapMo.get(TechUserFavoriteLdapType.LDAP_URL);
    }

    /**
     * Inserts a row when the login has no favourite yet, otherwise updates the URL in place, and
     * commits immediately so the choice persists even if the login fails later.
     */
    private static void updateOrCreateUserFavoriteLdap(Db db, String login, String urlConfig) {
        String url = getUserFavoriteLdap(db, login);
        if (url == null) {
            db
                    .getCreateBuilder(TechUserFavoriteLdapType.INSTANCE)
                    .insert(TechUserFavoriteLdapType.LOGIN, login)
                    .insert(TechUserFavoriteLdapType.LDAP_URL, urlConfig)
                    .getCreator().create();
        } else {
            db
                    .getUpdateBuilder(TechUserFavoriteLdapType.INSTANCE, Constraints.equal(TechUserFavoriteLdapType.LOGIN, login))
                    .update(TechUserFavoriteLdapType.LDAP_URL, urlConfig)
                    .getUpdater().update();
        }
        db.commit();
    }

    private void deleteUserFavoriteLdap(String login) {
        db
                .getDeleteBuilder(
                        TechUserFavoriteLdapType.INSTANCE,
                        Constraints.equal(TechUserFavoriteLdapType.LOGIN, login))
                .getDeleter().delete();
        db.commit();
    }

    /**
     * Active Directory binds with login@domainComponent under simple security and with the bare
     * login otherwise. Other servers look the DN up: anonymously when the search mode is NONE,
     * else through a secure search that uses the encryptor.
     */
    private String getDN(String login, LDAPConfig ldapConfig)
            throws InvalidLoginException, ApplicationException, InvalidPasswordException {

        if (ldapConfig.isActiveDirectory()) {
            return LDAPUtils.isSimpleSecurityAuthentication(ldapConfig)
                    ? login + "@" + ldapConfig.getDomainComponent()
                    : login;
        }

        return LDAPConfig.DNSearchMode.NONE == ldapConfig.getDNSearchMode()
                ? LDAPUtils.getDNByAnonymousSearch(login, ldapConfig)
                : LDAPUtils.getDNBySecureSearch(login, ldapConfig, symetricEncryptor);
    }


}
