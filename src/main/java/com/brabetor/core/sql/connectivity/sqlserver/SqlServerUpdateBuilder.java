/*
 * Creates SqlUpdateQuery objects for SQL Server, each bound to the Db, the object type, the fields
 * gathered by the base builder and the constraint. The three getters differ only in the two
 * trailing flags: (false, false) for not auto-close, (true, false) for the normal updater and
 * (false, true) for the batch updater.
 */
package com.brabetor.core.sql.connectivity.sqlserver;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.update.AbstractSqlUpdateBuilder;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.SqlUpdateQuery;
import com.brabetor.core.sql.update.Updater;

class SqlServerUpdateBuilder extends AbstractSqlUpdateBuilder {

    private final SqlServerDb sqlServerDb;
    private final Constraint constraint;

    SqlServerUpdateBuilder(final SqlServerDb sqlServerDb, final ObjectType type, final Constraint constraint) {
        super(type);
        this.sqlServerDb = sqlServerDb;
        this.constraint = constraint;
    }

    @Override
    public Updater getNotAutoCloseUpdater() {
        // getFields() is read when the updater is created, so fields must be set on the builder
        // before this call.
        return new SqlUpdateQuery(sqlServerDb, getObjectType(), getFields(), constraint, false, false);
    }

    @Override
    public Updater getUpdater() {
        return new SqlUpdateQuery(sqlServerDb, getObjectType(), getFields(), constraint, true, false);
    }

    @Override
    public BatchUpdater getBatchUpdater() {
        return new SqlUpdateQuery(sqlServerDb, getObjectType(), getFields(), constraint, false, true);
    }
}
