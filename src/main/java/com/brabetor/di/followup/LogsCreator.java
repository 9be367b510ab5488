/*
 * Writes log messages for a session into the audit log table through a batched creator whose
 * columns read from accessors. The constructor continues log ids after the session's highest one
 * and reads the log level from a parameter. logMessageInDatabase drops messages by level and by
 * filter, fills the accessors, queues a row and flushes every 50 rows. applyAll flushes what is
 * left and close closes the creator. The audit id and step set through the setters go into every
 * later row.
 */
package com.brabetor.di.followup;

import com.brabetor.core.exception.ExceptionUtils;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.di.audit.DIAuditLogType;
import com.brabetor.metamodel.misc.ATTRParamType;

import java.util.List;

import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.di.followup.MessageFilter.NO_FILTER;
import static com.brabetor.metamodel.di.audit.DIAuditLogType.AUDIT_ID;
import static com.brabetor.metamodel.di.audit.DIAuditLogType.COLUMN_NUMBER;
import static com.brabetor.metamodel.di.audit.DIAuditLogType.EXCEPTION;
import static com.brabetor.metamodel.di.audit.DIAuditLogType.FIELD;
import static com.brabetor.metamodel.di.audit.DIAuditLogType.LEVEL_ID;
import static com.brabetor.metamodel.di.audit.DIAuditLogType.LOG_ID;
import static com.brabetor.metamodel.di.audit.DIAuditLogType.MESSAGE;
import static com.brabetor.metamodel.di.audit.DIAuditLogType.SESSION_ID;
import static com.brabetor.metamodel.di.audit.DIAuditLogType.STEP_ID;

public class LogsCreator implements AutoCloseable {
	private static final String DI_LOG_LEVEL = "DI_LOG_LEVEL";
	private final UpdatableGenericAccessor<Long> auditIdAccessor;
	private final UpdatableGenericAccessor<String> messageAccessor;
	private final UpdatableGenericAccessor<Integer> levelIdAccessor;
	private final UpdatableGenericAccessor<Integer> logIdAccessor;
	private final UpdatableGenericAccessor<Integer> stepIdAccessor;
	private final UpdatableGenericAccessor<String> exceptionAccessor;
	private final UpdatableGenericAccessor<Integer> columnAccessor;
	private final UpdatableGenericAccessor<String> erroneousFieldAccessor;
	private final BatchCreator logCreator;
	private final Integer logLevel;
	private final Integer sessionId;
	private int logId;
	private int messageCount = 0;
	private MessageFilter messageFilter = NO_FILTER;

	public LogsCreator(Integer sessionId, Db db) {
		// Must be assigned before createLogCreator, which puts this value into every row.
		this.sessionId = sessionId;
		// Audit id and level hold -1 until setAuditId and a logged message set them.
		this.auditIdAccessor = new UpdatableGenericAccessor<Long>(Long.valueOf(-1));
		this.messageAccessor = new UpdatableGenericAccessor<String>();
		this.levelIdAccessor = new UpdatableGenericAccessor<Integer>(-1);
		this.logIdAccessor = new UpdatableGenericAccessor<Integer>();
		this.stepIdAccessor = new UpdatableGenericAccessor<Integer>();
		this.exceptionAccessor = new UpdatableGenericAccessor<String>();
		this.columnAccessor = new UpdatableGenericAccessor<Integer>();
		this.erroneousFieldAccessor = new UpdatableGenericAccessor<String>();
		this.logCreator = createLogCreator(db);
		Integer maxLogId = db.getAggregateBuilder(DIAuditLogType.INSTANCE, equal(SESSION_ID, sessionId))//
				.getMaxQuery(LOG_ID).getUniqueValue();
		// With no log rows for the session, logId stays 0, and the accessor is first set when a
		// message is logged.
		if (maxLogId != null) {
			this.logId = maxLogId + 1;
			this.logIdAccessor.setValue(logId);
		}
		this.logLevel = getLogLevel(db);
	}

