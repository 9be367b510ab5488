/*
 * Supplies the IN-constraint optimizer that HSQLDB query builders hand to their queries; it wraps
 * a constraint in a ConstraintsModifier and can open further HSQLDB connections on request.
 */
package com.brabetor.core.sql.connectivity.hsqldb;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.ConstraintsModifier;
import com.brabetor.core.sql.constraints.InConstraintOptimizer;

import java.sql.SQLException;

public class HsqlDbInConstraintOptimizer implements InConstraintOptimizer {

    @Override
    public ConstraintsModifier optimizeIn(Constraint constraint) {
        return new ConstraintsModifier(constraint, this);
    }


    @Override
    public Db getNewConnection() throws SQLException {
        // Goes through Hsqldb.getNewConnection, which, unlike the public no-arg constructor,
        // leaves the shared id counters untouched.
        return Hsqldb.getNewConnection();
    }
}
