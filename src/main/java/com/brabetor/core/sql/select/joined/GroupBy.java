/*
 * A grouping column: a field, its table alias and the combined column alias.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.metamodel.Field;

public interface GroupBy {

	String getColumnAlias();

	String getTableAlias();

	Field getField();
}
