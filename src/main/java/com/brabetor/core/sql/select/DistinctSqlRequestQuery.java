/*
 * Distinct variant of SqlRequestQuery that serves as a DistinctQuery. It forwards every
 * constructor argument to the parent unchanged and inserts two fixed true flags between the object
 * type and the optimizer. The list and stream access it offers comes from that parent class.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.accessors.FieldSqlRetrievedAccessor;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.InConstraintOptimizer;

import java.sql.Connection;
import java.util.List;

public class DistinctSqlRequestQuery extends SqlRequestQuery implements DistinctQuery {

	public DistinctSqlRequestQuery(final Connection connection, final List<FieldSqlRetrievedAccessor> fieldSqlRetrievedAccessors,
			final Constraint constraint, final List<Field> orderBy, final List<String> orderByDesc, final ObjectType objectType, final InConstraintOptimizer optimizer,
			final int maxRowCount) {
		super(connection, fieldSqlRetrievedAccessors, constraint, orderBy, orderByDesc, objectType, true, true, optimizer, maxRowCount);
	}
}
