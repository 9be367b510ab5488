/*
 * Builds a new WritableManagedObject of the given type from the values the retrieved field
 * accessors hold at the moment of the call. getNext moves nothing forward, so the row it copies
 * depends entirely on how whatever fills those accessors was positioned beforehand.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.sql.accessors.FieldSqlRetrievedAccessor;

import java.util.List;

/**
 * create a ManagedObject from the values currently held by the retrieved field accessors.
 */
class ManagedObjectBuilderFromStream {

	private final ObjectType objectType;
	private final List<FieldSqlRetrievedAccessor> fieldSqlRetrievedAccessors;

	ManagedObjectBuilderFromStream(final List<FieldSqlRetrievedAccessor> fieldSqlRetrievedAccessors, final ObjectType objectType) {
		this.objectType = objectType;
		this.fieldSqlRetrievedAccessors = fieldSqlRetrievedAccessors;
	}

	public ManagedObject getNext() {
		final WritableManagedObject sqlManagedObject = new WritableManagedObject(this.objectType);
		for (final FieldSqlRetrievedAccessor accessor : this.fieldSqlRetrievedAccessors) {
			sqlManagedObject.setUnchecked(accessor.getField(), accessor.getHolder().getAccessor().get());
		}
		return sqlManagedObject;
	}
}
