/*
 * Records the progress of an import in the database: a session, its sources, one audit row per
 * input line, per-line statuses, log messages and load statistics. Calls follow the import phases:
 * createNewSession or retrySession, then enterSource, initFormatedDataCreation and
 * completeFormatedDataCreation per line, and leaveSource; then the transcodification and load
 * phases; finally leaveLoads and close. Per-line state lives in accessors shared with the batch
 * audit creator, AuditStatusUpdater and LogsCreator, so setting an accessor retargets each of
 * them. Batched rows are flushed when a caller passes commitPlanned, and they are committed at the
 * end of each phase.
 */
package com.brabetor.di.followup;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.di.audit.DISourceType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;
import com.brabetor.metamodel.di.audit.TIntegrationStepType;

import java.util.Date;

/**
 * This implementation of the followup persists the data that transit between layers in database.
 * For this purpose, batch creators and updaters are used.
 *
 */
public class DbFollowupHandler implements FollowupHandler, AutoCloseable {

    private final Db db;
    private final DefaultValueHandler defaultValueHandler;

    /**
     * Separate connection for logs, opened only by enterLoads(false) and committed and closed in
     * leaveLoads or close.
     */
    private Db dbForLogs;
    private final int userId;
    private final UpdatableGenericAccessor<Integer> lineAccessor;
    private final UpdatableGenericAccessor<Long> auditIdAccessor;
    private final UpdatableGenericAccessor<String> sourceLineAccessor;
    private final UpdatableGenericAccessor<Integer> sessionIdAccessor;
    private final AuditStatusUpdater auditStatusUpdater;
    private final UpdatableGenericAccessor<Integer> statusAccessor;
    private final LoadStats loadStats;
    private Long maxAuditId; //record the nextId expected for audit and not to be surpassed for next initFormatedDataCreation
    private String formatedLine; // the line from the input file
    private BatchCreator auditCreator;
    private LogsCreator logsCreator;
    /**
     * Each LogsCreator gets this mode only when it is created, so setLoggingMode must run before
     * createNewSession, retrySession or enterLoads for the mode to take effect.
     */
    private boolean debugMode;

    public DbFollowupHandler(Db db, int userId) {
        this.db = db;
        this.userId = userId;
        this.lineAccessor = new UpdatableGenericAccessor<Integer>();
        // Holds -1 until initFormatedDataCreation assigns a reserved id.
        this.auditIdAccessor = new UpdatableGenericAccessor<Long>(-1l);
        this.sessionIdAccessor = new UpdatableGenericAccessor<Integer>();
        this.sourceLineAccessor = new UpdatableGenericAccessor<String>();
        this.statusAccessor = new UpdatableGenericAccessor<Integer>();
        this.auditStatusUpdater = new AuditStatusUpdater(db);
        this.loadStats = new LoadStats(db);
        this.defaultValueHandler = new DefaultValueHandlerImpl();
    }

    @Override
    public Integer createNewSession(String stream, Integer formatId) {
        Integer sessionId = db.getNextId(DISessionType.INSTANCE, 1);
        db.getCreateBuilder(DISessionType.INSTANCE)
          .insert(DISessionType.ID, sessionId)
          .insert(DISessionType.START_DATE, new Date())
          .insert(DISessionType.FORMAT_ID, formatId)
          .insert(DISessionType.USER_ID, userId)
          .insert(DISessionType.RETRY_COUNT, 0)
          .insert(DISessionType.STREAM, stream)
          .getCreator()
          .create();
        // Commits the session row right away, before any source or log work that references its
        // id.
        db.commit();
        sessionIdAccessor.setValue(sessionId);
        // Every later method that uses logsCreator relies on createNewSession or retrySession
        // having run first.
        logsCreator = new LogsCreator(sessionId, db);
        logsCreator.setLoggingMode(debugMode);
        return sessionId;
    }

    @Override
    public void retrySession(Integer sessionId, Integer stepId) {
        sessionIdAccessor.setValue(sessionId);
        logsCreator = new LogsCreator(sessionId, db);
        logsCreator.setLoggingMode(debugMode);
        RetryHelper.startRetry(sessionId, stepId, userId, db);
    }

    @Override
    public Integer getCurrentSessionId() {
        return sessionIdAccessor.get();
    }

