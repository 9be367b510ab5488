/*
 * Shows managed objects from a hierarchy model as a Swing tree whose nodes are
 * HierarchyManager.Node values, each labelled by a stringifier. Keys are turned into TreePaths
 * through the DefaultMoTreeModel whenever nodes are expanded, selected or scrolled to. A selection
 * listener copies the tree selection into the shared MoSelectionHandler, grouped by object type,
 * and keeps that grouping in lastSelectedMosByObjectType. The drag gesture listener later reads
 * that map as its payload. State snapshots record expanded and selected keys rather than paths, so
 * refreshHierarchy can rebuild the model and then reapply them.
 */
package com.brabetor.gui.mo.jtree;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.dnd.DragAction;
import com.brabetor.gui.mo.dnd.DragAndDropHelper;
import com.brabetor.gui.mo.dnd.DropAction;
import com.brabetor.gui.mo.dnd.TransferableManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.Point;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class JMoTree extends JTree {

    private final ReadOnlyMoSet moSet;
    private final MoSelectionHandler selectionHandler;

    /**
     * Holds the managed objects of the current tree selection, grouped by object type; it is
     * replaced on every selection change and tells the listener which types to clear next time.
     */
    private final MultiValuesHashMap<ObjectType, ManagedObject> lastSelectedMosByObjectType = new MultiValuesHashMap<>();

    private final MoDescriptionHandler descriptionHandler;
    /**
     * Entries here take precedence over the description handler's stringifier for the same object
     * type.
     */
    private final Map<ObjectType, MoStringifier> specificStringifiers;

    /**
     * Stays null when the tree is built for a tree table until setPopupMenu supplies one;
     * addAction, addSeparator and showPopupMenu use it directly.
     */
    private JMoPopupMenu popupMenu;

    /**
     * Gets one entry for each setAsDroppable call; getDropTargets hands out copies of this list.
     */
    private final List<DropTarget> dropTargets = new ArrayList<>();

    /**
     * Gets one entry for each setAsDraggable call, alongside the gesture recognizer created there.
     */
    private final List<MoDragGestureListener> dragGesturesListeners = new ArrayList<>();

    JMoTree(MoSet moSet, DefaultMoTreeModel model, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
            TreeCellRenderer treeCellRenderer, boolean inTreeTable, Map<ObjectType, MoStringifier> specificStringifiers) {
        // Starts without a model; the fields the renderer and listeners read are assigned before
        // setModel installs the real one.
        super((TreeModel) null);

        this.descriptionHandler = descriptionHandler;
        this.specificStringifiers = specificStringifiers;
        // Single selection by default; setAsMultipleSelection switches the mode to discontiguous
        // selection.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;

        setModel(model);

        addTreeSelectionListener(getMultipleSelectionsListener());

        setCellRenderer(treeCellRenderer);

        // JTree only asks its renderer for per-node tooltips once it is registered with the
        // ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(this);  

        if (!inTreeTable) {
            popupMenu = JMoPopupMenu.getDefaultTreePopupMenu(this);
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Opens on the platform popup trigger or on any press with the right button
                    // down, but only while some path is selected.
                    if (e.isPopupTrigger() || ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)) {
                        final TreePath selectionPath = getSelectionPath();
                        if (selectionPath == null) {
                            return;
                        }
                        showPopupMenu(e);
                    }
                }

            });
        }
    }

    public void refreshHierarchy() {
        // The snapshot holds keys, not TreePaths, so it still applies after the model rebuilds its
        // nodes; keys that no longer resolve to a path are skipped on restore.
        JMoTreeState currentState = getCurrentState();
        getModel().refreshHierarchy();
        currentState.restore();
        revalidate();
    }

    @Override
    public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Every value the model hands out is a HierarchyManager.Node, so the cast assumes that
        // node type.
        final ManagedObject mo = ((HierarchyManager.Node) value).getMo();
        return getStringifiedMo(mo);
    }

    public String getStringifiedMo(ManagedObject mo) {
        return getStringifiedMo(mo, specificStringifiers, moSet, descriptionHandler);
    }

    static String getStringifiedMo(ManagedObject mo, Map<ObjectType, MoStringifier> specificStringifiers, ReadOnlyMoSet moSet,
            MoDescriptionHandler descriptionHandler) {
        // Lookup order is the specific map, then the description handler, then the key's own
        // toString; a type found in neither gets its key text as label.
        if (specificStringifiers.containsKey(mo.getObjectType())) {
            final MoStringifier moStringifier = specificStringifiers.get(mo.getObjectType());
            return moStringifier.toString(mo, moSet);
        }
        final MoStringifier stringifier = descriptionHandler.getStringifier(mo.getObjectType());
        if (stringifier == null) {
            return mo.getKey().toString();
        }
        return stringifier.toString(mo, moSet);
    }

    public JMoTreeState getCurrentState() {
        TreeKeyManager treeKeyManager = new TreeKeyManagerImpl();
        return getCurrentState(treeKeyManager);
    }

    public JMoTreeState getCurrentState(TreeKeyManager treeKeyManager) {
        final DefaultMoTreeModel model = getModel();

        // JTree returns null here when the root itself is not expanded, in which case no expanded
        // keys are recorded.
        final Enumeration<TreePath> expandedDescendants = getExpandedDescendants(new TreePath(getModel().getRoot()));
        if (expandedDescendants != null) {
            while (expandedDescendants.hasMoreElements()) {
                TreePath path = expandedDescendants.nextElement();
                final Key key = model.getKeyFromSwingPath(path);
                treeKeyManager.addKey(key);
            }
        }

        // Selected keys are stored next to the expanded ones, so one manager carries the whole
        // view state.
        treeKeyManager.addSelectedKeys(getCurrentSelectedKeys(model));

        // The returned state keeps the key manager, so apply can replay the same keys onto another
        // JMoTree, while restore targets this tree.
        return new JMoTreeState() {
            @Override
            public void restore() {
                apply(JMoTree.this);
            }

            @Override
            public void apply(JMoTree moTree) {
                // Collapsing a row hides its descendants, so getRowCount is re-read on each pass;
                // with a visible root, collapsing row 0 leaves a single row and the loop ends.
                for (int i = 0; i < moTree.getRowCount(); i++) {
                    moTree.collapseRow(i);
                }
                // expand(Key) opens the parent for leaf keys, so a recorded leaf still becomes
                // visible.
                for (Key key : treeKeyManager.getExpandedKeys()) {
                    moTree.expand(key);
                }
                List<TreePath> pathsToSelect = new ArrayList<>();
                for (Key key : treeKeyManager.getSelectedKeys()) {
                    final TreePath swingPath = moTree.getModel().getSwingPath(key);
                    if (swingPath != null) {
                        pathsToSelect.add(swingPath);
                    }
                }
                // The old selection is replaced only when at least one stored key still resolves
                // to a path.
                if (!pathsToSelect.isEmpty()) {
                    moTree.setSelectionPaths(pathsToSelect.toArray(new TreePath[0]));
                }
            }
        };
    }

    public void expandAndSelect(Key moKey) {
        expand(moKey);
        select(moKey);
    }

    public void select(Key moKey) {
        final DefaultMoTreeModel model = getModel();
        TreePath selectedPath = model.getSwingPath(moKey);
        if (selectedPath != null) {
             setSelectionPath(selectedPath);
        }
    }

    public void expandPaths(List<ManagedObject> mos) {
        if (mos == null) {
            return;
        }
        // Converts the objects to their keys so the key-based expand can resolve each one through
        // the model.
        Key[] keys = com.brabetor.core.mo.MoUtils.getKeys(mos.toArray(new ManagedObject[0]));
        expand(keys);

    }

    public void ensureVisible(Key moKey) {
        final DefaultMoTreeModel model = getModel();
        TreePath path = model.getSwingPath(moKey);
        if (path != null) {
            // Keys with no path in the current model are ignored rather than scrolled to.
            scrollPathToVisible(path);
        }
    }

    public void expand(Key moKey) {
        expand(new Key[] { moKey });
    }

    public void expand(Key[] keys) {
        final DefaultMoTreeModel model = getModel();

        // A leaf cannot be expanded, so its parent path is expanded to make it visible instead;
        // JTree ignores a null parent path, as for a leaf root.
        for (Key key : keys) {
            TreePath path = model.getSwingPath(key);
            if (path != null) {
                if (model.isLeaf(path.getLastPathComponent())) {
                    expandPath(path.getParentPath());
                } else {
                    expandPath(path);
                }
            }
        }
    }
    
    public void setPopupMenu(JMoPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    public void addAction(Action action) {
        popupMenu.add(action);
    }

    public void addSeparator(JSeparator separator) {
        popupMenu.add(separator);
    }
    
    private void showPopupMenu(MouseEvent e) {
        final int x = e.getX();
        final int y = e.getY();
        // Hiding first means a menu left open by an earlier click is closed before being shown at
        // the new point.
        popupMenu.setVisible(false);
        popupMenu.show((JComponent)e.getSource(), x, y);
    }

    public JMoPopupMenu getPopupMenu() {
        return popupMenu;
    }

    public void collapsePaths(TreePath[] paths) {
        for (TreePath selectionPath : paths) {
            collapsePath(selectionPath);
        }
    }

    public void expandPaths(TreePath[] paths) {
        for (TreePath selectionPath : paths) {
            expandPath(selectionPath);
        }
    }

    /**
     * Expande el árbol hasta cierto nivel de profundidad.
     * 
     * @param level Nivel de profundidad.
     */
    public void expandAtLevel(int level) {

        // Rows are collapsed from the last index down so earlier indexes stay valid; the loop
        // starts one past the last row, which JTree ignores, and keeps a visible root's row open.
        final int firstRow = isRootVisible() ? 1 : 0;
        for (int row = getRowCount(); row >= firstRow; row--) {
            collapseRow(row);
        }

        final List<HierarchyManager.Node> nodesToExpand = new ArrayList<>();

        final DefaultMoTreeModel currentModel = getModel();
        currentModel.processNodes(new HierarchyManager.NodeVisitor() {

            @Override
            public void enter(HierarchyManager.Node node) {
            }

            @Override
            public void process(HierarchyManager.Node node) {
                // With level 1, every node whose path level is 2 or less is collected; expanding a
                // leaf later has no effect in JTree.
                int pathCount = node.getPath().getLevel();
                if (pathCount <= level + 1) {
                    nodesToExpand.add(node);
                }
            }

            @Override
            public void leave(HierarchyManager.Node node) {
            }

        });

        // Expansion happens only after the visitor has walked every node, in the order the nodes
        // were visited.
        for (HierarchyManager.Node node : nodesToExpand) {
            TreePath swingPath = currentModel.getSwingPath(node.getPath());
            expandPath(swingPath);
        }

    }

    /**
     * Returns a copy, so callers cannot change the stored list.
     */
    List<DropTarget> getDropTargets() {
        return new ArrayList<>(dropTargets);
    }

    List<DragGestureListener> getDragGestureListeners() {
        return new ArrayList<>(dragGesturesListeners);
    }

    void setAsMultipleSelection() {
        getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }

    /**
     * Each call registers another recognizer on this tree, so calling it twice makes two listeners
     * react to the same gesture.
     */
    void setAsDraggable(DragAction dragAction, boolean allowRootDraggable) {
        DragSource dragSource = DragSource.getDefaultDragSource();
        MoDragGestureListener dragGestureListener = new MoDragGestureListener(dragAction, allowRootDraggable);
        dragGesturesListeners.add(dragGestureListener);
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, dragGestureListener);
    }

    void setAsDroppable(DropAction dropAction) {
        dropTargets.add(new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new MoDropTargetListener(dropAction)));
    }

    private TreeSelectionListener getMultipleSelectionsListener() {
        return new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                try {
                    // The busy indicator is switched off in the finally block, so an early return
                    // or exception cannot leave it on.
                    GUIUtils.busyOn(JMoTree.this);
                    final TreePath[] selectionsPaths = getSelectionPaths();
                    // No paths selected: every type that was selected last time is cleared in the
                    // handler, and the map is emptied.
                    if (selectionsPaths == null) {
                        Iterator<ObjectType> iterator = lastSelectedMosByObjectType.keys();
                        while (iterator.hasNext()) {
                            ObjectType objectType = iterator.next();
                            selectionHandler.clearSelection(objectType);
                        }
                        lastSelectedMosByObjectType.clear();
                        return;
                    }
                    // For example, two nodes of type A and one of type B give {A: [a1, a2], B:
                    // [b1]}.
                    MultiValuesHashMap<ObjectType, ManagedObject> newSelectedMosByObjectType = getNewMosFromSelectionsTreePath(selectionsPaths);
                    // This must run before addNewMosToLastSelectedMos, because it iterates the
                    // previous selection that the next call replaces.
                    clearLastSelectedObjectTypes(newSelectedMosByObjectType.keySet());
                    addNewMosToLastSelectedMos(newSelectedMosByObjectType);
                    forceSelectionNewMosSelected(newSelectedMosByObjectType);
                } finally {
                    GUIUtils.busyOff(JMoTree.this);
                }
            }

            private void addNewMosToLastSelectedMos(MultiValuesHashMap<ObjectType, ManagedObject> selectedMosByObjectType) {
                lastSelectedMosByObjectType.clear();
                for (Map.Entry<ObjectType, List<ManagedObject>> entry : selectedMosByObjectType.entries()) {
                    lastSelectedMosByObjectType.addAll(entry.getKey(), entry.getValue());
                }
            }

            private void forceSelectionNewMosSelected(MultiValuesHashMap<ObjectType, ManagedObject> selectedMosByObjectType) {
                // One forceSelect call per object type, passing all of that type's selected
                // objects together.
                for (Map.Entry<ObjectType, List<ManagedObject>> entry : selectedMosByObjectType.entries()) {
                    final List<ManagedObject> objectTypeMos = entry.getValue();
                    final ManagedObject[] mos = objectTypeMos.toArray(new ManagedObject[0]);
                    selectionHandler.forceSelect(mos);
                }
            }

            private void clearLastSelectedObjectTypes(Set<ObjectType> objectTypes) {
                // Types still selected are cleared with the selection listener suppressed, so
                // listeners never see an empty selection just before forceSelect; types no longer
                // selected are cleared normally so listeners are told.
                for (ObjectType objectType : lastSelectedMosByObjectType.keySet()) {
                    if (objectTypes.contains(objectType)) {
                        selectionHandler.runWithoutSelectionListener(() -> selectionHandler.clearSelection(objectType));
                    } else {
                        selectionHandler.clearSelection(objectType);
                    }
                }
            }

        };
    }

    @Override
    public DefaultMoTreeModel getModel() {
        return (DefaultMoTreeModel) super.getModel();
    }

    private MultiValuesHashMap<ObjectType, ManagedObject> getNewMosFromSelectionsTreePath(TreePath[] selectionsPaths) {
        final MultiValuesHashMap<ObjectType, ManagedObject> selectedMosByObjectType = new MultiValuesHashMap<>();
        for (TreePath selectionPath : selectionsPaths) {
            // Only the last component of each path matters; the objects are grouped by their own
            // object type.
            HierarchyManager.Node node = (HierarchyManager.Node) selectionPath.getLastPathComponent();
            final ManagedObject mo = node.getMo();
            selectedMosByObjectType.add(mo.getObjectType(), mo);
        }
        return selectedMosByObjectType;
    }

    private Key[] getCurrentSelectedKeys(DefaultMoTreeModel model) {
        final TreePath[] selectionsPaths = getSelectionPaths();

        if (selectionsPaths == null) {
            // An empty array rather than null, so addSelectedKeys can always receive the result.
            return new Key[0];
        }

        // Keys are kept in the same order as the selection paths.
        Key[] selectedKeys = new Key[selectionsPaths.length];
        for (int i = 0; i < selectionsPaths.length; i++) {
            TreePath selectionPath = selectionsPaths[i];
            selectedKeys[i] = model.getKeyFromSwingPath(selectionPath);
        }
        return selectedKeys;
    }

    public void selectNode(ManagedObject mo) {
        TreePath selectedPath = getModel().getSwingPath(mo.getKey());
        // Besides the tree selection, which fires the selection listener, the handler is also told
        // to select the object directly.
        setSelectionPath(selectedPath);
        selectionHandler.select(mo);
    }

    private class MoDragGestureListener implements DragGestureListener {

        final DragAction dragAction;
        private final boolean allowRootDraggable;

        private MoDragGestureListener(DragAction dragAction, boolean allowRootDraggable) {
            this.dragAction = dragAction;
            this.allowRootDraggable = allowRootDraggable;
        }

        @Override
        public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {

            final DefaultMoTreeModel model = getModel();
            // The root's object is used only to detect whether the root is part of the dragged
            // selection.
            ManagedObject rootMo = ((HierarchyManager.Node) model.getRoot()).getMo();

            // The payload comes from the last recorded selection, all object types flattened into
            // one list, not from the node under the gesture.
            List<ManagedObject> selectedMos = new ArrayList<>(lastSelectedMosByObjectType.values());

            if (selectedMos.isEmpty()) {
                return;
            }

            boolean hasRootInSelection = false;
            for (ManagedObject selectedMo : selectedMos) {
                if (MoUtils.equals(rootMo, selectedMo)) {
                    hasRootInSelection = true;
                    break;
                }
            }

            // A selection containing the root starts no drag unless the listener was created with
            // allowRootDraggable.
            if (!allowRootDraggable && hasRootInSelection) {
                return;
            }

            try {

                // The drag action is told about the objects before the drag starts; an
                // InvalidDnDOperationException from either call is swallowed, so no drag happens.
                dragAction.onDragGesture(selectedMos);

                DragAndDropHelper.startDrag(dragAction, selectedMos, dragGestureEvent, getName());

            } catch (InvalidDnDOperationException dndException) {
                // ignore
            }

        }

    }

    private class MoDropTargetListener implements DropTargetListener {

        private final DropAction dropAction;

        /**
         * Last object the pointer hovered during a drag; it becomes the drop target and is reset
         * to null on dragExit.
         */
        ManagedObject moOnFocus = null;

        HierarchyManager.Node nodeOnFocus;

        private MoDropTargetListener(DropAction dropAction) {
            this.dropAction = dropAction;
        }

        @Override
        public void dragEnter(DropTargetDragEvent targetEvent) {
        }

        @Override
        public void dragOver(DropTargetDragEvent targetEvent) {
            HierarchyManager.Node node = getCurrentNode(targetEvent);
            if (node == null) {
                return;
            }

            // Together these two checks expand every non-leaf node the pointer passes over and
            // record it as nodeOnFocus.
            if (!node.isLeaf() && node != nodeOnFocus) {
                nodeOnFocus = node;
            }

            if (!node.isLeaf() && node == nodeOnFocus) {
                expand(node.getMo().getKey());
            }

            final ManagedObject mo = node.getMo();
            // When the pointer is over empty space the method returns early, so moOnFocus keeps
            // the last object hovered.
            if (mo != null) {
                moOnFocus = mo;
            }
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent targetEvent) {
        }

        @Override
        public void drop(DropTargetDropEvent targetEvent) {
            TransferableManagedObject transferredManagedObject;
            try {
                // A transferable without the managed-object flavor, or one that fails to read,
                // ends the drop here.
                transferredManagedObject = (TransferableManagedObject) targetEvent.getTransferable().getTransferData(
                        TransferableManagedObject.MOS_FLAVOR);
            } catch (UnsupportedFlavorException | IOException e) {
                return;
            }

            final List<ManagedObject> mos = transferredManagedObject.getMos();
            // The target object is taken out of the dropped list so it is never passed as dropped
            // onto itself.
            mos.remove(moOnFocus);
            if (dropAction.rejectDrop(mos, moOnFocus)) {
                targetEvent.rejectDrop();
            } else {
                // The last argument says whether the drag came from a component with this tree's
                // name.
                dropAction.onDrop(mos, moOnFocus, transferredManagedObject.isSameComponent(getName()));
            }
        }

        @Override
        public void dragExit(DropTargetEvent targetEvent) {
            moOnFocus = null;
        }

        private HierarchyManager.Node getCurrentNode(DropTargetDragEvent targetEvent) {
            final Point location = targetEvent.getLocation();
            // Maps the pointer to the row under it; null when it is not over any row.
            final TreePath selectionPath = getPathForLocation(location.x, location.y);

            if (selectionPath == null) {
                return null;
            }

            return (HierarchyManager.Node) selectionPath.getLastPathComponent();
        }
    }

}
