/*
 * Declares the contract for a tree of managed objects: nodes are found by Key, paths come from a
 * pluggable TreePathFactory, and listeners hear of inserts, removals and changes. Traversal goes
 * through a NodeVisitor, whose enter, process and leave calls bracket the work on each node, or
 * over one node's children with a Predicate.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;

import java.util.Iterator;
import java.util.function.Predicate;

public interface HierarchyManager {



    void reset();

    void setPathFactory(TreePathFactory factory);

    Node getRoot();

    void nodeChanged(Key key, boolean removedFromModel);

    void deleteChild(Key key);

    HierarchyManager.TreePath findPath(Key key);

    Node findNode(Key key);

    void process(NodeVisitor visitor);

    void processChildren(Node father, Predicate<Node> visitor);

    void addListener(Listener listener);

    int getDepth();

    public interface NodeVisitor {

        /**
         * permette di avviare transazioni,
         */
        void enter(Node node);


        /**
         * esegue operazioni sul nodo. Adatto sia per aggregazioni con i figli , es somma volumi, sia per preparare
         * la sostituzione del nodo (in un sort per esempio)
         */
        void process(Node node);


        /**
         * Closes what enter opened for the node, such as a transaction, after process has run.
         */
        void leave(Node node);
    }



    /**
     * Besides its position in the tree, a node carries its checkable state and the checker, sorter
     * and order swapper it uses.
     */
    public interface Node extends CheckableNode {
        Node getParent();

        Key getKey();

        ManagedObject getMo();

        Iterator children();

        int getChildrenCount();

        boolean isLeaf();

        Node getChild(int index);

        int getChildPos(Node node);

        TreePath getPath();

        MoCheckFunctor getChecker();

        HierarchyManagerBuilder.Sorter getSorter();

        HierarchyManagerBuilder.OrderSwapper getOrderSwapper();

        boolean reorderAllowed(boolean value);

        void sortChildren();

        boolean isVisible();
    }

    public interface Listener {
        void nodeInserted(TreePath parentPath, Node node);

        /**
         * indexInParent is the position the node held under its parent, reported together with
         * both the removed path and the parent path.
         */
        void nodeRemoved(TreePath pathToBeRemoved, TreePath parent_path, Node removedNode, int indexInParent);

        void nodeChanged(TreePath p, boolean removedFromModel);
    }

    /**
     * A path exposes its parent path, its last node and its level, and pathByAddingChild extends
     * it by one node.
     */
    public interface TreePath {
        TreePath getParentPath();

        Node getLastPathComponent();

        TreePath pathByAddingChild(Node child);

        int getLevel();

    }

    public interface TreePathFactory {
        TreePath create(Node[] nodes);
    }
}
