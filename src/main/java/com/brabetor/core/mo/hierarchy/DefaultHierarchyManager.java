/*
 * Builds and keeps a tree of DefaultNode objects over the managed objects of one MoSet.
 * Parent-to-child links come from Association objects that the declare overloads register under
 * the father's object type. Those, together with sorters, order swappers and check functors per
 * object type, must be registered before init, which builds the root and populates it. A
 * key-to-node index serves lookups, and mutations are reported to listeners as tree paths. reset
 * rebuilds the whole tree from the same root and notifies listeners, and both init and reset clear
 * the caches of every association and sorter afterwards.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.function.Predicate;

public class DefaultHierarchyManager implements HierarchyManager {

    private final MoSet moSet;
    /**
     * One father type can hold several associations; each one added under that type is kept.
     */
    private final MultiValuesHashMap<ObjectType, Association> fatherAssociation = new MultiValuesHashMap<>();

    /**
     * Null until init runs; getDepth and reset dereference it, so they need init to have been
     * called first.
     */
    private DefaultNode rootNode;
    private final Map<ObjectType, HierarchyManagerBuilder.Sorter> sorters = new HashMap<>();
    private final Map<ObjectType, HierarchyManagerBuilder.OrderSwapper> orderSwappers = new HashMap<>();
    private final Map<ObjectType, MoCheckFunctor> checkers = new HashMap<>();
    private MoCheckFunctor defaultChecker;
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Index from managed-object key to tree node, used by findNode, findPath, nodeChanged and
     * deleteChild, and filled through registerNodeInCache and createChild.
     */
    private final Map<Key, DefaultNode> nodeByKey = new HashMap<>();

    /**
     * Package-visible and replaceable through setPathFactory; the default builds paths backed by
     * plain node arrays.
     */
    TreePathFactory pathFactory = new DefaultTreePathFactory();

    public DefaultHierarchyManager(final MoSet moSet) {
        this.moSet = moSet;
    }

    @Override
    public void setPathFactory(final TreePathFactory pathFactory) {
        this.pathFactory = pathFactory;
    }

    @Override
    public Node getRoot() {
        return rootNode;
    }

    public TreePath createChild(final ManagedObject parent, final ManagedObject child) {
        // A null parent means the child goes under the root. Otherwise the parent must already be
        // in the key index, or null is returned and nothing is added.
        final DefaultNode node = parent == null ? (DefaultNode) getRoot() : (DefaultNode) findNode(parent.getKey());
        if (node == null) {
            return null;
        }
        nodeByKey.put(child.getKey(), node);
        return node.createChild(child);
    }

    @Override
    public void nodeChanged(final Key keyChanged, final boolean parentIsImpacted) {
        // Keys missing from the index are ignored silently. The same holds in deleteChild.
        final DefaultNode node = (DefaultNode) findNode(keyChanged);
        if (node == null) {
            return;
        }
        node.triggerChanges(parentIsImpacted);
    }

    @Override
    public void deleteChild(final Key key) {
        final Node node = findNode(key);
        if (node == null) {
            return;
        }
        // The entry is dropped from the index before the node's parent removes it from the tree.
        nodeByKey.remove(key);
        ((DefaultNode) node.getParent()).deleteChild(key);
    }

    @Override
    public TreePath findPath(final Key key) {
        DefaultNode node = nodeByKey.get(key);
        if (node == null) {
            return null;
        }
        return node.getPath();
    }

    @Override
    public Node findNode(final Key key) {
        DefaultNode node = nodeByKey.get(key);
        if (node == null) {
            return null;
        }
        return node;
    }

    @Override
    public void process(final NodeVisitor visitor) {
        processInternal(visitor, getRoot());
    }

    @Override
    public void addListener(final Listener listener) {
        listeners.add(listener);
    }

    @Override
    public int getDepth() {
        final Stack<Node> stack = new Stack<>();
        return getDepth(rootNode, stack);
    }

    /**
     * Returns the number of nodes on the longest root-to-leaf path, counting the root. For root →
     * A → B it returns 3, and a root with no children gives 1. The stack serves only to measure
     * the current path length.
     */
    private int getDepth(final Node node, final Stack<Node> depth) {
        depth.push(node);
        int max = depth.size();
        final Iterator iterator = node.children();
        while (iterator.hasNext()) {
            Node child = (Node) iterator.next();
            max = Math.max(max, getDepth(child, depth));
        }
        depth.pop();
        return max;
    }

    /**
     * Visits nodes in pre-order: enter and process run before the children are walked, and leave
     * runs after all descendants are done. A null root makes the walk a no-op.
     */
    private void processInternal(final NodeVisitor visitor, final Node node) {
        if (node == null) {
            return;
        }
        visitor.enter(node);
        visitor.process(node);
        final Iterator iterator = node.children();
        while (iterator.hasNext()) {
            Node child = (Node) iterator.next();
            processInternal(visitor, child);
        }
        visitor.leave(node);
    }

    public <T> void declare(final Field<T> fatherField, final Field<T> childField) {
        // The association is stored under the father field's object type; the child type comes
        // from the child field.
        DirectAssociation association = new DirectAssociation<>(fatherField, childField.getObjectType(), childField);
        fatherAssociation.add(fatherField.getObjectType(), association);
    }

    public <T> void declare(final Field<T> fatherField, final Field<T> childField, final MoFilter fatherFilter, final MoFilter childFilter) {
        DirectAssociation association = new FilteredDirectAssociation<>(fatherField, childField.getObjectType(), childField, fatherFilter, childFilter);
        fatherAssociation.add(fatherField.getObjectType(), association);
    }

    public void declare(final Field[] fatherFields, final Field[] childFields, final MoFilter fatherFilter, final MoFilter childFilter) {
        Association association = new MultipleAndFilteredDirectAssociation(fatherFields, childFields, fatherFilter, childFilter);
        // Keyed by the first father field's type, so the father array must not be empty or an
        // ArrayIndexOutOfBoundsException follows. All father fields are expected to share that
        // type.
        fatherAssociation.add(fatherFields[0].getObjectType(), association);
    }

    public <T, U> void declare(final Field<T> fatherField, final Field<U> childField, final Field<T> fatherFieldInAsso, final Field<U> childFieldInAsso) {
        // Links fathers and children through a separate association table, using the two extra
        // fields that refer back to the father and the child.
        TableAssociation association = new TableAssociation<>(fatherField, childField, fatherFieldInAsso, childFieldInAsso);
        fatherAssociation.add(fatherField.getObjectType(), association);
    }

    public <T, U> void declare(final Field<T> fatherField, final Field<U> childField, final Field<T> fatherFieldInAsso, final Field<U> childFieldInAsso,
                               final MoFilter fatherFilter, final MoFilter childFilter) {
        FilteredTableAssociation association = new FilteredTableAssociation(fatherField, childField, fatherFieldInAsso, childFieldInAsso, fatherFilter, childFilter);
        fatherAssociation.add(fatherField.getObjectType(), association);
    }

    public DefaultHierarchyManager init(final ManagedObject root) {
        // Any previous tree is dropped from the index before the new root is built.
        nodeByKey.clear();
        if (moSet.contains(root.getKey())) {
            rootNode = new DefaultNode(null, root, this);
        } else {
            // When the root key is not in the set, this anonymous subclass makes getMo return the
            // object passed in directly instead of relying on the base DefaultNode.
            rootNode = new DefaultNode(null, root, this) {
                @Override
                public ManagedObject getMo() {
                    return root;
                }
            };
        }
        rootNode.populate();
        // Caches are cleared only after populate has finished, so caches filled while building
        // this tree do not carry over to the next build.
        clearCaches();
        return this;
    }

    private void clearCaches() {
        Iterator<ObjectType> iterator = fatherAssociation.keys();
        while (iterator.hasNext()) {
            final ObjectType objectType = iterator.next();
            final List<Association> associations = fatherAssociation.get(objectType);
            for (Association association : associations) {
                association.clearCache();
            }
        }
        for (Map.Entry<ObjectType, HierarchyManagerBuilder.Sorter> entry : sorters.entrySet()) {
            HierarchyManagerBuilder.Sorter sorter = entry.getValue();
            sorter.clearCache();
        }
    }

    @Override
    public void reset() {
        nodeByKey.clear();
        // The index is cleared and the root added back by hand, so the root stays findable by key
        // while its subtree is rebuilt.
        nodeByKey.put(rootNode.getKey(), rootNode);
        rootNode.reset();
        rootNode.populate();
        clearCaches();
        // Listeners see a single change on the root with parentIsImpacted true, rather than
        // per-node events for the rebuilt subtree.
        rootNode.triggerChanges(true);

        // Association and sorter caches are cleared a second time, after listeners have reacted to
        // the change event.
        Iterator<ObjectType> iterator = fatherAssociation.keys();
        while (iterator.hasNext()) {
            final ObjectType objectType = iterator.next();
            final List<Association> associations = fatherAssociation.get(objectType);
            for (Association association : associations) {
                association.clearCache();
            }
        }
        for (Map.Entry<ObjectType, HierarchyManagerBuilder.Sorter> entry : sorters.entrySet()) {
            HierarchyManagerBuilder.Sorter sorter = entry.getValue();
            sorter.clearCache();
        }
    }

    public List<Association> getAssociation(final ObjectType objectType) {
        return fatherAssociation.get(objectType);
    }

    public MoSet getMoSet() {
        return moSet;
    }

    void registerSorter(final ObjectType father, final HierarchyManagerBuilder.Sorter childSorter) {
        // Only one sorter is kept per father type; registering again replaces the earlier one. The
        // same holds for order swappers and typed checkers.
        sorters.put(father, childSorter);
    }

    void registerOrderSwapper(final ObjectType father, final HierarchyManagerBuilder.OrderSwapper childOrderSwapper) {
        orderSwappers.put(father, childOrderSwapper);
    }

    void registerChecker(final MoCheckFunctor moCheckFunctor) {
        // The default checker applies to every object type that has no checker of its own.
        defaultChecker = moCheckFunctor;
    }

    void registerChecker(final ObjectType objectType, final MoCheckFunctor moCheckFunctor) {
        checkers.put(objectType, moCheckFunctor);
    }

    public void sort(final ObjectType objectType, final DefaultNode parent, final DefaultNode[] child) {
        final HierarchyManagerBuilder.Sorter sorter = sorters.get(objectType);
        // Without a registered sorter the children keep the order they already had in the array.
        if (sorter != null) {
            sorter.sort(parent, child);
        }
    }

    public HierarchyManagerBuilder.Sorter getSorter(final ObjectType objectType) {
        return sorters.get(objectType);
    }

    public HierarchyManagerBuilder.OrderSwapper getOrderSwapper(final ObjectType objectType) {
        return orderSwappers.get(objectType);
    }

    void fireCreateNode(final TreePath parentPath, final Node node) {
        // Listeners are notified in the order they were added.
        for (Listener listener : listeners) {
            listener.nodeInserted(parentPath, node);
        }
    }

    void fireDeleteNode(final TreePath parentPath, final TreePath path, final Node node, final int nodeIndexBeforeDeletion) {
        for (Listener listener : listeners) {
            listener.nodeRemoved(parentPath, path, node, nodeIndexBeforeDeletion);
        }
    }

    void fireChangeNode(final Node node, final boolean parentIsImpacted) {
        // The path is computed once and shared by all listeners.
        TreePath path = node.getPath();
        for (Listener listener : listeners) {
            listener.nodeChanged(path, parentIsImpacted);
        }
    }

    public boolean getCheckState(final ManagedObject mo) {
        final MoCheckFunctor checker = getCheckerImpl(mo.getObjectType());
        // An object whose type has no checker and no default counts as unchecked; getCheckEnable
        // likewise reports it as disabled.
        return checker != null && checker.isChecked(mo, this);
    }

    public boolean getCheckEnable(final ManagedObject mo) {
        final MoCheckFunctor checker = getCheckerImpl(mo.getObjectType());
        return checker != null && checker.isEnable(mo);
    }

    public MoCheckFunctor getChecker(final ObjectType objectType) {
        final MoCheckFunctor checker = getCheckerImpl(objectType);
        // Returns the MoCheckFunctor.NULL instance in place of null, so callers never get a
        // missing checker.
        return checker == null ? MoCheckFunctor.NULL : checker;
    }

    private MoCheckFunctor getCheckerImpl(final ObjectType objectType) {
        final MoCheckFunctor specificChecker = checkers.get(objectType);
        if (specificChecker == null) {
            return defaultChecker;
        }
        return specificChecker;
    }

    public ManagedObject getMo(final Key key) {
        return moSet.getMo(key);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void declare(final Field[] fatherFields, final Field[] childFields) {
        MultipleDirectAssociation association = new MultipleDirectAssociation(fatherFields, childFields);
        // Same keying rule as the filtered multi-field declare: the first father field's type, so
        // the array must not be empty.
        fatherAssociation.add(fatherFields[0].getObjectType(), association);
    }

    public void declare(final ObjectType father, final HierarchyManagerBuilder.HierarchyBasedFunctor functor) {
        FunctorBasedAssociation functorBasedAssociation = new FunctorBasedAssociation(functor);
        // Child lookup for this father type goes through a functor-based association.
        fatherAssociation.add(father, functorBasedAssociation);
    }

    void registerNodeInCache(final Key key, final DefaultNode node) {
        nodeByKey.put(key, node);
    }

    @Override
    public void processChildren(final HierarchyManager.Node parentNode, final Predicate<HierarchyManager.Node> functor) {
        // Depth-first, pre-order walk below parentNode, with parentNode itself excluded. A false
        // result skips that node's subtree and its remaining siblings, but only at that level:
        // with root children A(A1, A2) and B, false at A1 skips A2, yet B is still visited.
        Iterator iterator = parentNode.children();
        while (iterator.hasNext()) {
            HierarchyManager.Node childNode = (HierarchyManager.Node) iterator.next();
            if (!functor.test(childNode)) {
                return;
            }
            if (childNode.getChildrenCount() > 0) {
                processChildren(childNode, functor);
            }
        }
    }

    public void processParents(final HierarchyManager.Node node, final Predicate<HierarchyManager.Node> functor) {
        // Walks upward from the node's parent, with the node itself excluded, until the root has
        // been tested or the predicate returns false.
        HierarchyManager.Node parentNode = node.getParent();
        while (parentNode != null) {
            if (!functor.test(parentNode)) {
                return;
            }
            parentNode = parentNode.getParent();
        }
    }

    /**
     * Paths here are immutable views over node arrays. Parent and child paths are new, copied
     * arrays that are one shorter or one longer, and the level equals the number of nodes, so the
     * root-only path has level 1.
     */
    private static class DefaultTreePathFactory implements TreePathFactory {

        @Override
        public TreePath create(final Node[] nodes) {
            return new TreePath() {

                @Override
                public TreePath getParentPath() {
                    // A one-node path yields a parent path with no nodes.
                    Node[] objects = new Node[nodes.length - 1];
                    System.arraycopy(nodes, 0, objects, 0, objects.length);
                    return DefaultTreePathFactory.this.create(objects);
                }

                @Override
                public Node getLastPathComponent() {
                    return nodes[nodes.length - 1];
                }

                @Override
                public TreePath pathByAddingChild(final Node last) {
                    Node[] objects = new Node[nodes.length + 1];
                    System.arraycopy(nodes, 0, objects, 0, objects.length - 1);
                    objects[objects.length - 1] = last;
                    return DefaultTreePathFactory.this.create(objects);
                }

                @Override
                public int getLevel() {
                    return nodes.length;
                }
            };
        }
    }
}
