/*
 * Authenticates against the password stored in the user's B_ONE module row and applies account
 * rules. login loads the module row, checks user and module locks and the password, registers the
 * session, resets the retry counter, optionally changes the password and checks expiry, then
 * builds the Login. Each wrong password lowers the stored retry counter and locks the module when
 * it reaches zero. Session registration comes before the password rules so that a failing password
 * change or expiry check can log that session out.
 */
package com.brabetor.framework.baas.authentication;

import com.brabetor.bfw.config.BOneProperties;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.framework.baas.AuthenticationTicket;
import com.brabetor.framework.baas.exception.AuthenticationException;
import com.brabetor.framework.baas.exception.InitialPasswordMustBeChangedException;
import com.brabetor.framework.baas.exception.InvalidLoginException;
import com.brabetor.framework.baas.exception.InvalidPasswordException;
import com.brabetor.framework.baas.exception.LDAPException;
import com.brabetor.framework.baas.exception.NoMoreLoginAttemptException;
import com.brabetor.framework.baas.exception.PasswordExpiredException;
import com.brabetor.framework.baas.exception.PasswordModificationDelayException;
import com.brabetor.framework.baas.exception.UserDeactivatedException;
import com.brabetor.framework.baas.exception.UserNotInAnyGroupsException;
import com.brabetor.framework.baas.wservices.impl.SessionRepository;
import com.brabetor.metamodel.tech.TechUserModuleType;
import com.brabetor.metamodel.tech.TechUserType;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthenticateStandardManager implements AuthenticateManager {

    private final static Log log = LogFactory.getLog(AuthenticateStandardManager.class);
    private final Db db;

    AuthenticateStandardManager(Db db) {
        this.db = db;
    }

    @Override
    public Login login(String login, String passwd, String newPassword, int connectionType)
            throws ApplicationException, AuthenticationException,
            InvalidLoginException, InvalidPasswordException, UserNotInAnyGroupsException, LDAPException {
        try {
            // An unknown login fails here with InvalidLoginException, before any lock or password
            // check.
            ManagedObject userModuleMo = getUserMo(login);

            final int userId = userModuleMo.<Integer>get(TechUserModuleType.TECH_USER_ID);
            checkUser(userModuleMo, userId, passwd);

            AuthenticationTicket ticket = AuthenticateManagerUtils.registerNewSession(login, userId, connectionType);
            // Runs only after checkUser passed, so the retry counter is reset only on a correct
            // password.
            AuthenticateManagerUtils.updateLastLoggingInAction(userModuleMo, db);

            updatePassword(login, newPassword, userModuleMo, ticket);
            return AuthenticateManagerUtils.getTechUserModule(userId, ticket, db);
        } catch (AuthenticationException | InvalidLoginException | InvalidPasswordException ex) {
            // Authentication failures are logged at debug level and rethrown unchanged; other
            // exceptions pass through without logging.
            log.debug(ex, ex);
            throw ex;
        }
    }

    private void updatePassword(String login, String newPassword, ManagedObject userModuleMo, AuthenticationTicket ticket) throws AuthenticationException {
        try {
            int changesDelay = BOneProperties.init().getPasswordConfig().getChangesDelay();
            changePasswordIfNeeded(userModuleMo, newPassword, changesDelay);

            // Reloaded so checkExpiration sees the modification date just written by a password
            // change rather than the earlier value.
            userModuleMo = AuthenticateManagerUtils.getUserModuleMo(login, db);
            checkExpiration(userModuleMo);
        } catch (AuthenticationException e) {
            // Any problem when changing password
            // should cancel the session
            SessionRepository.logout(ticket);
            throw e;
        }
    }

    /**
     * Checks in order: the user row is not locked, the module row is not locked, then the
     * password. Each lock raises UserDeactivatedException, and a mismatch also updates the retry
     * counter.
     */
    private void checkUser(ManagedObject userModuleMo, int userId, String passwd)
            throws UserDeactivatedException, NoMoreLoginAttemptException, InvalidPasswordException {
        ManagedObject userMo = db.getQueryBuilder(TechUserType.INSTANCE, Constraints.equal(TechUserType.ID, userId))
                .select(TechUserType.STATUS).getQuery()
                .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

        if (TechUserType.LOCK_STATUS.equals(userMo.get(TechUserType.STATUS))) {
            throw new UserDeactivatedException("User deactivated");
        }

        if (TechUserModuleType.LOCK_STATUS.equals(userModuleMo.get(TechUserModuleType.TECH_USER_MODULE_STATUS))) {
            throw new UserDeactivatedException("User deactivated for this module");
        }

        // The password is compared as given with the stored value.
        if (!passwd.equals(userModuleMo.get(TechUserModuleType.TECH_USER_PASSWD))) {
            final int retryCount = handleMaxRetryCount(userModuleMo);
            throw new InvalidPasswordException(passwd, retryCount);
        }
    }

    private ManagedObject getUserMo(String login) throws InvalidLoginException {
        ManagedObject userModuleMo = AuthenticateManagerUtils.getUserModuleMo(login, db);
        if (userModuleMo == null) {
            throw new InvalidLoginException(login);
        }

        return userModuleMo;
    }

    /**
     * Decrements the stored counter, never below zero, and commits it. A stored 3 becomes 2 and is
     * returned for the exception message. A stored 1 or 0 becomes 0: the module status is set to
     * locked, committed, and NoMoreLoginAttemptException replaces the invalid-password error.
     */
    private int handleMaxRetryCount(ManagedObject userModuleMo) throws NoMoreLoginAttemptException {
        int retryCount = IntegerUtils.getInt(userModuleMo.<Integer>get(TechUserModuleType.TECH_RETRY_COUNT));
        // Decrement
        if (--retryCount < 0) {
            retryCount = 0;
        }
        // Update table TechUserModule
        Constraint constraint = AuthenticateManagerUtils.getUserModuleConstraint(userModuleMo);
        db.getUpdateBuilder(TechUserModuleType.INSTANCE, constraint)
                .update(TechUserModuleType.TECH_RETRY_COUNT, retryCount)
                .getUpdater().update();
        db.commit();
        // Lock the module once no attempts remain
        if (retryCount == 0) {
            db.getUpdateBuilder(TechUserModuleType.INSTANCE, constraint)
                    .update(TechUserModuleType.TECH_USER_MODULE_STATUS, TechUserModuleType.LOCK_STATUS)
                    .getUpdater().update();
            db.commit();
            throw new NoMoreLoginAttemptException();
        }
        return retryCount;
    }

    /**
     * The admin user is exempt. A missing modification date forces a first password change even
     * when expiry is disabled; an expiration setting of 0 disables the date check.
     */
    private void checkExpiration(ManagedObject userModuleMo) throws AuthenticationException {
        if (TechUserType.ADMIN_ID.equals(userModuleMo.get(TechUserModuleType.TECH_USER_ID))) {
            return;
        }
        int days = BOneProperties.init().getPasswordConfig().getExpiration();
        Date lastPasswdModificationDate = userModuleMo.<Date>get(TechUserModuleType.TECH_USER_PASSWD_MODIF_DATE);
        if (lastPasswdModificationDate == null) {
            throw new InitialPasswordMustBeChangedException("Initial Password must be changed");
        }
        if (days == 0) {
            return;
        }

        // The expiry date is the last change date plus the configured number of days, e.g. 90 days
        // after the last change.
        Date expirationDate = DateUtils.addDays(lastPasswdModificationDate, days);
        Date today = DateUtils.removeTimeFromDate(new Date());
        if (DateUtils.compare(expirationDate, today) > 0) {
            throw new PasswordExpiredException("Password is expired");
        }
    }

    /**
     * Does nothing when newPassword is null. Otherwise it rejects the change when a previous
     * change is fewer than changesDelay days before today (with a delay of 1, a second change on
     * the same day gives 0 < 1 and throws). A never-changed password is always accepted. The new
     * password and the current date are written and committed.
     */
    private void changePasswordIfNeeded(ManagedObject userModuleMo, String newPassword, int changesDelay)
            throws PasswordModificationDelayException {

        Date lastPasswdModificationDate = userModuleMo.<Date>get(TechUserModuleType.TECH_USER_PASSWD_MODIF_DATE);
        Date today = DateUtils.removeTimeFromDate(new Date());

        if (newPassword != null) {
            if (lastPasswdModificationDate != null && DateUtils.daysBetween(lastPasswdModificationDate, today) < changesDelay) {
                throw new PasswordModificationDelayException(changesDelay);
            }

            db.getUpdateBuilder(TechUserModuleType.INSTANCE, AuthenticateManagerUtils.getUserModuleConstraint(userModuleMo))
                    .update(TechUserModuleType.TECH_USER_PASSWD, newPassword)
                    .update(TechUserModuleType.TECH_USER_PASSWD_MODIF_DATE, new Date())
                    .getUpdater().update();
            db.commit();
        }
    }


}
