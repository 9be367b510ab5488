/*
 * Builds HSQLDB update queries for one type under a constraint fixed at construction; the three
 * updater kinds are the same SqlUpdateQuery with different final flags.
 */
package com.brabetor.core.sql.connectivity.hsqldb;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.update.AbstractSqlUpdateBuilder;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.SqlUpdateQuery;
import com.brabetor.core.sql.update.Updater;

class HsqldbUpdateBuilder extends AbstractSqlUpdateBuilder {

	private final Hsqldb hsqldb;
	private final Constraint constraint;


	HsqldbUpdateBuilder( Hsqldb hsqldb, ObjectType objectType, Constraint constraint) {
		super(objectType);
		this.hsqldb = hsqldb;
		this.constraint = constraint;
	}


    @Override
    public Updater getNotAutoCloseUpdater() {
        // Both flags are false here; getUpdater sets the first to true and getBatchUpdater the
        // second. Each call reads the builder's current fields.
        return new SqlUpdateQuery(hsqldb, getObjectType(), getFields(), constraint, false, false);
    }

    @Override
    public Updater getUpdater() {
        return new SqlUpdateQuery(hsqldb, getObjectType(), getFields(), constraint, true, false);
    }

    @Override
    public BatchUpdater getBatchUpdater() {
        return new SqlUpdateQuery(hsqldb, getObjectType(), getFields(), constraint, false, true);
    }
}
