/*
 * Lets a select be embedded in another query, exposing its fields, SQL text and constraint, with
 * an unchecked close.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.constraints.Constraint;

import java.util.List;

public interface SubQuery extends AutoCloseable {
	List<Field> getSelectedFields();

	String getSQLQuery();

	String getReadableSQLQuery();

	Constraint getConstraint();

	@Override
	void close();
}
