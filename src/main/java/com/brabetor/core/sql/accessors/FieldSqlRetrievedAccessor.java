/*
 * Pairs a field index with an AccessorHolder. Once a SqlMoStream exists, a subclass's init builds
 * an accessor over that stream and installs it in the holder; getField names the field being read.
 */
package com.brabetor.core.sql.accessors;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.accessors.AccessorHolder;
import com.brabetor.core.sql.internal.SqlMoStream;

public abstract class FieldSqlRetrievedAccessor<T> {
	private final int fieldIndex;
	private final AccessorHolder<T> holder;
	
	FieldSqlRetrievedAccessor(int fieldIndex, AccessorHolder<T> holder) {
		this.fieldIndex = fieldIndex;
		this.holder = holder;
	}

	public int getFieldIndex() {
		return fieldIndex;
	}

	public AccessorHolder<T> getHolder() {
		return holder;
	}

	public abstract void init(SqlMoStream moStream);
	
	public abstract Field<T> getField();
}
