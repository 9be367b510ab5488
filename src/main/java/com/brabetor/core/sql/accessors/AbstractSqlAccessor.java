/*
 * Base for accessors that read a single value from a SqlMoStream at a fixed index; subclasses
 * implement get() using getIndex and getSqlStream. toString reads the current value and prints
 * "null" when there is none.
 */
package com.brabetor.core.sql.accessors;

import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.sql.internal.SqlMoStream;

public abstract class AbstractSqlAccessor<T> implements Accessor<T> {

	private final int index;
	private final SqlMoStream sqlStream;
	
	AbstractSqlAccessor(int index, SqlMoStream sqlStream) {
		this.index = index;
		this.sqlStream = sqlStream;
	}
	
	final int getIndex() {
		return this.index;
	}
	
	public String toString() {
		Object value = this.get();
		return value != null ? value.toString() : "null";
	}
	
	SqlMoStream getSqlStream() {
		return this.sqlStream;
	}
}
