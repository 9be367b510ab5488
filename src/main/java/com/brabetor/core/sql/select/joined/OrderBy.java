/*
 * Names the column an ordering sorts on; an ordering counts as field-based unless it overrides
 * isFormulaOrderBy.
 */
package com.brabetor.core.sql.select.joined;

public interface OrderBy {

    String getColumnAlias();

    default boolean isFormulaOrderBy() {
        return false;
    }
}
