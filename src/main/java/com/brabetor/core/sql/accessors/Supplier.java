/*
 * Factory that builds an AbstractSqlAccessor for a field at an index of a SqlMoStream.
 */
package com.brabetor.core.sql.accessors;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.internal.SqlMoStream;

public interface Supplier<U> {
	AbstractSqlAccessor<U> get(Field<U> field, int index, SqlMoStream sqlStream);
}
