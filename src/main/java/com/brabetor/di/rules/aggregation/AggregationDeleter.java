package com.brabetor.di.rules.aggregation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.metamodel.di.audit.DIAuditLogType;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;
import static com.brabetor.core.sql.constraints.Constraints.isNotNull;
import static com.brabetor.core.sql.constraints.Constraints.or;

/**
 * Deleter for the aggregation rule.
 * It first identifies the audit ids of the aggregated lines, then:
 * <ul>
 *     <li>Deletes all the lines of the host table (it is always FORMATED_DATA_* type of table) corresponding to current session and with an audit line referencing a previously aggregated line.</li>
 *     <li>Deletes all the audit logs of the current session referencing a previously aggregated line.</li>
 *     <li>Deletes all the audit lines for the current session with lineNumber being equal to {@link DIAuditType#AGGREGATED_LINE}</li>
 *     <li>Clears AGGREGATION_LINE_ID for all lines already transcoded and loaded and of current session.</li>
 * </ul>
 * A commit is triggered at the end.
 */
class AggregationDeleter {
    /**
     * Deletes the lines resulting from a previous aggregation of the current session.
     * This will permit to restart aggregations always from scratch.
     * @param db the database abstraction
     * @param sessionId the session identifier
     * @param formatedDataType the concrete type of the host table for this data loading.
     */
    static void clearPreviouslyAggregatedLines(Db db, Integer sessionId, ObjectType formatedDataType) {
        // Shared by the sub-query below and by the final audit delete, so both target exactly the
        // same audit lines of this session with LINE_NUMBER equal to AGGREGATED_LINE.
        Constraint deleteConstraint = and(
                equal(DIAuditType.SESSION_ID, sessionId),
                equal(DIAuditType.LINE_NUMBER, DIAuditType.AGGREGATED_LINE));

        //The constraint that allows to find the aggregated lines.
        SubQuery queryOfAuditIdAggregated = db.getQueryBuilder(DIAuditType.INSTANCE,
                deleteConstraint)
                .select(DIAuditType.ID)
                .getSubQuery(true);

        //Deletes all the lines of the host table (this table is formatedDataType) corresponding to a currently running session and with an audit line referencing a previously aggregated line.
        db.getDeleteBuilder(
                formatedDataType,
                and(
                        equal(formatedDataType.getFieldForColumn("SESSION_ID"), sessionId),
                        in(formatedDataType.getFieldForColumn("FORMATED_DATA_ID"), queryOfAuditIdAggregated)
                ))
                .getDeleter().delete();

        //Deletes all the audit logs of the current session referencing a previously aggregated line
        db.getDeleteBuilder(
                DIAuditLogType.INSTANCE,
                and(
                        equal(DIAuditLogType.SESSION_ID, sessionId),
                        in(DIAuditLogType.AUDIT_ID, queryOfAuditIdAggregated)
                ))
                .getDeleter().delete();

        //Deletes all the audit lines of the current session with lineNumber being equal to {@link DIAuditType#AGGREGATED_LINE}
        db.getDeleteBuilder(
                DIAuditType.INSTANCE,
                deleteConstraint)
                .getDeleter().delete();

        //Clears AGGREGATION_LINE_ID for all lines already transcoded and loaded and of current session.
        db.getUpdateBuilder(
                DIAuditType.INSTANCE,
                and(
                        isNotNull(DIAuditType.AGGREGATION_LINE_ID),
                        equal(DIAuditType.SESSION_ID, sessionId),
                        or(
                                equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_TRANSCOS_OK),
                                equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_LOAD_OK),
                                equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_LOAD_FAILED)
                        )))
                .update(DIAuditType.AGGREGATION_LINE_ID, null)
                .update(DIAuditType.STATUS, TIntegrationStatusType.STATUS_TRANSCOS_OK)
                .getUpdater().update();

        // Makes the clean-up durable before aggregation starts; a later rollback in the aggregate
        // method cannot restore the deleted lines.
        db.commit();
    }
}
