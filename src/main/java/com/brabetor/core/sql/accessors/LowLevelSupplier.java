/*
 * Reads the value of a field at an index of a SqlMoStream; SqlGenericAccessor gets one from the
 * field and calls it on every get.
 */
package com.brabetor.core.sql.accessors;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.internal.SqlMoStream;

public interface LowLevelSupplier<U> {
	public U get(SqlMoStream sqlStream, int index, Field<U> field);
}