    @Override
    public void enterSource(String sourceName) {
        // The source row is not committed here. The commit at the end of leaveSource covers it.
        Integer sourceId = db.getNextId(DISourceType.INSTANCE, 1);
        db.getCreateBuilder(DISourceType.INSTANCE)
          .insert(DISourceType.ID, sourceId)
          .insert(DISourceType.NAME, sourceName)
          .getCreator()
          .create();

        logsCreator.setCurrentStep(TIntegrationStepType.EXTRACTION);
        CreateBuilder createBuilder = db.getCreateBuilder(DIAuditType.INSTANCE)
                                        .insertWithAccessor(DIAuditType.ID, auditIdAccessor)
                                        .insert(DIAuditType.SOURCE_ID, sourceId)
                                        .insertWithAccessor(DIAuditType.SESSION_ID, sessionIdAccessor)
                                        .insertWithAccessor(DIAuditType.LINE_NUMBER, lineAccessor)
                                        .insertWithAccessor(DIAuditType.STATUS, statusAccessor)
        ;
        // The log level is read once per source. At ERROR level the SOURCE_LINE column is left out
        // of the insert, so no formatted line is stored for any line of this source.
        if (!Message.ERROR.equals(logsCreator.getLogLevel())) {
            createBuilder.insertWithAccessor(DIAuditType.SOURCE_LINE, sourceLineAccessor);
        }
        auditCreator = createBuilder.getBatchCreator();
    }

    @Override
    public Long initFormatedDataCreation(int currentLineNumber, String formatedLine) {
        // Truncated to the size of the SOURCE_LINE column so the audit insert can store it.
        this.formatedLine = StringUtils.truncate(formatedLine, DIAuditType.SOURCE_LINE);
        Long currentAuditId = getAuditId();

        setCurrentAuditId(currentAuditId);

        lineAccessor.setValue(currentLineNumber);
        // Cleared for each line, so the line text is stored only when addMessage runs for this
        // line before completeFormatedDataCreation.
        sourceLineAccessor.setValue(null);

        auditStatusUpdater.setCurrentStatus(TIntegrationStatusType.STATUS_NOT_STARTED);
        return currentAuditId;
    }

    /**
     * Keeps the audit creator, the log writer and the status updater pointed at the same audit
     * row.
     */
    private void setCurrentAuditId(Long currentAuditId) {
        auditIdAccessor.setValue(currentAuditId);
        logsCreator.setAuditId(currentAuditId);
        auditStatusUpdater.setAuditId(currentAuditId);
    }

    @Override
    public void completeFormatedDataCreation(Integer statusId, boolean commitPlanned) {
        auditStatusUpdater.setCurrentStatus(statusId);
        statusAccessor.setValue(statusId);
        // Queues the audit row built from the current accessors: id, line number, status, and the
        // source line when a message set it.
        auditCreator.create();

        if (commitPlanned) {
            // Pushes the pending audit and log rows early. The transaction itself is committed
            // only in leaveSource.
            auditCreator.applyAll();
            logsCreator.applyAll();
        }

        lineAccessor.setValue(null);
    }

    @Override
    public void leaveSource() {
        auditCreator.applyAll();
        logsCreator.applyAll();
        // Flushes both batches first so they go into the same commit. The audit creator is then
        // closed, so the next source needs a new enterSource.
        db.commit();
        auditCreator.close();
        logsCreator.setCurrentStep(null);
    }

    @Override
    public void updateSessionRowCount(int rowCount) {
        db.getUpdateBuilder(DISessionType.INSTANCE,
                            Constraints.equal(DISessionType.ID, sessionIdAccessor.get()))
          .update(DISessionType.TOTAL_ROWS, rowCount)
          .getUpdater()
          .update();
        // The row count is written and committed right away, separately from the phase batches.
        db.commit();
    }

    @Override
    public void enterTranscos() {
        logsCreator.setCurrentStep(TIntegrationStepType.TRANSCODIFICATION);
    }

    @Override
    public void enterLineTranscodifications(Long auditId) {
        setCurrentAuditId(auditId);
        auditStatusUpdater.setAuditId(auditId);
    }

    @Override
    public void leaveLineTranscodifications(Integer statusId, boolean commitPlanned) {
        auditStatusUpdater.setCurrentStatus(statusId);
        // Queues a status change for the audit row chosen by enterLineTranscodifications.
        auditStatusUpdater.updateStatus();
        if (commitPlanned) {
            auditStatusUpdater.applyAll();
            logsCreator.applyAll();
        }
    }

    @Override
    public void leaveTranscos() {
        auditStatusUpdater.applyAll();
        logsCreator.applyAll();
        db.commit();
        logsCreator.setCurrentStep(null);
    }

