/*
 * Declares a tree-table state that is applied to a JMoTreeTable with applyOn and restored
 * separately with restore.
 */
package com.brabetor.gui.mo.jtree;

import com.brabetor.gui.mo.table.treetable.JMoTreeTable;

public interface JMoTreeTableState {
    void restore();

    void applyOn(JMoTreeTable jMoTreeTable);
}
