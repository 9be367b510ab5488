package com.brabetor.client.tablemodels.deprecated;

import com.brabetor.gui.treetable.TreeTableModel;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree model of the tree tables: the tree part is a plain {@link DefaultTreeModel} (root set at
 * construction and by setRoot); subclasses give the columns and their values.
 */
public abstract class TreeTableModelImpl extends DefaultTreeModel implements TreeTableModel
{
    protected TreeTableModelImpl(TreeNode root, boolean asksAllowsChildren)
    {
        super(root, asksAllowsChildren);
    }

    /**
     * Only the tree column is editable, so that it receives the mouse events that expand and
     * collapse the nodes; the value columns are read-only.
     */
    @Override
    public boolean isCellEditable(Object node, int column)
    {
        return getColumnClass(column) == TreeTableModel.class;
    }
}
