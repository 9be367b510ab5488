package com.brabetor.gui.mo.table.treetable;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.MoTable;

import java.util.List;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Model of a tree table of managed objects: the tree of the hierarchy, with one column per
 * {@link Column}. The first column is the tree itself.
 */
public interface MoTreeTableModel extends TreeModel, MoTable.FullMoModel {

    TreePath getSwingPath(HierarchyManager.TreePath actualPath);

    /**
     * The path of the node of the object with that key.
     */
    TreePath find(Key key);

    List getColumns();

    int getColumnCount();

    String getColumnName(int columnIndex);

    Class getColumnClass(int columnIndex);

    Object getValueAt(HierarchyManager.Node node, int columnIndex);

    boolean isCellEditable(HierarchyManager.Node node, int column);

    void setValueAt(Object value, HierarchyManager.Node node, int column);

    Column getColumn(int index);
}
