/*
 * Creates IN-rewriting modifiers and supplies the connections they write temporary rows with.
 */
package com.brabetor.core.sql.constraints;

import com.brabetor.core.sql.Db;

import java.sql.SQLException;

public interface InConstraintOptimizer {
    ConstraintsModifier optimizeIn(Constraint constraint);

    Db getNewConnection() throws SQLException;
}
