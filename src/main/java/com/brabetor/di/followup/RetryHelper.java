/*
 * Prepares a live session to be run again from a given step. It loads the session, deletes the
 * audit logs that the retry will produce again, raises the retry count, records the retrying user
 * and commits. All three writes share the single commit at the end.
 */
package com.brabetor.di.followup;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.di.audit.DIAuditLogType;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;

class RetryHelper {

    /**
     * The session is looked up by ID and must also have IS_ALIVE set to true.
     */
    public static void startRetry(Integer sessionId, Integer stepId, int userId, Db db) {
        ManagedObject sessionMo = db.getQueryBuilder(DISessionType.INSTANCE, Constraints.and(
                Constraints.equal(DISessionType.ID,sessionId),
                Constraints.equal(DISessionType.IS_ALIVE,Boolean.TRUE))
            ).selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
        
        Integer retry = sessionMo.get(DISessionType.RETRY_COUNT);
        // IntegerUtils.getInt normalises the stored, possibly null count before the increment; a
        // stored count of 2 becomes 3.
        retry = IntegerUtils.getInt(retry) + 1;
        
        // First delete: every log line of the session that belongs to the retried step or has no
        // step.
        db.getDeleteBuilder(DIAuditLogType.INSTANCE, Constraints.and(
            Constraints.equal(DIAuditLogType.SESSION_ID, sessionId),
                Constraints.or(
                    Constraints.equal(DIAuditLogType.STEP_ID, stepId),
                    Constraints.isNull(DIAuditLogType.STEP_ID))))
        .getDeleter().delete();

        // Second delete: log lines attached to this session's audit rows in an erroneous status,
        // whose step compares strictly greater against stepId or is null.
        db.getDeleteBuilder(DIAuditLogType.INSTANCE, Constraints.and(
                Constraints.equal(DIAuditLogType.SESSION_ID, sessionId),
                Constraints.in(
                        DIAuditLogType.AUDIT_ID, 
                        getAuditErrorSubQuery(sessionId, db)),
                Constraints.or(
                        Constraints.strictlyGreaterThan(new ValueOperand<>(stepId, DIAuditLogType.STEP_ID)),
                        Constraints.isNull(DIAuditLogType.STEP_ID))))
            .getDeleter().delete();

        db.getUpdateBuilder(DISessionType.INSTANCE,Constraints.equal(DISessionType.ID,sessionId))
            .update(DISessionType.RETRY_COUNT, retry)
            .update(DISessionType.USER_ID, userId)
            .getUpdater().update();

        // One commit covers both deletes and the session update.
        db.commit();
    }

    /**
     * Builds the OR of STATUS equalities over the erroneous statuses, starting from
     * NULL_CONSTRAINT. It returns a subquery selecting the IDs of this session's audit rows in any
     * of those statuses.
     */
    private static SubQuery getAuditErrorSubQuery(Integer sessionId, Db db) {
        Constraint errorConstraints = Constraint.NULL_CONSTRAINT;
        for(Integer status : TIntegrationStatusType.getErroneousStatuses()) {
            errorConstraints = Constraints.or(
                    errorConstraints, 
                    Constraints.equal(DIAuditType.STATUS, status));
        }
        return db.getQueryBuilder(DIAuditType.INSTANCE,
                Constraints.and(
                        Constraints.equal(DIAuditType.SESSION_ID, sessionId),
                        errorConstraints))
            .select(DIAuditType.ID)
            .getSubQuery(false);
    }

}
