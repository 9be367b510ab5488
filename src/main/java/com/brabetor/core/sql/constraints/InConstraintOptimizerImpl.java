/*
 * Each optimizeIn call builds a new ConstraintsModifier that opens its connections through this
 * object, which takes them from DbFactory.
 */
package com.brabetor.core.sql.constraints;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;

import java.sql.SQLException;

public class InConstraintOptimizerImpl implements InConstraintOptimizer{
    public ConstraintsModifier optimizeIn(Constraint constraint) {
        return new ConstraintsModifier(constraint, this);
    }

    public Db getNewConnection() throws SQLException {
        return DbFactory.getDb();
    }
}
