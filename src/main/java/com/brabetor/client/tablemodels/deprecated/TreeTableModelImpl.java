package com.brabetor.client.tablemodels.deprecated;

import com.brabetor.gui.treetable.TreeTableModel;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree table model over a tree of DefaultTreeModel nodes; subclasses give the columns and the
 * cell values. Only the tree column (the one whose class is TreeTableModel) is editable, so that
 * it receives the clicks that expand and collapse the nodes.
 */
@SuppressWarnings({"serial", "rawtypes"})
public abstract class TreeTableModelImpl extends DefaultTreeModel implements TreeTableModel {

    public TreeTableModelImpl(TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        return getColumnClass(column) == TreeTableModel.class;
    }
}