    @Override
    public void foundDuplicateLine(Long auditId, Long duplicatedId, Message message, boolean onError) {
        logsCreator.setCurrentStep(TIntegrationStepType.LOAD);
        setCurrentAuditId(auditId);
        auditStatusUpdater.setAuditId(auditId);
        auditStatusUpdater.setDuplicatedLine(duplicatedId);
        // When onError is false, the duplicated id is recorded but no update is issued. Either way
        // the message is logged against the current audit row.
        if (onError) {
            auditStatusUpdater.updateDuplicatedLine();
        }
        addMessage("", message, null);
    }

    @Override
    public void enterLoads(boolean bestEffort) {
        // When bestEffort is false, the pending logs are first flushed through the main
        // connection. Logging then moves to a separate connection from DbFactory, which is
        // committed on its own in leaveLoads or close.
        if (!bestEffort) {
            if (logsCreator != null) {
                logsCreator.applyAll();
                logsCreator.close();
                logsCreator = null;
            }
            dbForLogs = DbFactory.getDb();
            logsCreator = new LogsCreator(sessionIdAccessor.get(), dbForLogs);
            logsCreator.setLoggingMode(debugMode);
        }
        // When bestEffort is true, the existing logsCreator on the main connection stays in use.
        logsCreator.setCurrentStep(TIntegrationStepType.LOAD);
    }

    @Override
    public void enterLineLoads(Long auditId) {
        setCurrentAuditId(auditId);
        logsCreator.setAuditId(auditId);
    }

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

    @Override
    public void leaveLineLoads(Integer statusId, boolean commitPlanned) {
        auditStatusUpdater.setCurrentStatus(statusId);
        auditStatusUpdater.updateStatus();
        if (commitPlanned) {
            auditStatusUpdater.applyAll();
            logsCreator.applyAll();
        }
    }

    @Override
    public void leaveLoads() {
        // Flushes statuses and logs before closing them. The separate log connection is committed,
        // if one was opened, and then load statistics are written through the main connection.
        auditStatusUpdater.applyAll();
        auditStatusUpdater.close();
        logsCreator.applyAll();
        logsCreator.close();
        if (dbForLogs != null) {
            dbForLogs.commitAndClose();
            dbForLogs = null;
        }
        loadStats.updateStatsInBase(sessionIdAccessor.get(), db);
    }

    @Override
    public void clearStats() {
        loadStats.clearStats();
    }

    @Override
    public void flushAllStates() {
    }

    /**
     * Commits all pending work first, so the line count computed next reads the committed rows.
     */
    public void endSession() {
        db.commit();
        LineCounter lineCounter = LineCounter.init(sessionIdAccessor.get(), db);
        lineCounter.computeLines();
    }

    @Override
    public void addMessage(String streamField, Message message, Exception exceptionDetail) {
        addMessage(null, streamField, message, exceptionDetail);
    }

    @Override
    public void addMessage(Integer column, String streamField, Message message, Exception exceptionDetail) {
        // Marks the current line's text for storage, so the audit row queued by the next
        // completeFormatedDataCreation includes it, unless enterSource left SOURCE_LINE out.
        updateAuditWithLine();
        logsCreator.logMessageInDatabase(column, streamField, message, exceptionDetail);
    }

    @Override
    public DefaultValueHandler getDefaultValueHandler() {
        return defaultValueHandler;
    }

    private void updateAuditWithLine() {
        sourceLineAccessor.setValue(formatedLine);
    }

    /**
     * The last audit id handed out. It is null when no block is reserved.
     */
    private Long auditId = null;

    /**
     * Reserves audit ids in blocks of 100. For example, if the first call gets N, it returns N and
     * sets maxAuditId to N+100. The next 99 calls return N+1 through N+99. The call after that
     * reaches N+100, which is not below the limit, so it resets both fields and fetches a new
     * block through recursion.
     */
    private Long getAuditId() {
        if (auditId == null) {
            // audit ids are reserved by blocks of range ids
            Long range = 100l;
            auditId = db.getNextIdLong(DIAuditType.INSTANCE, range);
            maxAuditId = auditId + range;
            return auditId;
        } else {
            auditId++;
            if (auditId < maxAuditId) {
                return auditId;
            } else {
                auditId = null;
                maxAuditId = null;
                return getAuditId();
            }
        }
    }

    public void setLoggingMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    @Override
    public void close() {
        auditStatusUpdater.close();
        // auditCreator is still null when enterSource never ran.
        if (auditCreator != null) auditCreator.close();
        if (logsCreator != null) {
            // Logs are flushed here only when they use the separate connection, which is then
            // committed and closed.
            if (dbForLogs != null) logsCreator.applyAll();
            logsCreator.close();
        }
        if (dbForLogs != null) {
            dbForLogs.commitAndClose();
            dbForLogs = null;
        }
        loadStats.close();
    }

}
