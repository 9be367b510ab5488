/*
 * Callback that rebuilds the date table's lines and clears its selection.
 */
package com.brabetor.client.datamgt.dates;

public interface RefreshTableFunctor {

    void recompute();

    void clearSelection();
}
