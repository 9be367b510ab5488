package com.brabetor.framework.baas.authentication.sso;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.tech.TechSsoLoginPhaseType;

import java.util.Calendar;
import java.util.Date;

/**
 * Repository operations for BoneSSOSession object
 */
public class BoneSSOSessionRepository {

    /**
     * Delay after which a session Id must be deleted from DB
     */
    private static final int TWO_HOURS_IN_SECONDS = 2 * 60 * 60;

    /**
     * Create a session
     *
     * @param initiatorId Initiator uuid
     * @param db          Db
     */
    public static void create(final String initiatorId, final Db db) {
        final Calendar now = Calendar.getInstance();
        create(initiatorId, now.getTime(), db);
    }

    /**
     * Create a session
     *
     * @param initiatorId Initiator uuid
     * @param db          Db
     */
    static void create(final String initiatorId, final Date now, final Db db) {
        // create entry
        db.getCreateBuilder(TechSsoLoginPhaseType.INSTANCE).insert(TechSsoLoginPhaseType.INITIATOR_ID, initiatorId)
                .insert(TechSsoLoginPhaseType.ISSUE_DATE, now).getCreator().create();

        // persist
        db.commit();
    }

    /**
     * Update a session
     *
     * @param initiatorId        Initiator uuid
     * @param encodedBoneSSOToken Encoded BoneSSOToken
     * @param db                 Db
     */
    public static void update(final String initiatorId, final String encodedBoneSSOToken, final Db db) {
        // update entry
        db.getUpdateBuilder(TechSsoLoginPhaseType.INSTANCE, Constraints.equal(TechSsoLoginPhaseType.INITIATOR_ID, initiatorId))
                .update(TechSsoLoginPhaseType.BONE_SSO_TOKEN, encodedBoneSSOToken).getUpdater().update();

        // persist
        db.commit();
    }

    /**
     * Delete the session of the initiator and all expired sessions
     *
     * @param initiatorId Initiator uuid
     * @param db          Db
     */
    public static void deleteExpiredSession(final String initiatorId, final Db db) {
        final Calendar now = Calendar.getInstance();
        deleteExpiredSession(initiatorId, now.getTime(), db);
    }

    /**
     * Delete the session of the initiator and all expired sessions
     *
     * @param initiatorId Initiator uuid
     * @param db          Db
     */
    static void deleteExpiredSession(final String initiatorId, final Date now, final Db db) {
        final Date limitDate = DateUtils.addSeconds(now, -TWO_HOURS_IN_SECONDS);
        // delete entries
        db.getDeleteBuilder(TechSsoLoginPhaseType.INSTANCE,
                Constraints.or(Constraints.equal(TechSsoLoginPhaseType.INITIATOR_ID, initiatorId),
                        Constraints.lesserThan(TechSsoLoginPhaseType.ISSUE_DATE, limitDate))).getDeleter().delete();

        // persist
        db.commit();
    }

    public static String getSession(final String initiatorId, final Db db) {
        final ManagedObject mo = db.getQueryBuilder(TechSsoLoginPhaseType.INSTANCE, Constraints.equal(TechSsoLoginPhaseType.INITIATOR_ID, initiatorId))
                .select(TechSsoLoginPhaseType.BONE_SSO_TOKEN).getQuery().executeAsMoList().getFirstOrNull();
        if (mo != null) {
            return mo.get(TechSsoLoginPhaseType.BONE_SSO_TOKEN);
        }
        return null;
    }
}
