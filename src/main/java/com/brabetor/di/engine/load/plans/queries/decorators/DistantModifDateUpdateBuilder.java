/*
 * Set up like the create decorator: a second update on the distant type keyed by parameter
 * operands, with the date stamped when the batch updater is requested. Distant key values come
 * from two places. update with a constant on a linked field sets the operand directly, while each
 * batched update re-reads all operands from the main key constraint, which overwrites them.
 * updateWithAccessor only forwards and records nothing.
 */
package com.brabetor.di.engine.load.plans.queries.decorators;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchCount;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.core.sql.update.Updater;
import com.brabetor.metamodel.instrument.utils.DistantModifDateProvider;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decorates an {@link UpdateBuilder} so that each update also updates the distant modif date:
 *   - modifDateUpdateBuilder: builder with constraints corresponding to the keys of the
 *     distant entity
 *   - in {@link DistantModifDateUpdateBuilder.BatchUpdaterDecorator#update()} the distant keys
 *     are extracted from the key constraint and the distant modif date update is queued after
 *     the main update.
 */
public class DistantModifDateUpdateBuilder implements UpdateBuilder {

	private final UpdateBuilder updateBuilder;
	private final ObjectType objectType;
	/**
	 * Read at every batched update, so the values bound into its operands before update() decide
	 * which distant row gets the new date.
	 */
	private final Constraint keyConstraint;
	private final DistantModifDateProvider additionalData;
	/**
	 * Null when the object type has no provider.
	 */
	private UpdateBuilder modifDateUpdateBuilder;
	private final Map<Field, ValueOperand> valueOperands = new HashMap<Field, ValueOperand>();

	public DistantModifDateUpdateBuilder(UpdateBuilder updateBuilder, ObjectType objectType,
			Constraint keyConstraint, Db db) {
		this.updateBuilder = updateBuilder;
		this.objectType = objectType;
		this.keyConstraint = keyConstraint;
		additionalData = objectType
				.getAdditionalData(DistantModifDateProvider.DISTANT_MODIF_DATE);
		if (additionalData != null) {
			final Constraint constraint = createConstraint();
			modifDateUpdateBuilder = db.getUpdateBuilder(
					additionalData.getDistantModifDateField().getObjectType(), constraint);
		}
	}

	private Constraint createConstraint() {
		final List<Field> keyFields = additionalData.getDistantModifDateField().getObjectType()
				.getKeyFields();
		// Same shape as the create decorator: NULL_CONSTRAINT ANDed with one equality per distant
		// key field.
		Constraint constraint = Constraint.NULL_CONSTRAINT;
		for (Field keyField : keyFields) {
			final ValueOperand valueOperand = new ValueOperand(keyField);
			this.valueOperands.put(keyField, valueOperand);
			constraint = Constraints.and(constraint, Constraints.equal(valueOperand));
		}
		return constraint;
	}

	@Override
	public <T> UpdateBuilder update(Field<T> field, T value) {
		if (!field.getObjectType().equals(objectType)) {
			throw new InvalidCodeException("Should be same object type !!!");
		}
		if (additionalData != null) {
			Field currentField = additionalData.getLinkedField(field);
			if (currentField != null) {
				// The linked field must be a key field of the distant type; otherwise this lookup
				// returns null.
				ValueOperand valueOperand = this.valueOperands.get(currentField);
				valueOperand.setValue(value);
			}
		}
		updateBuilder.update(field, value);
		return this;
	}

	@Override
	public <T> UpdateBuilder updateWithAccessor(Field<T> field, Accessor<T> value) {
		if (!field.getObjectType().equals(objectType)) {
			throw new InvalidCodeException("Should be same object type !!!");
		}
		// Accessors are not intercepted; distant keys for these rows come only from the key
		// constraint.
		this.updateBuilder.updateWithAccessor(field, value);
		return this;

	}

	@Override
	public Updater getNotAutoCloseUpdater() {
		throw new InvalidCodeException("Not yet implemented !!!");
	}

	@Override
	public Updater getUpdater() {
		throw new InvalidCodeException("Not yet implemented !!!");
	}

	@Override
	public BatchUpdater getBatchUpdater() {
		final BatchUpdater batchUpdater = this.updateBuilder.getBatchUpdater();
		// Without a provider there is no distant update, and the plain batch updater is returned.
		if (additionalData == null) {
			return batchUpdater;
		}
		else {
			// One timestamp is taken here and shared by every row queued through this batch.
			this.modifDateUpdateBuilder.update((Field) additionalData.getDistantModifDateField(),
					new Date());
			return new BatchUpdaterDecorator(batchUpdater, this.modifDateUpdateBuilder,
					this.valueOperands, this.keyConstraint, additionalData);
		}
	}

	private static class BatchUpdaterDecorator implements BatchUpdater {

		private final BatchUpdater batchUpdater;
		private final Map<Field, ValueOperand> valueOperands;
		private final Constraint keyConstraint;
		private final DistantModifDateProvider additionalData;
		private final BatchUpdater modifDateBatchUpdater;

		private BatchUpdaterDecorator(BatchUpdater batchUpdater,
				UpdateBuilder modifDateUpdateBuilder, Map<Field, ValueOperand> valueOperands,
				Constraint keyConstraint, DistantModifDateProvider additionalData) {
			this.batchUpdater = batchUpdater;
			this.valueOperands = valueOperands;
			this.keyConstraint = keyConstraint;
			this.additionalData = additionalData;
			this.modifDateBatchUpdater = modifDateUpdateBuilder.getBatchUpdater();
		}

		@Override
		public BatchCount applyAll() {
			// The main updates are flushed first, then the distant updates, and their results are
			// merged.
			BatchCount batchUpdateCounts = this.batchUpdater.applyAll();
			BatchCount modifDateBatchUpdateCounts = this.modifDateBatchUpdater.applyAll();
			return new BatchCount(new BatchCount[] { batchUpdateCounts,
					modifDateBatchUpdateCounts });
		}

		@Override
		public int update() {
			// For each distant key field, the provider's source field is searched for in the key
			// constraint. For example, with the constraint (id = 12) AND (S = 40) and source field
			// S, the operand gets 40. If nothing matches, the operand is set to null.
			for (Field field : this.valueOperands.keySet()) {
				DistantEntityExtractor distantEntityExtractor = new DistantEntityExtractor(
						additionalData.getSourceField(field));
				this.keyConstraint.visit(distantEntityExtractor);
				this.valueOperands.get(field).setValue(distantEntityExtractor.getEntityId());
			}
			// The main update is queued before the distant one, matching the flush order in
			// applyAll.
			this.batchUpdater.update();
			this.modifDateBatchUpdater.update();
			// Returns -1 rather than a row count; the wrapped updaters' results are discarded.
			return -1;
		}

		@Override
		public void close() {
			this.batchUpdater.close();
			// Both batches are closed, the main one first.
			this.modifDateBatchUpdater.close();
		}

	}

}
