/*
 * Builds constraints that join formatted-data rows of a session to their audit rows by id and
 * filter on audit status. The all-status variant covers transcoding OK, load OK and load failed,
 * so it also reaches rows already loaded in the session. The pending variant covers only
 * transcoding OK and load failed, and adds a session filter on the audit side. getAuditConstraint
 * holds only the audit-side part, so it can also filter audit rows alone.
 */
package com.brabetor.di.engine.load.duplicates;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.di.audit.DIAuditType;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.or;
import static com.brabetor.metamodel.di.audit.TIntegrationStatusType.STATUS_LOAD_FAILED;
import static com.brabetor.metamodel.di.audit.TIntegrationStatusType.STATUS_LOAD_OK;
import static com.brabetor.metamodel.di.audit.TIntegrationStatusType.STATUS_TRANSCOS_OK;

class DuplicatedConstraints {
    /**
     * The casts require SESSION_ID to be an integer field and FORMATED_DATA_ID a long field of the
     * type.
     */
    static Constraint getDuplicatedConstraintAllStatus(ObjectType formatedDataType, Integer sessionId) {
        IntegerField sessionIdField = (IntegerField) formatedDataType.getField("SESSION_ID");
        LongField keyField = (LongField) formatedDataType.getField("FORMATED_DATA_ID");

        return and(
                equal((Field)sessionIdField, sessionId),
                equal((Field)keyField, (Field)DIAuditType.ID),
                or(
                        equal((Field)DIAuditType.STATUS, STATUS_TRANSCOS_OK),
                        equal((Field)DIAuditType.STATUS, STATUS_LOAD_OK),
                        equal((Field)DIAuditType.STATUS, STATUS_LOAD_FAILED)
                )
        );
    }

    /**
     * Unlike the all-status variant, this excludes STATUS_LOAD_OK and also requires the audit
     * SESSION_ID to match.
     */
    static Constraint getDuplicatedConstraint(ObjectType formatedDataType, Integer sessionId) {
        IntegerField sessionIdField = (IntegerField) formatedDataType.getField("SESSION_ID");
        LongField keyField = (LongField) formatedDataType.getField("FORMATED_DATA_ID");

        return and(
                equal((Field)keyField, (Field)DIAuditType.ID),
                equal((Field)sessionIdField, sessionId),
                getAuditConstraint(sessionId));
    }

    /**
     * Pending audit rows of the session, with no reference to formatted data.
     */
    static Constraint getAuditConstraint(Integer sessionId) {
        return and(
                equal((Field)DIAuditType.SESSION_ID, sessionId),
                or(
                        equal((Field)DIAuditType.STATUS, STATUS_TRANSCOS_OK),
                        equal((Field)DIAuditType.STATUS, STATUS_LOAD_FAILED)
                )
        );
    }
}
