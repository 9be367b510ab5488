/*
 * Implements the per-cell query by answering true for every row and column.
 */
package com.brabetor.client.components.deprecated.table;

@Deprecated
public class NullTableModelRenderer implements TableModelRenderer {
    @Override
    public boolean isActivate(int row, int column) {
        return true;
    }
}
