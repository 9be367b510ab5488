/*
 * Runs batched inserts. Each createMo copies the object's mapped field values into the accessors
 * bound to the insert and then queues a row; applyAll flushes the batch and close releases the
 * creator. The accessor map is the same instance that DatabaseCreateQueriesBuilder fills.
 */
package com.brabetor.di.engine.load.plans.queries.builders;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.sql.update.BatchCount;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.di.engine.load.accessors.TypedMutableAccessor;

import java.util.Map;
import java.util.Set;

public class CreatePlan {
	private final BatchCreator creator;
	private final Map<Field, Accessor> createAccessorsByDrimField;

	public CreatePlan(BatchCreator creator, Map<Field, Accessor> createAccessorsByDrimField) {
		super();
		this.creator = creator;
		this.createAccessorsByDrimField = createAccessorsByDrimField;
	}

	@SuppressWarnings("unchecked")
	public void createMo(ManagedObject toBeCreatedMo) {
		// Each non-null accessor must be a TypedMutableAccessor, or the cast fails. A field with a
		// null accessor gets no value copied.
		for (Map.Entry<Field, Accessor> entry : createAccessorsByDrimField.entrySet()) {
			Field field = entry.getKey();
			TypedMutableAccessor accessor = (TypedMutableAccessor) entry.getValue();
			if (accessor != null) {
				accessor.setValue(toBeCreatedMo.get(field));
			}
		}
		creator.create();
	}

	public void applyAll() {
		if (creator != null) {
			BatchCount batchCount = creator.applyAll();
			Exception exception = batchCount.getException();
			// A failure reported in the batch count is rethrown as InvalidCodeException, with the
			// original exception kept as its cause.
			if (exception != null) {
				throw new InvalidCodeException(exception.getMessage(), exception);
			}
		}
	}

	public void close() {
		if (creator != null) {
			creator.close();
		}
	}

	public Set<Field> getCreatedFields() {
		return createAccessorsByDrimField.keySet();
	}

	/**
	 * Copies the accessor's current value into the builder. A field with no accessor leaves the
	 * builder unchanged.
	 */
	public void setConstantValue(Field targetedDrimField, ManagedObjectBuilder managedObjectBuilder) {
		Accessor accessorForTargetedField = createAccessorsByDrimField.get(targetedDrimField);
		if (accessorForTargetedField == null) {
			return;
		}
		managedObjectBuilder.set(targetedDrimField, accessorForTargetedField.get());
	}
}