	public void setLoggingMode(boolean debugMode) {
		if (debugMode) {
			this.messageFilter = NO_FILTER;
		} else {
			// A new filter starts its per-key counts from zero on each call.
			this.messageFilter = new MessageFilterImpl();
		}
	}

	public void applyAll() {
		this.logCreator.applyAll();
	}

	@Override
	public void close() {
		this.logCreator.close();
	}

	public Integer getLogLevel() {
		return this.logLevel;
	}

	private BatchCreator createLogCreator(Db db) {
		return db.getCreateBuilder(DIAuditLogType.INSTANCE).//
				insertWithAccessor(AUDIT_ID, this.auditIdAccessor).//
				insertWithAccessor(MESSAGE, this.messageAccessor).//
				insertWithAccessor(LEVEL_ID, this.levelIdAccessor).//
				insertWithAccessor(LOG_ID, this.logIdAccessor).//
				insertWithAccessor(COLUMN_NUMBER, this.columnAccessor).//
				insertWithAccessor(FIELD, this.erroneousFieldAccessor).//
				insert(SESSION_ID, this.sessionId).//
				insertWithAccessor(STEP_ID, this.stepIdAccessor).//
				insertWithAccessor(EXCEPTION, this.exceptionAccessor).getBatchCreator();
	}

	private Integer getLogLevel(Db db) {
		// A missing parameter gives Message.INFO, and so does any failure, such as a value that is
		// not a number.
		try {
			List<ManagedObject> paramMos = db.getQueryBuilder(ATTRParamType.INSTANCE, equal(ATTRParamType.ATTR_NAME, DI_LOG_LEVEL))//
					.selectAll().getQuery()//
					.executeAsMoList();
			if (paramMos.isEmpty()) {
				return Message.INFO;
			} else {
				ManagedObject paramMo = paramMos.get(0);
				String value = paramMo.get(ATTRParamType.ATTR_VALUE);
				return Integer.valueOf(value);
			}
		} catch (Exception e) {
			return Message.INFO;
		}
	}

	public void logMessageInDatabase(Integer column, String streamField, Message message, Exception exception) {
		Integer level = message.getLevel();
		// skip messages whose level is above the configured log level
		if (this.logLevel < level) {
			return;
		}
		// May set the value to null and therefore return without fulfilling
		// the accessor
		message = this.messageFilter.filter(message);
		if (message == null) {
			return;
		}
		// Post-increment: this row takes the current id and the next one gets id + 1, so ids run
		// on consecutively.
		this.logIdAccessor.setValue(logId++);
		String msg = message.toString();
		this.messageAccessor.setValue(StringUtils.truncate(msg, DIAuditLogType.MESSAGE));
		// Stores the level read before filtering, not the level of any summary message the filter
		// put in its place.
		this.levelIdAccessor.setValue(level);
		this.columnAccessor.setValue(column);
		this.erroneousFieldAccessor.setValue(StringUtils.truncate(streamField, DIAuditLogType.FIELD));
		// Cleared for every row, because logException only sets a value when there is an
		// exception; otherwise the previous stack would repeat.
		this.exceptionAccessor.setValue(null);
		logException(exception);
		this.logCreator.create();
		messageCount++;
		// Every 50th queued row flushes the batch; rows after the last flush wait for applyAll.
		if (messageCount % 50 == 0) {
			this.logCreator.applyAll();
		}
	}

	private void logException(Exception exception) {
		if (exception != null) {
			// The stack text is cut to the EXCEPTION column's maximum length.
			String exceptionStack = ExceptionUtils.getFilteredExceptionStack(exception, DIAuditLogType.EXCEPTION.getMaxLength());
			this.exceptionAccessor.setValue(exceptionStack);
		}// If no exception, exceptionAccessor is not set
	}

	public void setAuditId(Long auditId) {
		this.auditIdAccessor.setValue(auditId);
	}

	public void setCurrentStep(Integer currentStep) {
		this.stepIdAccessor.setValue(currentStep);
	}
}
