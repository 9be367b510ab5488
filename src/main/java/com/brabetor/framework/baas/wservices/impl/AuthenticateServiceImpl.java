/*
 * Exposes authentication as a SOAP web service. It reports the configured connection mode, logs
 * users in by password or by SSO token, returns the serialized user record and logs out. It also
 * reports password rules and modules whose licences are unavailable or close to their end date.
 * Before any Db is opened, the tenant is registered from the client id, and every Db opened here
 * ends with rollbackAndClose in a finally block. Both login paths stamp the client id onto the
 * returned ticket, and getUserMo later reads it back to register the same tenant.
 */
package com.brabetor.framework.baas.wservices.impl;

import com.brabetor.bfw.config.BOneProperties;
import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.multitenant.ClientId;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.framework.baas.AuthenticationTicket;
import com.brabetor.framework.baas.PasswordStrength;
import com.brabetor.framework.baas.authentication.AuthenticateManager;
import com.brabetor.framework.baas.authentication.AuthenticateManagerFactory;
import com.brabetor.framework.baas.authentication.Login;
import com.brabetor.framework.baas.authentication.UserSessions;
import com.brabetor.framework.baas.authentication.sso.BoneSSOSessionRepository;
import com.brabetor.framework.baas.authentication.sso.BoneSSOToken;
import com.brabetor.framework.baas.exception.AuthenticationException;
import com.brabetor.framework.baas.exception.InvalidLoginException;
import com.brabetor.framework.baas.exception.InvalidPasswordException;
import com.brabetor.framework.baas.exception.LDAPException;
import com.brabetor.framework.baas.exception.UserDeactivatedException;
import com.brabetor.framework.baas.exception.UserNotInAnyGroupsException;
import com.brabetor.framework.baas.license.AbstractLicense;
import com.brabetor.framework.baas.license.LicenseNoExtrasImpl;
import com.brabetor.framework.baas.license.LicenseVerifier;
import com.brabetor.framework.baas.license.Licenses;
import com.brabetor.framework.baas.license.NotAvailableLicense;
import com.brabetor.framework.baas.wservices.interfaces.AuthenticateService;
import com.brabetor.framework.baas.wservices.interfaces.UnknownClientException;
import com.brabetor.functionaltools.AbstractProfileManager;
import com.brabetor.metamodel.tech.TechModuleDefinitionType;
import com.brabetor.metamodel.tech.TechUserModuleType;
import com.brabetor.metamodel.tech.TechUserType;

import java.util.Date;

import javax.jws.WebParam;
import javax.jws.WebService;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Web services for user and module authentication.
 */
@WebService(endpointInterface = "com.brabetor.framework.baas.wservices.interfaces.AuthenticateService", serviceName = "AuthenticateService")
public class AuthenticateServiceImpl implements AuthenticateService {
    private static final Log log = LogFactory.getLog(AuthenticateServiceImpl.class);

    /**
     * Largest allowed gap in milliseconds between an SSO token's issue date and now: 10 × 60 ×
     * 1000 = 600000.
     */
    private static final long TEN_MINUTES = 10 * 60 * 1000;

    //--------------------------------------------------------------------------
    // Authentication
    //--------------------------------------------------------------------------

    @Override
    public int getConnectionMode() {
        // SSO SAML is tested before LDAP, so if both are enabled the result is 2.
        BOneProperties bOneProperties = BOneProperties.init();
        // 2: SSO SAML, 0: LDAP, 1: otherwise
        if (bOneProperties.useSSOSaml()) {
            return 2;
        }
        // authenticateModule passes this value to AuthenticateManagerFactory.getManager.
        return bOneProperties.useLDAPConnection() ? 0 : 1;
    }

    @Override
    public boolean isEntitySetManuallyManaged() {
        return BOneProperties.init().isEntitySetManuallyManaged();
    }

    @Override
    public boolean shouldProvideClientIdInLoginForm() {
        try {
            // A new JNDI InitialContext is built on each call; if it cannot be created, the
            // warning is logged and the form does not ask for a client id.
            return MultiTenantEntryPoint.Authentication.shouldProvideClientIdInLoginForm(new InitialContext());
        } catch (NamingException e) {
            log.warn("Unable to check if BOne is in multitenant mode.", e);
            return false;
        }
    }

    @Override
    public String getPublicKey() throws ApplicationException {
        return SecurityServiceUtils.getRSAkey();
    }

