/*
 * Writes managed objects of one object type to the database in batches. The constructor binds one
 * updatable accessor to each field of the type inside a create builder. Each saved builder then
 * copies its object's field values into those accessors, queues one row, and flushes every 100
 * rows. complete() must be called last to flush the remaining rows and close the batch creator.
 */
package com.brabetor.core.mo.utils.batchinsert;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.CreateBuilder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MoBuilderResultSaverImpl implements MoBuilderResultSaver {
	private final Map<Field, UpdatableGenericAccessor> accessorsByField = new HashMap<>();
	private final BatchCreator batchCreator;
	private static final int MAX_ROW_INSERTED = 100;
	private int rowCount = 0;
	private final ObjectType objectType;

	public MoBuilderResultSaverImpl(final Db db, final ObjectType objectType) {
		this.objectType = objectType;

		final CreateBuilder builder = db.getCreateBuilder(objectType);
		final Collection<Field> fieldCollection = objectType.getFields();

		for (final Field field : fieldCollection) {
			insert(builder, field);
		}
		batchCreator = builder.getBatchCreator();
	}

	@Override
	public void saveMoBuilder(final ManagedObjectBuilder resultMoBuilder) {
		saveMo(resultMoBuilder);
	}

	@Override
	public void complete() {
		// The finally block closes the creator even if the last flush throws.
		try {
			batchCreator.applyAll();
		} finally {
			batchCreator.close();
		}
	}

	private void saveMo(final ManagedObjectBuilder resultMoBuilder) {
		final Collection<Field> fieldCollection = objectType.getFields();
		final ManagedObject managedObject = resultMoBuilder.getMo();
		for (final Field field : fieldCollection) {
			// Accessors are keyed by Field, so this lookup depends on getFields returning the same
			// or equal Field objects as it did at construction.
			final UpdatableGenericAccessor accessor = accessorsByField.get(field);
			if (accessor != null) {
				accessor.setValue(managedObject.get(field));
			}
		}
		batchCreator.create();
		// The counter resets after each flush. With 250 saves, flushes happen at the 100th and
		// 200th rows, and the last 50 rows wait for complete().
		if (++rowCount >= MAX_ROW_INSERTED) {
			rowCount = 0;
			batchCreator.applyAll();
		}
	}

	private <T> void insert(final CreateBuilder builder, final Field<T> field) {
		final UpdatableGenericAccessor<T> genericAccess = new UpdatableGenericAccessor<>();
		builder.insertWithAccessor(field, genericAccess);
		accessorsByField.put(field, genericAccess);
	}
}
