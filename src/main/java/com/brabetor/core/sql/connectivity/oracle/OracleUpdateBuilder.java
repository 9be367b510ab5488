/*
 * Creates a SqlUpdateQuery for the builder's object type, fields and constraint on the given
 * OracleDb. The three getters differ only in the two trailing boolean flags.
 */
package com.brabetor.core.sql.connectivity.oracle;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.update.AbstractSqlUpdateBuilder;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.SqlUpdateQuery;
import com.brabetor.core.sql.update.Updater;

class OracleUpdateBuilder extends AbstractSqlUpdateBuilder {

	private final OracleDb oracleDb;

	private final Constraint constraint;

	OracleUpdateBuilder(OracleDb oracleDb, ObjectType type, Constraint constraint) {
		super(type);
		this.constraint = constraint;
		this.oracleDb = oracleDb;
	}

	@Override
	public Updater getNotAutoCloseUpdater() {
		// Flags false, false: the updater is not auto-closed and is not a batch.
		return new SqlUpdateQuery(oracleDb, getObjectType(), getFields(), constraint, false, false);
	}

	@Override
	public Updater getUpdater() {
		// Flags true, false: the auto-closing single updater.
		return new SqlUpdateQuery(oracleDb, getObjectType(), getFields(), constraint, true, false);
	}

	@Override
	public BatchUpdater getBatchUpdater() {
		// Flags false, true: the batch updater, which is not auto-closed.
		return new SqlUpdateQuery(oracleDb, getObjectType(), getFields(), constraint, false, true);
	}
}
