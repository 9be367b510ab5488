/*
 * Listener bookkeeping for tree models: subclasses build each TreeModelEvent and pass it to the
 * protected fire methods, which deliver it through the matching callback to every registered
 * TreeModelListener. Registration goes through one EventListenerList keyed by the
 * TreeModelListener class. Each fire method takes a fresh array from getTreeModelListeners, so a
 * listener added or removed during delivery does not change the current round.
 */
package com.brabetor.gui.tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

/**
 * Base of the tree models: keeps the listeners and sends them the events of the subclass.
 */
public abstract class AbstractTreeModel implements TreeModel {

    /**
     * Subclasses can reach the list directly; the fire methods read only its TreeModelListener
     * entries.
     */
    protected final EventListenerList listenerList = new EventListenerList();

    @Override
    public void addTreeModelListener(final TreeModelListener listener) {
        listenerList.add(TreeModelListener.class, listener);
    }

    @Override
    public void removeTreeModelListener(final TreeModelListener listener) {
        listenerList.remove(TreeModelListener.class, listener);
    }

    public TreeModelListener[] getTreeModelListeners() {
        return listenerList.getListeners(TreeModelListener.class);
    }

    protected void fireTreeNodesChanged(final TreeModelEvent event) {
        // Listeners are told last added first, as Swing does.
        final TreeModelListener[] listeners = getTreeModelListeners();
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].treeNodesChanged(event);
        }
    }

    /**
     * Same reverse order as fireTreeNodesChanged: with listeners A then B added, B hears of the
     * insertion before A.
     */
    protected void fireTreeNodesInserted(final TreeModelEvent event) {
        final TreeModelListener[] listeners = getTreeModelListeners();
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].treeNodesInserted(event);
        }
    }

    protected void fireTreeNodesRemoved(final TreeModelEvent event) {
        final TreeModelListener[] listeners = getTreeModelListeners();
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].treeNodesRemoved(event);
        }
    }

    protected void fireTreeStructureChanged(final TreeModelEvent event) {
        final TreeModelListener[] listeners = getTreeModelListeners();
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].treeStructureChanged(event);
        }
    }
}
