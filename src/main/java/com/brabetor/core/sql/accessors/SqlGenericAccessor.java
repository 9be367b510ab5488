/*
 * Reads a field's value through the LowLevelSupplier that the field provides. The supplier is
 * fetched once at construction and called with the stream, index and field on every get, so no
 * value is cached here.
 */
package com.brabetor.core.sql.accessors;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.sql.internal.SqlMoStream;

public class SqlGenericAccessor<T> extends AbstractSqlAccessor<T> {
	private final Field<T> field;
	private final LowLevelSupplier<T> lowLevelSupplier;
	public SqlGenericAccessor(Field<T> field, int index, SqlMoStream sqlStream) {
		super(index, sqlStream);
		this.field = field;
		// The cast requires every field passed in to extend AbstractField; any other Field makes
		// construction throw ClassCastException.
		this.lowLevelSupplier = ((AbstractField<T>) field).getSqlLowLevelSupplier();
	}
	@Override
	public T get() {
		return this.lowLevelSupplier.get(this.getSqlStream(), this.getIndex(), this.field);
	}

}
