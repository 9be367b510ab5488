package com.brabetor.gui.mo.table.treetable;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Implemented by the tree drawn in the tree column, which must also be a JMoTree.
 */
public interface MoTreeTableCellRenderer extends TableCellRenderer {

    /**
     * Sets the tree table to be used during rendering
     *
     * @param treeTable the tree table
     */
    void setMoTreeTable(JTable treeTable);

}
