/*
 * Computes a session's line counts from its audit rows and writes them, with an end date, to the
 * session row. init builds an update on that row with END_DATE already set, and computeLines adds
 * the counts. Counting runs one grouped count query by status and one count of aggregated lines,
 * then feeds them into StatusCounter. StatusCounter derives how many lines got past each stage.
 * The update and commit run in a finally block, so the end date is written even when counting
 * throws.
 */
package com.brabetor.di.followup;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.select.AggregateQuery.AggregateValue;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.util.IntegerUtils.getInt;
import static com.brabetor.metamodel.di.audit.DIAuditType.AGGREGATED_LINE;
import static com.brabetor.metamodel.di.audit.DIAuditType.LINE_NUMBER;
import static com.brabetor.metamodel.di.audit.DIAuditType.SESSION_ID;
import static com.brabetor.metamodel.di.audit.DIAuditType.STATUS;
import static com.brabetor.metamodel.di.audit.DISessionType.LINES_ACCEPTED;
import static com.brabetor.metamodel.di.audit.DISessionType.LINES_ADDED;
import static com.brabetor.metamodel.di.audit.DISessionType.LINES_EXCLUDED;
import static com.brabetor.metamodel.di.audit.DISessionType.LINES_EXTRACTED;
import static com.brabetor.metamodel.di.audit.DISessionType.LINES_LOADED;
import static com.brabetor.metamodel.di.audit.DISessionType.LINES_TRANSCODED;
import static com.brabetor.metamodel.di.audit.DISessionType.LINES_TRANSFORMED;
import static com.brabetor.metamodel.di.audit.TIntegrationStatusType.STATUS_EXTRACTION_FAILED;
import static com.brabetor.metamodel.di.audit.TIntegrationStatusType.STATUS_LOAD_FAILED;
import static com.brabetor.metamodel.di.audit.TIntegrationStatusType.STATUS_TRANSCOS_FAILED;
import static com.brabetor.metamodel.di.audit.TIntegrationStatusType.STATUS_TRANSFORMATIONS_FAILED;

public class LineCounter {
	private final UpdateBuilder updateBuilder;
	private final Integer sessionId;
	private final Db db;

	private LineCounter(Integer sessionId, Db db) {
		this.sessionId = sessionId;
		this.db = db;
		// The end date is taken when init is called, not when computeLines runs.
		this.updateBuilder = db.getUpdateBuilder(DISessionType.INSTANCE, equal(DISessionType.ID, sessionId)).//
				update(DISessionType.END_DATE, new Date());
	}

	public static LineCounter init(Integer sessionId, Db db) {
		return new LineCounter(sessionId, db);
	}

	public void computeLines() {
		try {
			updateLinesCount(updateBuilder, sessionId);
		} finally {
			// Runs after a failure too, so at least END_DATE is stored and committed; the count
			// columns are only added at the end of updateLinesCount.
			updateBuilder.getUpdater().update();
			db.commit();
		}
	}

	private void updateLinesCount(UpdateBuilder updateBuilder, Integer sessionId) {
		Collection<Integer> statusIds = TIntegrationStatusType.getAllStatus();
		StatusCounter statusCounter = new StatusCounter();
		// A single query returns one count per STATUS value among the session's audit rows;
		// getCount then looks up each status in this array.
		AggregateValue<Integer>[] values = db.getAggregateBuilder(DIAuditType.INSTANCE, equal(SESSION_ID, sessionId))//
				.groupBy(STATUS).getCountQuery().getValues();
		// Counts the session's audit rows whose LINE_NUMBER is AGGREGATED_LINE. The result is
		// taken out of the total and stored on its own as LINES_ADDED.
		Integer aggregationLinesCount = db.getAggregateBuilder(DIAuditType.INSTANCE,
				and(equal(SESSION_ID, sessionId), equal(LINE_NUMBER, AGGREGATED_LINE)))//
				.getCountQuery().getUniqueValue();
		// Each status from getAllStatus is recorded, with 0 when no audit row has it, and each
		// adds to the running total.
		for (Integer statusId : statusIds) {
			Integer count = getCount(values, statusId);
			statusCounter.set(statusId, count);
		}
		statusCounter.setAggregationLines(aggregationLinesCount);
		updateBuilder.//
				update(LINES_ACCEPTED, statusCounter.getTotal()).//
				update(LINES_EXTRACTED, statusCounter.getExtracted()).//
				update(LINES_TRANSFORMED, statusCounter.getTransformed()).//
				update(LINES_TRANSCODED, statusCounter.getTranscoded()).//
				update(LINES_EXCLUDED, statusCounter.getExcluded()).//
				update(LINES_LOADED, statusCounter.getLoaded()).//
				update(LINES_ADDED, aggregationLinesCount);
	}

	private Integer getCount(AggregateValue<Integer>[] values, Integer statusKey) {
		for (AggregateValue<Integer> value : values) {
			// A group key matches when it accepts a one-element array holding the status id.
			if (value.getGroupKey().accept(new Object[]{statusKey})) {
				return value.getValue();
			}
		}
		// A status with no audit rows counts as zero rather than null.
		return 0;
	}

	private static class StatusCounter {
		private final Map<Integer, Integer> counterByStatus = new HashMap<Integer, Integer>();
		private int total = 0;

		private void set(Integer status, Integer count) {
			this.counterByStatus.put(status, count);
			// The total grows with every call, so setting the same status twice would count it
			// twice in the total.
			this.total += count;
		}

		Integer getTotal() {
			return this.total;
		}

		/**
		 * Each stage count starts from the previous stage and drops lines that failed there or
		 * stopped there with an OK status. Example: total 100 with EXTRACTION_FAILED 10 gives 90
		 * extracted. TRANSFORMATIONS_FAILED 5 and EXTRACTION_OK 3 then give 82 transformed.
		 * TRANSCOS_FAILED 2 and TRANSFORMATIONS_OK 4 give 76 transcoded. LOAD_FAILED 1,
		 * TRANSCOS_OK 2 and EXCLUDED 3 give 70 loaded.
		 */
		Integer getExtracted() {
			Integer failed = this.counterByStatus.get(STATUS_EXTRACTION_FAILED);
			return this.total - getInt(failed);
		}

		Integer getTransformed() {
			Integer failed = this.counterByStatus.get(STATUS_TRANSFORMATIONS_FAILED);
			Integer extractionOk = this.counterByStatus.get(TIntegrationStatusType.STATUS_EXTRACTION_OK);
			return getExtracted() - getInt(failed) - getInt(extractionOk);
		}

		Integer getTranscoded() {
			Integer failed = this.counterByStatus.get(STATUS_TRANSCOS_FAILED);
			Integer transformedOk = this.counterByStatus.get(TIntegrationStatusType.STATUS_TRANSFORMATIONS_OK);
			return getTransformed() - getInt(failed) - getInt(transformedOk);
		}

		Integer getExcluded() {
			// Returns the stored count as is rather than deriving it from the total.
			return this.counterByStatus.get(TIntegrationStatusType.STATUS_EXCLUDED);
		}

		Integer getLoaded() {
			Integer failed = this.counterByStatus.get(STATUS_LOAD_FAILED);
			Integer transcodedOk = this.counterByStatus.get(TIntegrationStatusType.STATUS_TRANSCOS_OK);
			return getTranscoded() - getInt(failed) - getInt(transcodedOk) - getInt(getExcluded());
		}

		void setAggregationLines(int aggregationLines) {
			// Lowers the total, so getTotal and every count derived from it leave out the
			// aggregated lines.
			this.total -= aggregationLines;
		}
	}

}
