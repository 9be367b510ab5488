/*
 * Writes aggregated formatted-data lines to the database in batches, along with an audit row for
 * each aggregated line and updates that link the source audit rows to it. Callers clear the
 * collected source audit ids with startNewAggregatedLine, add ids and set field values through
 * per-field accessors, then call createAuditForAggregatedLine and applyIfNeeded. Every
 * commitFrequency lines, the three batch writers are applied and committed. applyAndClose flushes
 * whatever is left and closes the writers.
 */
package com.brabetor.di.rules.aggregation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.di.engine.transcos.UpdatableObjectAccessor;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.DISourceType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AggregationWrapper {

	/**
	 * Ids of the source audit rows merged into the current aggregated line. It is read by
	 * createAuditForAggregatedLine and emptied only by startNewAggregatedLine.
	 */
	final List<Long> toBeUpdatedAudits = new ArrayList<>();

	/**
	 * Shared by the audit creator (as ID) and the updater (as AGGREGATION_LINE_ID), so one
	 * setValue feeds both writers.
	 */
	private final UpdatableGenericAccessor<Long> auditIdAccessor;
	private final BatchCreator aggregatedLineAuditCreator;
	private final BatchUpdater linesForAggregationUpdater;
	private final ValueOperand<Long> auditIdOperand;
	private final Db db;
	private final BatchCreator aggregatedLineCreator;
	/**
	 * One accessor per field, shared by the line creator and the set/get methods, so values set
	 * later are the ones the creator sees.
	 */
	private final Map<Field, UpdatableObjectAccessor> accessorByField = new HashMap<Field, UpdatableObjectAccessor>();
	private final int commitFrequency;

	/**
	 * Counts lines created since construction and is never reset; only its remainder against
	 * commitFrequency matters.
	 */
	private int aggregatedLinesCounter = 0;

	/**
	 * commitFrequency must be positive, because applyIfNeeded takes a modulo by it and zero would
	 * throw ArithmeticException.
	 */
	AggregationWrapper(ObjectType formattedDataType, int commitFrequency, Integer sessionId, Db db) {

		this.commitFrequency = commitFrequency;
		this.db = db;

		// CREATOR FORMATTED DATA LINE
		CreateBuilder aggregatedLineCreateBuilder = db.getCreateBuilder(formattedDataType);
		// Binding every field of the formatted type here creates its accessor up front, so
		// setAggregatedFieldValue later reuses the same instance.
		for (Field<?> field : formattedDataType.getFields()) {
			aggregatedLineCreateBuilder.insertWithAccessor(field, getOrCreateFieldAccessor(field));
		}
		aggregatedLineCreator = aggregatedLineCreateBuilder.getBatchCreator();

		// CREATOR AUDIT
		auditIdAccessor = new UpdatableGenericAccessor<>();
		// @formatter:off
		aggregatedLineAuditCreator = db.getCreateBuilder(DIAuditType.INSTANCE)
			.insertWithAccessor(DIAuditType.ID, auditIdAccessor)
			.insert(DIAuditType.SOURCE_ID, DISourceType.MO_NO_SOURCE.get(DISourceType.ID))
			.insert(DIAuditType.SESSION_ID, sessionId)
			.insert(DIAuditType.LINE_NUMBER, DIAuditType.AGGREGATED_LINE)
			.insert(DIAuditType.STATUS, TIntegrationStatusType.STATUS_TRANSCOS_OK)
			.getBatchCreator();
		// @formatter:on

		// UPDATE LINES FOR AGGREGATION
		auditIdOperand = new ValueOperand<>(DIAuditType.ID);
		// @formatter:off
		linesForAggregationUpdater = 
				db.getUpdateBuilder(DIAuditType.INSTANCE, Constraints.equal(auditIdOperand))
				.updateWithAccessor(DIAuditType.AGGREGATION_LINE_ID, auditIdAccessor)
				.update(DIAuditType.STATUS, TIntegrationStatusType.STATUS_LOAD_OK)
				.getBatchUpdater();
		// @formatter:on
	}

	/**
	 * Sets the shared id, queues one audit row, then queues one update per collected source audit.
	 * For example, with newAuditId 500 and toBeUpdatedAudits [10, 11], audit 500 is created and
	 * rows 10 and 11 get AGGREGATION_LINE_ID 500 and STATUS_LOAD_OK. With an empty list, only the
	 * audit row is queued.
	 */
	void createAuditForAggregatedLine(Long newAuditId) {
		auditIdAccessor.setValue(newAuditId);
		aggregatedLineAuditCreator.create();

		for (Long auditId : toBeUpdatedAudits) {
			// Sets the ID constraint of the update to the source audit being linked.
			auditIdOperand.setValue(auditId);
			linesForAggregationUpdater.update();
		}
	}

	void applyIfNeeded() {

		// Queues a line built from the current value of each bound accessor.
		aggregatedLineCreator.create();
		aggregatedLinesCounter++;

		if (aggregatedLinesCounter % commitFrequency == 0) {
			apply();
		}
	}

	/**
	 * Must be the last call, since the writers are closed afterwards.
	 */
	void applyAndClose() {
		apply();
		linesForAggregationUpdater.close();
		aggregatedLineAuditCreator.close();
		aggregatedLineCreator.close();
	}

	void addAggregatedAudits(Long auditId) {
		toBeUpdatedAudits.add(auditId);
	}

	void startNewAggregatedLine() {
		toBeUpdatedAudits.clear();
	}

	boolean containsAggregatedLines() {
		// True once at least one source audit id has been added since the last
		// startNewAggregatedLine.
		return toBeUpdatedAudits.size() >= 1;
	}

	<T> void setAggregatedFieldValue(Field<T> field, T value) {
		UpdatableObjectAccessor accessor = getOrCreateFieldAccessor(field);
		accessor.setCurrentValue(value);
	}

	Object getAggregatedFieldValue(Field field) {
		return getOrCreateFieldAccessor(field).get();
	}

	/**
	 * Applies the pending updates, audit rows and lines, then issues a single commit covering all
	 * three batches.
	 */
	private void apply() {
		linesForAggregationUpdater.applyAll();
		aggregatedLineAuditCreator.applyAll();
		aggregatedLineCreator.applyAll();
		db.commit();
	}

	/**
	 * Creates an accessor lazily for an unknown field. A field outside formattedDataType gets an
	 * accessor that no creator reads, so its value is stored but never inserted.
	 */
	private UpdatableObjectAccessor getOrCreateFieldAccessor(Field field) {

		UpdatableObjectAccessor accessor = accessorByField.get(field);
		if (accessor != null) {
			return accessor;
		} else {
			accessor = new UpdatableObjectAccessor();
			accessorByField.put(field, accessor);
			return accessor;
		}
	}

}
