/*
 * Gives tree table models the shared parts of the TreeModel contract, while subclasses supply the
 * nodes through getChildCount, getChild, getValueAt and the column methods. Leaf status and child
 * indexes are derived from getChildCount and getChild. Listeners are kept in one
 * EventListenerList. Subclasses call a fire method after changing their nodes; it builds one
 * TreeModelEvent and hands it to each registered listener. A column is editable only when its
 * column class is TreeTableModel.class.
 */
package com.brabetor.gui.treetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of the tree table models: keeps the root and the listeners. Only the tree column (the one of
 * class {@link TreeTableModel}) is editable, so that its node can be expanded and collapsed.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

    /**
     * Protected and not final, so a subclass may replace the root; getRoot returns whatever it
     * holds at the moment, null included.
     */
    protected Object root;
    /**
     * Shared by the add and remove methods and by all four fire methods.
     */
    protected final EventListenerList listenerList = new EventListenerList();

    public AbstractTreeTableModel(final Object root) {
        this.root = root;
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public boolean isLeaf(final Object node) {
        // Leaf status comes only from the child count, so a node that can hold children but has
        // none is shown as a leaf.
        return getChildCount(node) == 0;
    }

    @Override
    public void valueForPathChanged(final TreePath path, final Object newValue) {
        // The nodes are not edited through the tree.
    }

    @Override
    public int getIndexOfChild(final Object parent, final Object child) {
        // Linear search that compares with equals, so with duplicate children the first match
        // wins: for children [a, b, a] and child a the result is 0.
        for (int i = 0; i < getChildCount(parent); i++) {
            if (getChild(parent, i).equals(child)) {
                return i;
            }
        }
        // No child matched; -1 is the TreeModel convention for a child not found under this
        // parent.
        return -1;
    }

    @Override
    public void addTreeModelListener(final TreeModelListener listener) {
        listenerList.add(TreeModelListener.class, listener);
    }

    @Override
    public void removeTreeModelListener(final TreeModelListener listener) {
        listenerList.remove(TreeModelListener.class, listener);
    }

    protected void fireTreeNodesChanged(final Object source, final Object[] path, final int[] childIndices,
                                        final Object[] children) {
        final TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
        // Each fire method sends the same event object to every listener, in the order of the
        // array getListeners returns.
        for (TreeModelListener listener : listenerList.getListeners(TreeModelListener.class)) {
            listener.treeNodesChanged(event);
        }
    }

    protected void fireTreeNodesInserted(final Object source, final Object[] path, final int[] childIndices,
                                         final Object[] children) {
        final TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
        for (TreeModelListener listener : listenerList.getListeners(TreeModelListener.class)) {
            listener.treeNodesInserted(event);
        }
    }

    protected void fireTreeNodesRemoved(final Object source, final Object[] path, final int[] childIndices,
                                        final Object[] children) {
        final TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
        for (TreeModelListener listener : listenerList.getListeners(TreeModelListener.class)) {
            listener.treeNodesRemoved(event);
        }
    }

    protected void fireTreeStructureChanged(final Object source, final Object[] path, final int[] childIndices,
                                            final Object[] children) {
        final TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
        for (TreeModelListener listener : listenerList.getListeners(TreeModelListener.class)) {
            listener.treeStructureChanged(event);
        }
    }

    @Override
    public Class getColumnClass(final int column) {
        // Every column defaults to Object, so no column is editable until a subclass returns
        // TreeTableModel.class for the tree column.
        return Object.class;
    }

    @Override
    public boolean isCellEditable(final Object node, final int column) {
        // Identity comparison of Class objects. The node is ignored, so editability is decided per
        // column, the same for every row.
        return getColumnClass(column) == TreeTableModel.class;
    }
}
