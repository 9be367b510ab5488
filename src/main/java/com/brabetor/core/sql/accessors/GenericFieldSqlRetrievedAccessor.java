/*
 * Binds one field to a holder. Each init call creates a new SqlGenericAccessor that reads this
 * field at the stored index from the given stream, and sets it on the holder. The holder therefore
 * reads through whichever stream was passed to the most recent init.
 */
package com.brabetor.core.sql.accessors;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.accessors.AccessorHolder;
import com.brabetor.core.sql.internal.SqlMoStream;

public class GenericFieldSqlRetrievedAccessor<T> extends FieldSqlRetrievedAccessor<T> {

	/**
	 * Second reference to the same holder that was passed to the superclass constructor.
	 */
	private final AccessorHolder<T> holder;
	private final Field<T> field;

	public GenericFieldSqlRetrievedAccessor(AccessorHolder<T> holder, Field<T> field, int fieldIndex) {
		super(fieldIndex, holder);
		this.holder = holder;
		this.field = field;
	}

	@Override
	public void init(SqlMoStream moStream) {
		SqlGenericAccessor<T> genericAccessor = new SqlGenericAccessor<>(this.field, this.getFieldIndex(), moStream);
		this.holder.setAccessor(genericAccessor);
	}

	@Override
	public Field<T> getField() {
		return this.field;
	}
	
	
	
}
