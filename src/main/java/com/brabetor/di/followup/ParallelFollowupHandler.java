/*
 * Records per-line audit status and log messages for the transcodification and load phases, and
 * passes entry counts on to a shared LoadStats. The constructor builds one batch updater that sets
 * STATUS on the audit row whose ID equals auditIdOperand. Each enter*Line callback points that
 * operand and the logs creator at the current audit row. The matching leave*Line callback sets the
 * status and queues an update, and flushes queued updates and logs when commitPlanned is true.
 * Session, source, formatted-data, duplicate and load-phase entry callbacks throw
 * InvalidCodeException, so callers may drive this handler only through the transcodification and
 * load line callbacks and the final flushes.
 */
package com.brabetor.di.followup;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.TIntegrationStepType;

public class ParallelFollowupHandler implements FollowupHandler {
    private final BatchUpdater auditUpdator;
    private final UpdatableGenericAccessor<Integer> stepIdAccessor;
    private final UpdatableGenericAccessor<Integer> statusAccessor;  
    private final ValueOperand<Long> auditIdOperand;
    private final LoadStats loadStats;
    private final Db db;
    private final LogsCreator logsCreator;
    
    /**
     * The same operand and accessor objects are handed to the update builder and later changed
     * through setValue, so each update() call writes the status and targets the audit ID that were
     * set last.
     */
    public ParallelFollowupHandler(Integer sessionId, LoadStats loadStats, Db db) {
        this.loadStats = loadStats;
        this.db = db;
        logsCreator = new LogsCreator(sessionId,db);
        stepIdAccessor = new UpdatableGenericAccessor<>();
        statusAccessor = new UpdatableGenericAccessor<>();
        auditIdOperand=new ValueOperand<>(DIAuditType.ID);
        auditUpdator = db.getUpdateBuilder(DIAuditType.INSTANCE, Constraints.equal(DIAuditType.ID, auditIdOperand))
            .updateWithAccessor(DIAuditType.STATUS, statusAccessor)
            .getBatchUpdater();
    }

    /**
     * Throws InvalidCodeException on every call, as do the other callbacks below that carry the
     * same message; callers must not invoke them on this handler.
     */
    @Override
    public Integer createNewSession(String stream, Integer formatId) {
        throw new InvalidCodeException("Should not be there");
    }

    @Override
    public void retrySession(Integer sessionId, Integer stepId) {
        throw new InvalidCodeException("Should not be there");
    }

    @Override
    public Integer getCurrentSessionId() {
        throw new InvalidCodeException("Should not be there");
    }

    @Override
    public void enterSource(String sourceName) {
       throw new InvalidCodeException("Should not be there");
    }

    @Override
    public Long initFormatedDataCreation(int currentLineNumber, String formatedLine) {
        throw new InvalidCodeException("Should not be there");
    }

    @Override
    public void completeFormatedDataCreation(Integer statusId, boolean commitPlanned) {
        throw new InvalidCodeException("Should not be there");
    }

    @Override
    public void leaveSource() {
        throw new InvalidCodeException("Should not be there");
    }

    @Override
    public void updateSessionRowCount(int rowCount) {
        throw new InvalidCodeException("Should not be there");
    }


    /**
     * The step is set once for the whole phase and cleared in leaveTranscos, so messages logged in
     * between are tagged TRANSCODIFICATION.
     */
    @Override
    public void enterTranscos() {
        logsCreator.setCurrentStep(TIntegrationStepType.TRANSCODIFICATION);
    }

    /**
     * Must run before leaveLineTranscodifications for the same line; otherwise the queued status
     * update targets the previous line's audit row.
     */
    @Override
    public void enterLineTranscodifications(Long currentAuditId) {
        logsCreator.setAuditId(currentAuditId);
        auditIdOperand.setValue(currentAuditId);
    }

    /**
     * Without commitPlanned the update only joins the batch and stays unwritten until a later
     * flush, leaveTranscos or flushAllStates; no database commit is issued here.
     */
    @Override
    public void leaveLineTranscodifications(Integer statusId, boolean commitPlanned) {
        statusAccessor.setValue(statusId);
        auditUpdator.update();
        if(commitPlanned) {
            auditUpdator.applyAll();
            logsCreator.applyAll();
        }
    }

    /**
     * Writes whatever the last lines left queued, commits, and only then clears the step, so later
     * messages carry no step.
     */
    @Override
    public void leaveTranscos() {
        auditUpdator.applyAll();
        logsCreator.applyAll();
        db.commit();
        logsCreator.setCurrentStep(null);
    }

    @Override
    public void foundDuplicateLine(Long auditId, Long duplicatedId, Message message, boolean onError) {
        throw new InvalidCodeException("Should not be there");
    }

    @Override
    public void enterLoads(boolean bestEffort) {
        throw new InvalidCodeException("Should not be there");
    }

    /**
     * Unlike the transcodification phase, the LOAD step is set again on every line because there
     * is no phase-level entry callback here (enterLoads throws).
     */
    @Override
    public void enterLineLoads(Long auditId) {
        logsCreator.setCurrentStep( TIntegrationStepType.LOAD);
        logsCreator.setAuditId(auditId);
        auditIdOperand.setValue(auditId);
    }

    /**
     * Entry counters are kept only in the shared loadStats; this handler holds no counts of its
     * own.
     */
    @Override
    public void entryCreated(ObjectType objectType) {
        loadStats.entryCreated(objectType);
    }

    @Override
    public void entryCreationCancelled(ObjectType objectType) {
        loadStats.entryCreationCancelled(objectType);
        
    }

    @Override
    public void entryUpdated(ObjectType objectType) {
        loadStats.entryUpdated(objectType);
    }

    @Override
    public void entryPassed(ObjectType objectType) {
        loadStats.entryPassed(objectType);
    }

    /**
     * Same sequence as leaveLineTranscodifications: the status goes to the row chosen by
     * enterLineLoads, and it is flushed only when commitPlanned is true.
     */
    @Override
    public void leaveLineLoads(Integer statusId, boolean commitPlanned) {
        statusAccessor.setValue(statusId);
        auditUpdator.update();

        if(commitPlanned) {
            auditUpdator.applyAll();
            logsCreator.applyAll();
        }
    }


    /**
     * Intentionally empty, so counts held in loadStats survive this call.
     */
    @Override
    public void clearStats() {
    }
    
    /**
     * Applies before closing so that queued status updates and logs are written first; this method
     * does not call db.commit.
     */
    @Override
    public void flushAllStates() {
        auditUpdator.applyAll();
        auditUpdator.close();
        logsCreator.applyAll();
        logsCreator.close();
        stepIdAccessor.setValue(null);
    }

    @Override
    public void leaveLoads() {
        throw new InvalidCodeException("Should not be there");
    }

    /**
     * Logs with a null column, since column-specific messages go to the overload below, which
     * throws.
     */
    @Override
    public void addMessage(String streamField, Message message, Exception exception) {
        logsCreator.logMessageInDatabase(null, streamField, message, exception);
    }

    @Override
    public void addMessage(Integer column, String streamField, Message message, Exception exception) {
        throw new InvalidCodeException("Should not be there");
    }
    
    public void setLoggingMode(boolean debugMode) {
        logsCreator.setLoggingMode(debugMode);
    }


}
