/*
 * Database and session helpers shared by both authentication managers. They query the
 * TechUserModule row of the B_ONE module, reset the retry counter after a successful check,
 * register sessions and build the final Login from three rows. Each write is committed at once.
 */
package com.brabetor.framework.baas.authentication;

import com.brabetor.bfw.config.BOneProperties;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.framework.baas.AuthenticationTicket;
import com.brabetor.framework.baas.exception.InvalidLoginException;
import com.brabetor.framework.baas.exception.UserDeactivatedException;
import com.brabetor.framework.baas.wservices.impl.SessionRepository;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserModuleType;
import com.brabetor.metamodel.tech.TechUserType;

import java.util.Date;
import java.util.List;

public final class AuthenticateManagerUtils {
    /**
     * Value the retry counter is reset to after a successful password check; the standard manager
     * counts down from it on each wrong password.
     */
    private static final int MAX_ATTEMPTS = 3;

    /**
     * Runs three unique-row queries: the user's B_ONE module row, the user row, and the entity
     * that user row references. Any failure logs the ticket out before wrapping the error in
     * ApplicationException, so a session never outlives a failed Login build.
     */
    static Login getTechUserModule(Integer userId, AuthenticationTicket ticket, Db db) throws ApplicationException {
        try {
            ManagedObject techUserModuleMo = db
                    .getQueryBuilder(TechUserModuleType.INSTANCE,
                            Constraints.and(Constraints.equal(TechUserModuleType.TECH_USER_ID, userId),
                                    Constraints.equal(TechUserModuleType.TECH_BRABETOR_MODULE_ID,
                                            TechBrabetorModuleType.B_ONE))).selectAll()
                    .getQuery()
                    .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

            ManagedObject techUserMo = db.getQueryBuilder(TechUserType.INSTANCE, Constraints.equal(TechUserType.ID, userId))
                    .selectAll().getQuery()
                    .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

            Integer techEntityId = techUserMo.get(TechUserType.TECH_USER_ENTITY_ID);
            ManagedObject techEntityMo = db.getQueryBuilder(TechEntityType.INSTANCE, Constraints.equal(TechEntityType.ID, techEntityId)).selectAll()
                    .getQuery()
                    .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

            return new Login(techUserModuleMo, techUserMo, techEntityMo, ticket);
        } catch (Exception e) {
            SessionRepository.logout(ticket);
            throw new ApplicationException(e);
        }
    }

    /**
     * Returns the first B_ONE module row for the login, or null when there is none; the standard
     * manager turns that null into InvalidLoginException.
     */
    static ManagedObject getUserModuleMo(String login, Db db) {
        List<ManagedObject> userModuleMos = db
                .getQueryBuilder(TechUserModuleType.INSTANCE,
                        Constraints.and(Constraints.equal(TechUserModuleType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE),
                                Constraints.equal(TechUserModuleType.TECH_USER_LOGIN, login)))
                .selectAll()
                .getQuery()
                .executeAsMoList();
        if (userModuleMos.isEmpty()) {
            return null;
        }
        return userModuleMos.get(0);
    }

    /**
     * Restores the full number of attempts and stamps the last-login date on the row matched by
     * module and user id, then commits.
     */
    static void updateLastLoggingInAction(ManagedObject userModuleMo, Db db) {
        db.getUpdateBuilder(TechUserModuleType.INSTANCE, getUserModuleConstraint(userModuleMo))
                .update(TechUserModuleType.TECH_RETRY_COUNT, MAX_ATTEMPTS)
                .update(TechUserModuleType.TECH_USER_LAST_LOGIN_DATE, new Date())
                .getUpdater().update();
        db.commit();
    }

    static AuthenticationTicket registerNewSession(String login, int userId, int connectionType) throws UserDeactivatedException, InvalidLoginException {
        AuthenticationTicket ticket = SessionRepository.registerNewSession(login, userId, connectionType, BOneProperties.init().getNodeName());

        // A null ticket from the session repository is reported as a deactivation for this module.
        if (ticket == null) {
            throw new UserDeactivatedException("User deactivated for this module");
        }
        return ticket;
    }

    /**
     * Matches a module row by its module id and user id, both read from the given row.
     */
    static Constraint getUserModuleConstraint(ManagedObject userModuleMo) {
        return Constraints.and(
                Constraints.equal(TechUserModuleType.TECH_BRABETOR_MODULE_ID, userModuleMo.get(TechUserModuleType.TECH_BRABETOR_MODULE_ID)),
                Constraints.equal(TechUserModuleType.TECH_USER_ID, userModuleMo.get(TechUserModuleType.TECH_USER_ID)));
    }
}
