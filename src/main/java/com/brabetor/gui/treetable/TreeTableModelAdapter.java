/*
 * Adapts a TreeTableModel to a JTable by matching each table row to the tree row of the same
 * index. The row count comes from the JTree. Each cell looks up the tree path at its row and
 * passes the last node of that path to the tree table model. Expanding or collapsing tells the
 * table at once that all its data changed; model changes tell it later, through the event queue.
 * Rows and nodes line up only when the JTree shows this same model.
 */
package com.brabetor.gui.treetable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Table model of a {@link JTreeTable}: its rows are the rows the tree shows (so they follow the
 * expanded nodes), its columns those of the tree table model.
 */
public class TreeTableModelAdapter extends AbstractTableModel {

    /**
     * Source of the rows: its visible rows decide how many table rows there are and which node
     * each one shows.
     */
    private final JTree tree;
    /**
     * Source of the columns and the cell values; its listener is registered in the constructor.
     */
    private final TreeTableModel treeTableModel;

    public TreeTableModelAdapter(final TreeTableModel treeTableModel, final JTree tree) {
        this.tree = tree;
        this.treeTableModel = treeTableModel;

        // Expanding or collapsing changes how many rows there are and which node each row shows,
        // so the whole table is reported changed rather than single rows.
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(final TreeExpansionEvent event) {
                fireTableDataChanged();
            }

            @Override
            public void treeCollapsed(final TreeExpansionEvent event) {
                fireTableDataChanged();
            }
        });

        // The table is told once the tree has taken the change into account.
        treeTableModel.addTreeModelListener(new TreeModelListener() {
            @Override
            public void treeNodesChanged(final TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            @Override
            public void treeNodesInserted(final TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            @Override
            public void treeNodesRemoved(final TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            @Override
            public void treeStructureChanged(final TreeModelEvent e) {
                delayedFireTableDataChanged();
            }
        });
    }

    public TreeTableModel getTreeTableModel() {
        return treeTableModel;
    }

    /**
     * Whether the path is shown, that is all its ancestors are expanded.
     */
    public boolean isVisible(final TreePath path) {
        return tree.isVisible(path);
    }

    @Override
    public int getColumnCount() {
        return treeTableModel.getColumnCount();
    }

    @Override
    public String getColumnName(final int column) {
        return treeTableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        return treeTableModel.getColumnClass(column);
    }

    @Override
    public int getRowCount() {
        // Follows what is expanded: a shown root, expanded, with three collapsed children gives 4
        // rows; expanding one child that has two children gives 6.
        return tree.getRowCount();
    }

    protected Object nodeForRow(final int row) {
        // getPathForRow gives null for a row outside the tree's rows, so nodeForRow returns null,
        // and getValueAt and isCellEditable fall back to null and false instead of passing a null
        // node to the model.
        final TreePath treePath = tree.getPathForRow(row);
        return treePath == null ? null : treePath.getLastPathComponent();
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        final Object node = nodeForRow(row);
        return node == null ? null : treeTableModel.getValueAt(node, column);
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        final Object node = nodeForRow(row);
        return node != null && treeTableModel.isCellEditable(node, column);
    }

    private void delayedFireTableDataChanged() {
        // invokeLater runs the notification after the current event has been handled, so the tree
        // has already updated its rows when the table reads them through getPathForRow.
        SwingUtilities.invokeLater(this::fireTableDataChanged);
    }
}
