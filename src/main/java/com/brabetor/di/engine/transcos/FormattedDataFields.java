/*
 * Reads the key, session and parallel-block fields of a formatted-data object type by fixed column
 * names. From them it builds the constraint that selects a session's rows. Rows are joined to the
 * audit table through the key, limited to the session and to the block when one is given, and kept
 * only when the audit status is extraction OK or transcos failed.
 */
package com.brabetor.di.engine.transcos;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.or;

class FormattedDataFields {
    private final LongField keyField;
    private final IntegerField sessionField;
    private final IntegerField blockIdField;

    FormattedDataFields(final ObjectType formatedDataType) {

        // The casts assume those columns are long and integer fields on the given type.
        this.keyField = ((LongField) formatedDataType.getField("FORMATED_DATA_ID"));
        this.sessionField = ((IntegerField) formatedDataType.getField("SESSION_ID"));
        this.blockIdField = ((IntegerField) formatedDataType.getField("PARALLEL_BLOCK_ID"));
    }

    public Constraint getConstraint(final Integer sessionId, final Integer blockId) {
        return and(equal(keyField, DIAuditType.ID)
                , equal(this.sessionField, sessionId)
                , blockId != null ? equal(this.blockIdField, blockId) : Constraint.NULL_CONSTRAINT
                , or(equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_EXTRACTION_OK)
                        , equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_TRANSCOS_FAILED)));

    }

    public LongField getKeyField() {
        return keyField;
    }
}
