/*
 * The constructor reads the object type's distant modif date provider. When one is present, it
 * builds an update on the distant type whose WHERE clause is an AND of equalities on parameter
 * operands, one per key field of that type. insertWithAccessor records, per linked distant field,
 * the accessor that will supply its value. getBatchCreator stamps the date field with the current
 * time and wraps the batch, so each create also queues that update. Without a provider, or without
 * recorded accessors, the plain batch creator is returned.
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
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.Creator;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.metamodel.instrument.utils.DistantModifDateProvider;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decorates a {@link CreateBuilder} so that each created row also updates the distant modif date
 * of the linked entity. The accessors of the linked fields are intercepted to fill the keys of
 * that additional update in {@link DistantModifDateCreateBuilder#getBatchCreator()}.
 */
public class DistantModifDateCreateBuilder implements CreateBuilder {

	private final CreateBuilder createBuilder;
	private final ObjectType objectType;
	private final DistantModifDateProvider additionalData;
	/**
	 * One operand per key field of the distant type; each is refilled for every created row.
	 */
	private final Map<Field, ValueOperand> valueOperands = new HashMap<Field, ValueOperand>();
	/**
	 * Keyed by the distant field returned by getLinkedField; each value is the accessor of the
	 * created row's field that feeds it.
	 */
	private final Map<Field, Accessor> accessors = new HashMap<Field, Accessor>();
	/**
	 * Stays null when the object type has no provider.
	 */
	private UpdateBuilder updateBuilder;

	public DistantModifDateCreateBuilder(CreateBuilder createBuilder, ObjectType objectType, Db db) {
		this.createBuilder = createBuilder;
		this.objectType = objectType;
		additionalData = objectType
				.getAdditionalData(DistantModifDateProvider.DISTANT_MODIF_DATE);
		if (additionalData != null) {
			final Constraint constraint = getConstraint();
			updateBuilder = db.getUpdateBuilder(
					additionalData.getDistantModifDateField().getObjectType(), constraint);
		}
	}

	private Constraint getConstraint() {
		final List<Field> keyFields = additionalData.getDistantModifDateField().getObjectType()
				.getKeyFields();
		// Starts from NULL_CONSTRAINT and ANDs each equality on. For example, key fields a and b
		// give and(and(NULL, a = ?), b = ?).
		Constraint constraint = Constraint.NULL_CONSTRAINT;
		for (Field keyField : keyFields) {
			final ValueOperand valueOperand = new ValueOperand(keyField);
			this.valueOperands.put(keyField, valueOperand);
			constraint = Constraints.and(constraint, Constraints.equal(valueOperand));
		}
		return constraint;
	}

	@Override
	public <T> CreateBuilder insert(Field<T> field, T value) {
		// Every inserted field must belong to the decorated object type.
		if (!field.getObjectType().equals(objectType)) {
			throw new InvalidCodeException("Should be same object type !!!");
		}
		this.createBuilder.insert(field, value);
		return this;
	}

	@Override
	public <T> CreateBuilder insertWithAccessor(Field<T> field, Accessor<T> accessor) {
		if (!field.getObjectType().equals(objectType)) {
			throw new InvalidCodeException("Should be same object type !!!");
		}
		if (additionalData != null) {
			Field currentField = additionalData.getLinkedField(field);
			// Only fields linked to the distant entity are recorded; a later field linked to the
			// same distant field replaces the earlier accessor.
			if (currentField != null) {
				this.accessors.put(currentField, accessor);
			}
		}
		this.createBuilder.insertWithAccessor(field, accessor);
		return this;
	}

	@Override
	public CreateBuilder insertNull(Field field) {
		if (!field.getObjectType().equals(objectType)) {
			throw new InvalidCodeException("Should be same object type !!!");
		}
		createBuilder.insertNull(field);
		return this;
	}

	@Override
	public CreateBuilder silent() {
		this.createBuilder.silent();
		return this;
	}

	@Override
	public Creator getNotAutoClosedCreator() {
		throw new InvalidCodeException("Not yet implemented !!!");
	}

	@Override
	public Creator getCreator() {
		throw new InvalidCodeException("Not yet implemented !!!");
	}

	@Override
	public BatchCreator getBatchCreator() {
		final BatchCreator batchCreator = this.createBuilder.getBatchCreator();
		// Values given through insert are not captured, so a builder fed only constant values
		// produces no distant update.
		if (additionalData == null || this.accessors.isEmpty()) {
			return batchCreator;
		}
		else {
			// The date is taken once here and shared by every row of the batch. The raw cast lets
			// the provider's field take a Date.
			this.updateBuilder.update((Field) additionalData.getDistantModifDateField(), new Date());
			return new BatchCreatorDecorator(batchCreator, this.updateBuilder, this.accessors,
					this.valueOperands);
		}
	}

	private static class BatchCreatorDecorator implements BatchCreator {

		private final BatchCreator batchCreator;
		private final Map<Field, Accessor> distantFieldAccessors;
		private final Map<Field, ValueOperand> valueOperands;
		private final BatchUpdater batchUpdater;

		private BatchCreatorDecorator(BatchCreator batchCreator,
				UpdateBuilder updateBuilder, Map<Field, Accessor> distantFieldAccessors,
				Map<Field, ValueOperand> valueOperands) {
			this.batchCreator = batchCreator;
			this.distantFieldAccessors = distantFieldAccessors;
			this.valueOperands = valueOperands;
			// One batch updater is obtained per decorator and reused for every created row.
			this.batchUpdater = updateBuilder.getBatchUpdater();
		}

		@Override
		public BatchCount applyAll() {
			BatchCount batchCreateCount = this.batchCreator.applyAll();
			// Creates are flushed before the distant updates, and both results are merged into one
			// BatchCount.
			BatchCount batchCount = this.batchUpdater.applyAll();
			return new BatchCount(new BatchCount[] { batchCreateCount, batchCount });
		}

		@Override
		public void create() {
			this.batchCreator.create();
			// Each distant key field needs a recorded accessor, since a missing entry leaves
			// accessor null. The accessors are read after the create is queued, so they reflect
			// the row just created.
			for (Field field : this.valueOperands.keySet()) {
				Accessor accessor = distantFieldAccessors.get(field);
				this.valueOperands.get(field).setValue(accessor.get());
			}
			this.batchUpdater.update();
		}

		@Override
		public void close() {
			this.batchCreator.close();
			// Both batches are closed, the creator first.
			this.batchUpdater.close();
		}

	}

}
