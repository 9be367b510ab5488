/*
 * Declares a per-cell yes-or-no query taking a row and a column.
 */
package com.brabetor.client.components.deprecated.table;

@Deprecated
public interface TableModelRenderer {

    boolean isActivate(int row, int column);
}
