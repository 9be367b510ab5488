/*
 * Creates update objects for one object type against a PostgreDb. Each call returns a new
 * SqlUpdateQuery built from the current fields and the constraint stored at construction.
 */
package com.brabetor.core.sql.connectivity.postgre;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.update.AbstractSqlUpdateBuilder;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.SqlUpdateQuery;
import com.brabetor.core.sql.update.Updater;

class PostGreUpdateBuilder extends AbstractSqlUpdateBuilder
{
	private final PostgreDb sqlServerDb;

	private final Constraint constraint;

	PostGreUpdateBuilder(PostgreDb jdbcDb, ObjectType objectType, Constraint constraint)
	{
		super(objectType);
		this.sqlServerDb = jdbcDb;
		this.constraint = constraint;
	}

	@Override
	public Updater getNotAutoCloseUpdater()
	{
		// Only the two trailing flags differ between the factories: (false, false) here, (true,
		// false) for getUpdater and (false, true) for the batch updater.
		return new SqlUpdateQuery(this.sqlServerDb, super.getObjectType(), super.getFields(), this.constraint, false, false);
	}

	@Override
	public Updater getUpdater()
	{
		return new SqlUpdateQuery(this.sqlServerDb, super.getObjectType(), super.getFields(), this.constraint, true, false);
	}

	@Override
	public BatchUpdater getBatchUpdater()
	{
		return new SqlUpdateQuery(this.sqlServerDb, super.getObjectType(), super.getFields(), this.constraint, false, true);
	}
}
