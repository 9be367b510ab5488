/*
 * Adds column count, names, types, and per-node cell values and editability to a tree model.
 */
package com.brabetor.gui.treetable;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel {

    int getColumnCount();

    String getColumnName(int column);

    Class getColumnClass(int column);

    Object getValueAt(Object node, int column);

    boolean isCellEditable(Object node, int column);

}