    @Override
    public AuthenticationTicket authenticateModule(String login, String password, String newPassword, String clientId, int connectionType) throws ApplicationException, AuthenticationException, InvalidLoginException, InvalidPasswordException, UserNotInAnyGroupsException, LDAPException, UnknownClientException {
        log.debug("AuthenticateServiceImpl.authenticateModule");

        // The tenant is registered before the Db is requested; any exception from getDb is
        // rethrown as UnknownClientException carrying only its message.
        MultiTenantEntryPoint.Authentication.registerClient(ClientId.of(clientId));

        // Declared outside the try so the finally block can reach it.
        Db db = null;

        try {
            db = DbFactory.getDb();
        } catch (Exception e) {
            throw new UnknownClientException(e.getMessage());
        }
        try {
            // The manager is chosen from getConnectionMode (2, 0 or 1); newPassword and
            // connectionType are passed to login unchanged.
            AuthenticateManager authenticateManager = AuthenticateManagerFactory.getManager(db, getConnectionMode());
            Login loginResult = authenticateManager.login(login, password, newPassword, connectionType);
            ManagedObject user = loginResult.getTechUserModule();

            // A Login without a user module counts as a failed login rather than being returned.
            if (user == null){
                throw new InvalidLoginException();
            }

            log.debug("User : " + user.get(TechUserModuleType.TECH_USER_LOGIN) + " connected");
            log.info("Session created for : " + login);

            AuthenticationTicket authenticationTicket = loginResult.getTicket();
            // The ticket carries the client id so later calls such as getUserMo can register the
            // same tenant again.
            authenticationTicket.setClientId(ClientId.of(clientId));

            return authenticationTicket;
        } finally {
            if (db != null) {
                // The transaction is rolled back, not committed, whether login succeeded or threw.
                db.rollbackAndClose();
            }
        }
    }

    @Override
    public AuthenticationTicket authenticateToken(@WebParam(name = "token") String token, @WebParam(name = "fingerPrint") String hostFingerprint, @WebParam(name = "clientId") String clientId) throws UserNotInAnyGroupsException, UserDeactivatedException, InvalidLoginException {
        //1. Decode token
        BoneSSOToken boneSSOToken = BoneSSOToken.decode(token);

        // This one properties object decides the fingerprint check and supplies both
        // manual-management flags used for session creation.
        BOneProperties bOneProperties = BOneProperties.init();

        // 2. Check if token was issued for the calling host
        if (shouldCheckHostFingerprint(bOneProperties)) {
            // The token's fingerprint is compared only when the SSO SAML config asks for it.
            if (!boneSSOToken.getHostFingerprint().equals(hostFingerprint)) {
                throw new InvalidLoginException("Invalid Host (SSO ticket has not been issued for this host)");
            }
        }

        // 3. Check if not "too old" version
        long issueDate = boneSSOToken.getIssueDate();
        long now = new Date().getTime();
        // Math.abs rejects tokens dated in the future as well as old ones: with now at 1000000 ms,
        // an issue date of 300000 gives a gap of 700000, above 600000, so it is refused; an issue
        // date of 1500000 gives 500000 and passes.
        if (Math.abs(now - issueDate) > TEN_MINUTES)
            throw new InvalidLoginException("Token is expired");

        // Register the client before creating the db object.
        MultiTenantEntryPoint.Authentication.registerClient(ClientId.of(clientId));

        // Unlike authenticateModule, a failure here is not wrapped in UnknownClientException and
        // propagates as thrown.
        Db db = DbFactory.getDb();
        AuthenticationTicket authenticationTicket;

        // Expired sessions for the token's initiator are removed before the new session is made;
        // the 0 and both flags go straight to updateProfileAndCreateSession.
        try {
            // Clean old sessions.
            BoneSSOSessionRepository.deleteExpiredSession(boneSSOToken.getInitiatorId(), db);

            // 4. As all tests passed successfully create a user session
            authenticationTicket = UserSessions.updateProfileAndCreateSession(
                    boneSSOToken.getUserProfile(), 0,
                    bOneProperties.isEntitySetManuallyManaged(), bOneProperties.isSecurityProfilesManuallyManaged(), db);
            authenticationTicket.setClientId(ClientId.of(clientId));
        } finally {
            // Runs whether or not session creation threw, so the ticket is returned only after the
            // Db is closed.
            db.rollbackAndClose();
        }
        return authenticationTicket;
    }

    /**
     * Opens its own Db for the overload that takes one, and always rolls it back and closes it.
     */
    private Licenses getLicensesAboutToExpire() {
        Db db = DbFactory.getDb();
        try {
            return getLicensesAboutToExpire(db);
        }
        finally {
            db.rollbackAndClose();
        }
    }

    @Override
    public byte[] getLicensesAboutToExpireInByteArray() throws BsmApplicationException {
        try {
            // A serialization failure becomes BsmApplicationException; errors from the per-module
            // licence checks are logged by the overload and never reach here.
            return SerializationUtils.serializeInByteArray(getLicensesAboutToExpire());
        } catch (InvalidDataException e) {
            throw new BsmApplicationException(e);
        }
    }

