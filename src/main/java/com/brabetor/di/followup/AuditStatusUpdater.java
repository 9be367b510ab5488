/*
 * Prepares two updates of audit rows that share one WHERE operand on the audit id, so a single
 * setAuditId call points both at the same row. The status update is a batch whose value comes from
 * statusAccessor, while the duplicate update writes the duplicated line id from its own accessor
 * and always sets the status to load failed. Callers set the audit id and values through the
 * setters, then call updateStatus or updateDuplicatedLine, then applyAll, and finally close.
 */
package com.brabetor.di.followup;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.Updater;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;

/**
 * Updator of audit statement
 *
 */
class AuditStatusUpdater {

    private final Updater duplicateLineUpdater;
    private final BatchUpdater auditUpdator;

    private final UpdatableGenericAccessor<Integer> statusAccessor;
    private final UpdatableGenericAccessor<Long> duplicateLineAccessor = new UpdatableGenericAccessor<Long>();
    /**
     * Bound into the constraint of both updaters, so its value decides which audit row each of
     * them changes.
     */
    private final ValueOperand<Long> auditIdOperand;

    AuditStatusUpdater(Db db) {
        statusAccessor = new UpdatableGenericAccessor<Integer>();
        auditIdOperand = new ValueOperand<Long>(DIAuditType.ID);

        auditUpdator = db.getUpdateBuilder(DIAuditType.INSTANCE, Constraints.equal(DIAuditType.ID, auditIdOperand))
                         .updateWithAccessor(DIAuditType.STATUS, statusAccessor)
                         .getBatchUpdater();
        // Uses the same auditIdOperand as auditUpdator. applyAll does not flush it, because
        // applyAll touches only the status batch.
        duplicateLineUpdater = db.getUpdateBuilder(DIAuditType.INSTANCE, Constraints.equal(DIAuditType.ID, auditIdOperand))
                                 .updateWithAccessor(DIAuditType.DUPLICATED_LINE_ID, duplicateLineAccessor)
                                 .update(DIAuditType.STATUS, TIntegrationStatusType.STATUS_LOAD_FAILED)
                                 .getNotAutoCloseUpdater();

    }

    /**
     * Enable subsequent updates' current status
     *
     * @param status
     */
    public void setCurrentStatus(Integer status) {
        // The status batch uses this value on the next updateStatus. Duplicate updates ignore it
        // because their status is fixed to load failed.
        statusAccessor.setValue(status);
    }

    /**
     * Enable subsequent updates of given audit row
     *
     * @param auditId
     */
    public void setAuditId(Long auditId) {
        auditIdOperand.setValue(auditId);
    }

    /**
     * Apply pending status updates
     */
    public void updateStatus() {
        auditUpdator.update();
    }

    /**
     * Apply pending duplicated, with message in database, line updates
     */
    public void updateDuplicatedLine() {
        duplicateLineUpdater.update();
    }

    /**
     * Apply pending audit updates
     */
    public void applyAll() {
        auditUpdator.applyAll();
    }

    /**
     * Close statement
     */
    public void close() {
        // Closes both updaters. They are final fields built only in the constructor.
        auditUpdator.close();
        duplicateLineUpdater.close();
    }

    /**
     * Enable subsequent updates' duplicated line
     *
     * @param duplicatedId
     */
    public void setDuplicatedLine(Long duplicatedId) {
        duplicateLineAccessor.setValue(duplicatedId);
    }

}
