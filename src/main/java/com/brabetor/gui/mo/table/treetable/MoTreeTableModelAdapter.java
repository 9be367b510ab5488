package com.brabetor.gui.mo.table.treetable;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.MoTable;

import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

/**
 * Table model of a tree table: its rows are the rows the tree shows (so they follow the expanded
 * nodes), its columns those of the tree table model.
 */
public class MoTreeTableModelAdapter extends AbstractTableModel implements MoTable.FullMoModel {

    private final MoTreeTableModel treeTableModel;
    private final JTree tree;

    public MoTreeTableModelAdapter(final MoTreeTableModel treeTableModel, final JTree tree) {
        this.treeTableModel = treeTableModel;
        this.tree = tree;

        // Expanding or collapsing a node changes the rows.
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

        // Changes of the tree are told once the tree has taken them into account. A changed node
        // keeps the rows as they are, so the selection stays.
        tree.getModel().addTreeModelListener(new TreeModelListener() {
            @Override
            public void treeNodesChanged(final TreeModelEvent e) {
                SwingUtilities.invokeLater(() -> fireTableRowsUpdated(0, getRowCount() - 1));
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

    public MoTreeTableModel getTreeTableModel() {
        return treeTableModel;
    }

    public List getColumns() {
        return treeTableModel.getColumns();
    }

    public Column getColumn(final int index) {
        return treeTableModel.getColumn(index);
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
        return tree.getRowCount();
    }

    private HierarchyManager.Node nodeForRow(final int row) {
        final TreePath treePath = tree.getPathForRow(row);
        return treePath == null ? null : (HierarchyManager.Node) treePath.getLastPathComponent();
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        final HierarchyManager.Node node = nodeForRow(row);
        return node == null ? null : treeTableModel.getValueAt(node, column);
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        final HierarchyManager.Node node = nodeForRow(row);
        return node != null && treeTableModel.isCellEditable(node, column);
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        final HierarchyManager.Node node = nodeForRow(row);
        if (node != null) {
            treeTableModel.setValueAt(value, node, column);
        }
    }

    /**
     * The object shown at the row, or null when the row shows none.
     */
    public ManagedObject getManagedObjectAt(final int row) {
        final HierarchyManager.Node node = nodeForRow(row);
        return node == null ? null : node.getMo();
    }

    /**
     * The row showing the object with that key, or -1 when it is not shown (collapsed or absent).
     */
    public int getRow(final Key key) {
        final TreePath path = treeTableModel.find(key);
        return path == null ? -1 : tree.getRowForPath(path);
    }

    /**
     * Whether the node is shown, that is all its ancestors are expanded.
     */
    public boolean isVisible(final HierarchyManager.Node node) {
        final TreePath path = treeTableModel.getSwingPath(node.getPath());
        return path != null && tree.isVisible(path);
    }

    @Override
    public TableModel createFullModel(final boolean withIdentifier) {
        return treeTableModel.createFullModel(withIdentifier);
    }

    /**
     * The table clears its selection on a data change, while the tree keeps its selected paths: the
     * rows of those paths are selected again.
     */
    private void delayedFireTableDataChanged() {
        SwingUtilities.invokeLater(() -> {
            fireTableDataChanged();
            tree.getSelectionModel().resetRowSelection();
        });
    }
}
