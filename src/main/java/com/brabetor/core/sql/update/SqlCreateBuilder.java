/*
 * JDBC-backed create builder: each getter hands a copy of the collected field values to a new
 * SqlCreateQuery, choosing the batch and auto-close flags, and then clears the builder so it can
 * collect the next row.
 */
package com.brabetor.core.sql.update;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.JdbcDb;

public class SqlCreateBuilder extends AbstractSqlCreateBuilder {

    private final JdbcDb db;

    public SqlCreateBuilder(JdbcDb db, ObjectType type) {
        super(type);
        this.db = db;
    }

    public Creator getNotAutoClosedCreator() {
        try {
            return new SqlCreateQuery(db, getObjectType(), getFields(),false,false, silent);

        } finally {
            // Runs in finally, so the fields are cleared even when the query constructor throws;
            // the silent flag is not reset.
            flush();
        }
    }


    @Override
    public Creator getCreator() {
        try {
            return new SqlCreateQuery(db, getObjectType(), getFields(),false,true, silent);

        } finally {
            flush();
        }
    }


    public BatchCreator getBatchCreator() {
        try {
            return new SqlCreateQuery(db, getObjectType(), getFields(), true, false, silent);

        } finally {
            flush();
        }
    }
}
