/*
 * Queues one batched update per managed object and flushes it. updateMo binds the object's key
 * values into the WHERE operands, lets a null-value visitor act on each update accessor, feeds the
 * accessor the builder's current value and queues the row on the shared BatchUpdater. applyAll
 * flushes the batch and rethrows any batch exception as InvalidCodeException, and close releases
 * the updater. applyAll, close and hasUpdater all tolerate a null updater.
 */
package com.brabetor.di.engine.load.plans.queries.builders;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchCount;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.di.engine.load.accessors.TypedMutableAccessor;
import com.brabetor.di.followup.FollowupHandler;

import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class UpdatePlan {

	/**
	 * Shared by every updateMo call, so rows accumulate here until applyAll is called; may be
	 * null.
	 */
	private final BatchUpdater updater;
	/**
	 * Must hold an operand for every key field of the updated object's type, because updateMo
	 * dereferences each lookup without a null check.
	 */
	private final Map<Field, ValueOperand> keyOperandByDrimField;
	/**
	 * Keyed by the fields written in the SET part; getUpdatedFields exposes these keys.
	 */
	private final Map<Field, Accessor> updateAccessorsByDrimField ;

	UpdatePlan(BatchUpdater updater,
			Map<Field, Accessor> updateAccessorsByDrimField,
			Map<Field, ValueOperand> keyOperandByDrimField) {
		super();
		this.updater = updater;
		this.updateAccessorsByDrimField = updateAccessorsByDrimField;
		this.keyOperandByDrimField = keyOperandByDrimField;
	}

	/**
	 * Does not update keys field.
	 */
	public void updateMo(ManagedObjectBuilder toBeUpdatedMoBuilder,ManagedObject moInBase,FollowupHandler followupHandler ) {
		final ManagedObject toBeUpdatedMo = toBeUpdatedMoBuilder.getMo();
		// Keys are bound before the row is queued, so the WHERE clause matches the object's own
		// key values.
		for (Field keyField : toBeUpdatedMo.getObjectType().getKeyFields()) {
			final ValueOperand operand = keyOperandByDrimField.get(keyField);
			operand.setValue(toBeUpdatedMo.get(keyField));
		}
		for(Entry<Field, Accessor> entry: updateAccessorsByDrimField.entrySet()) {
			final Field field = entry.getKey();
			final TypedMutableAccessor accessor = (TypedMutableAccessor) entry.getValue();
			// The visitor receives the base object, the builder and the followup handler, and it
			// runs before the next line reads the value. Anything it changes in the builder is
			// therefore what gets written.
			accessor.visit(new DoNotUpdateWithNullValuesForTranscodedValue(moInBase, field, toBeUpdatedMoBuilder, followupHandler));
			// Reads through the builder again rather than the earlier toBeUpdatedMo, so the value
			// the visitor may have changed is the one used.
			accessor.setValue(toBeUpdatedMoBuilder.getMo().get(field));
		}
		// Only queues the row; nothing reaches the database until applyAll.
		this.updater.update();
	}

	public void applyAll() {
		if (this.updater != null) {
			BatchCount batchCount = this.updater.applyAll();
			Exception exception = batchCount.getException();
			if(exception != null) {
				// Keeps the original exception as the cause and reuses its message.
				throw new InvalidCodeException(exception.getMessage(), exception);
			}
		}
	}

	public void close() {
		if (this.updater != null) {
			this.updater.close();
		}
	}

	public boolean hasUpdater() {
		return this.updater != null;
	}

	public Set<Field> getUpdatedFields() {
		// Returns the map's live key view rather than a copy.
		return updateAccessorsByDrimField.keySet();
	}

	/**
	 * Applies the null value and manual change handling to every update accessor.
	 */
	public void handleNullValuesAndManualChanges(ManagedObject moInBase, ManagedObjectBuilder toBeUpdatedMoBuilder) {
		for(Entry<Field, Accessor> entry: updateAccessorsByDrimField.entrySet()) {
			final Field field = entry.getKey();
			final TypedMutableAccessor accessor = (TypedMutableAccessor) entry.getValue();
			// Only runs the visitor with an empty field set; no value is set and no row is queued
			// here.
			accessor.visit(new DoNotUpdateWithNullValuesOrManualChanges(field, moInBase, toBeUpdatedMoBuilder, Collections.<Field>emptySet()));
		}
	}

}