    @Override
    public byte[] getUserMo(AuthenticationTicket authenticationTicket) throws ApplicationException {
        try {
            ClientId clientId = authenticationTicket.getClientId();
            // The tenant comes from the client id that authenticateModule or authenticateToken
            // stamped onto the ticket.
            MultiTenantEntryPoint.Authentication.registerClient(clientId);

            ManagedObject user = SessionRepository.getTechUserMo(authenticationTicket);
            // The single user is wrapped in an MoList and serialized with every TechUserType
            // field; any exception, including from the lookup, is rewrapped as
            // ApplicationException.
            return MoSerializer.serialize(new MoList(user), TechUserType.INSTANCE.getFields(), TechUserType.INSTANCE);
        } catch (Exception e) {
            throw new ApplicationException(e);
        }
    }

    @Override
    public boolean logout(AuthenticationTicket authenticationTicket) throws ApplicationException, AuthenticationException {
        log.debug("AuthenticateServiceImpl.logout");
        // Returns true whenever SessionRepository.logout returns normally; failures surface only
        // as exceptions.
        SessionRepository.logout(authenticationTicket);
        return true;
    }

    @Override
    public PasswordStrength getPasswordStrength() throws ApplicationException {
        // Copies the six password settings into the transport object field by field, without
        // touching the database.
        BOneProperties.PasswordConfig passwordConfig = BOneProperties.init().getPasswordConfig();
        PasswordStrength passwordStrength = new PasswordStrength();
        passwordStrength.setMixedCase(passwordConfig.getMixedCase());
        passwordStrength.setMinLength(passwordConfig.getMinLength());
        passwordStrength.setMaxLength(passwordConfig.getMaxLength());
        passwordStrength.setNumeric(passwordConfig.getNumeric());
        passwordStrength.setSpecial(passwordConfig.getSpecial());
        passwordStrength.setStrength(passwordConfig.getStrength());
        return passwordStrength;
    }

    //-------------------------------------------------------------------------------
    // Private functions
    //-------------------------------------------------------------------------------


    private Licenses getLicensesAboutToExpire(Db db) {
        // Loads every module definition row; if the table is empty, every initial module is
        // reported as unavailable.
        MoList moduleMos = db.getQueryBuilder(TechModuleDefinitionType.INSTANCE)
                .selectAll()
                .getQuery()
                .executeAsMoList();
        Licenses licensesAboutToExpire = new Licenses();

        // check not available licenses
        addNotAvailableLicenses(licensesAboutToExpire, moduleMos);
        // One try wraps the whole loop, so an exception on one module stops checking the rest,
        // keeps the entries already added and returns that partial list.
        try {
            LicenseVerifier licenseVerifier = new LicenseVerifier();
            for (ManagedObject moduleMo: moduleMos) {
                checkModule(licensesAboutToExpire, licenseVerifier, moduleMo);
            }
        } catch (Exception ex) {
            log.error("An error occured while trying to identify licenses about to expire", ex);
        }
        return licensesAboutToExpire;
    }

    private void addNotAvailableLicenses(Licenses licensesAboutToExpire, MoList moduleMos) {
        // Starts from the built-in initial modules and removes each key found in the database;
        // with initial A, B, C and stored A, C, only B is reported by name as a
        // NotAvailableLicense.
        MoList notAvailableModuleMos = new MoList(TechModuleDefinitionType.INSTANCE.getInitialMos());
        for (ManagedObject moduleMo: moduleMos) {
            notAvailableModuleMos.remove(moduleMo.getKey());
        }
        for (ManagedObject notAvailableModuleMo: notAvailableModuleMos) {
            licensesAboutToExpire.add(new NotAvailableLicense(notAvailableModuleMo.get(TechModuleDefinitionType.NAME)));
        }
    }

    private void checkModule(Licenses licensesAboutToExpire, LicenseVerifier licenseVerifier, ManagedObject moduleMo) throws Exception {
        // A genuine licence is reported only if its end date is set and falls before today plus 7
        // days, which also catches licences that have already ended. For example, with today as
        // day 1, an end on day 5 is before day 8 and is added, while an end on day 10 is not. A
        // licence that is not genuine is reported as unavailable.
        if (AbstractProfileManager.isGenuineLicence(moduleMo, licenseVerifier)) {
            AbstractLicense license = LicenseNoExtrasImpl.convert(AbstractProfileManager.getLicence(moduleMo, licenseVerifier));
            Date endDate = license.getEndDate();
            if (endDate != null) {
                Date today = new Date();
                if (DateUtils.isBefore(endDate, DateUtils.addDays(today, 7))) {
                    licensesAboutToExpire.add(license);
                }
            }
        } else { // module not available (licence not genuine)
            licensesAboutToExpire.add(new NotAvailableLicense(moduleMo.get(TechModuleDefinitionType.NAME)));
        }
    }

    private static boolean shouldCheckHostFingerprint(BOneProperties bOneProperties) {
        // A missing SSO SAML config means no fingerprint check.
        return bOneProperties.getSSOSamlConfig() != null && bOneProperties.getSSOSamlConfig().shouldCheckHostFingerprint();

    }
}
