/*
 * Base for the DAOs, holding the Db handle that each subclass queries.
 */
package com.brabetor.dao;

import com.brabetor.core.sql.Db;

abstract public class AbstractDAO {

    protected final Db db;

    protected AbstractDAO(Db db) {
        this.db = db;
    }

}
