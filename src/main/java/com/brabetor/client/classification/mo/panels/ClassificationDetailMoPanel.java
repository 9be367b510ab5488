/*
 * Shows and edits one classification as a tree of user-defined groups, their typology-description
 * associations and typology groups, all held in a shared MoSet. createTreePanel builds the tree in
 * a fixed order: it rebuilds the association objects from the typology groups, creates the
 * hierarchy manager over the segment's root group, wraps it in a tree model and tree panel, then
 * wires the toolbar, popup and drag-and-drop actions. Listeners registered once in the constructor
 * add nodes when associations or typology groups are created, and redraw a group when its
 * UdGroupLg data changes. The tree, model, hierarchy manager and action fields stay null until a
 * segment with a root group has been shown, so some methods check for null and others assume a
 * built tree. Other components drive the panel through PanelHandlerForGroupAction and
 * package-private methods that rebuild, refresh, renumber and reorder groups.
 */
package com.brabetor.client.classification.mo.panels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.ClassificationInternalModel;
import com.brabetor.client.classification.mo.actions.ActionFunctor;
import com.brabetor.client.classification.mo.actions.ConflictManager;
import com.brabetor.client.classification.mo.actions.DetailMoActionFactory;
import com.brabetor.client.classification.mo.actions.PanelClipboard;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.classification.mo.actions.copypaste.ActionHandler;
import com.brabetor.client.classification.mo.actions.copypaste.CopyTreeMoAction;
import com.brabetor.client.classification.mo.actions.copypaste.PasteFunctor;
import com.brabetor.client.classification.mo.actions.copypaste.PasteMoAction;
import com.brabetor.client.classification.mo.actions.delete.CutTreeMoAction;
import com.brabetor.client.classification.mo.actions.edition.UdGroupSwapper;
import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.client.classification.mo.renderers.UdGroupAssocMoStringifier;
import com.brabetor.client.classification.mo.renderers.UdGroupRenderer;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.classification.mo.utils.TimeLineCompositeIcon;
import com.brabetor.client.classification.mo.utils.TypologyGroupSorter;
import com.brabetor.client.classification.mo.utils.UdAssocHierarchyBasedFunctor;
import com.brabetor.client.classification.mo.utils.UdGroupAssocCache;
import com.brabetor.client.classification.mo.utils.UdGroupEditionSorter;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.hierarchy.DefaultHierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.dnd.DragAction;
import com.brabetor.gui.mo.dnd.DropAction;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.UdGroupCurrencyType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;
import com.brabetor.metamodel.typology.TSegmentTypeType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

class ClassificationDetailMoPanel extends JPanel implements PanelHandlerForGroupAction {
    /**
     * Prefix put in front of the generated EXT_CODE of groups that belong to a reporting
     * portfolio-classification segment.
     */
    private static final String REPORTING = "Reporting";
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    @NotNull
    private final ClassificationInternalModel internalModel;
    /**
     * Only handed on to DetailMoActionFactory, which builds every toolbar and popup action.
     */
    private final boolean isRightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    private final PanelClipboard panelClipboard;
    private final ConflictManager conflictManager;
    private final ClassificationDefinition classificationDefinition;
    private final ActionHandler actionHandler;
    /**
     * The copy and cut actions are kept in fields so updateCopyCutTreeAction can retarget them at
     * the object type of the current selection.
     */
    private CopyTreeMoAction copyTreeAction;
    private CutTreeMoAction cutTreeAction;
    /**
     * Rebuilt on each createTreePanel call and null until the first segment that has a root group
     * is shown.
     */
    private DefaultHierarchyManager hierarchyManager;
    private DefaultMoTreeModel defaultTreeModel;
    private JMoTree moClassificationTree;
    /**
     * Read by the drop handler to find the paste functor for the dragged type, so drops only work
     * once createActions has run.
     */
    private PasteMoAction pasteMoAction;
    /**
     * Replaced on every tree build, before the hierarchy manager is created, because
     * createHierarchyManager hands it to the association functor and the group sorter.
     */
    private UdGroupAssocCache udGroupAssocCache;




    ClassificationDetailMoPanel(
            MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler,
            PanelClipboard panelClipboard, ConflictManager conflictManager,
            ClassificationInternalModel internalModel, boolean isRightReadOnly) {
        // The tree panel is added to CENTER by updateTreeUI, so the BorderLayout must be set here.
        super(new BorderLayout());
        this.internalModel = internalModel;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.isRightReadOnly = isRightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.panelClipboard = panelClipboard;
        this.conflictManager = conflictManager;
        this.classificationDefinition = internalModel.getClassificationDefinition();
        this.actionHandler = internalModel.getActionHandler(panelClipboard);
        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("classification.edition")));
        // These listeners are registered once per panel, not per tree build, so they keep working
        // after updateTreeUI swaps in a new tree.
        addCreationListeners();
        // A change to any UdGroupLg field redraws the group it points to. The group key is built
        // from UD_GROUP_ID, and updateNodeInTree ignores the event while no hierarchy manager
        // exists.
        moSet.addUpdateChangeListener(UdGroupLgType.INSTANCE, (udGroupLgMo, field, value) -> {
            Key udGroupMoKey = KeyBuilder.createSingle(
                    UdGroupType.INSTANCE, udGroupLgMo.get(UdGroupLgType.UD_GROUP_ID));
            updateNodeInTree(udGroupMoKey);
        });
    }

    @Override
    public JPanel getPanel() {
        return this;
    }

    @Override
    public void updateTree(ManagedObject selectedMo) {
        updateTree(selectedMo.getKey());
    }

    @Override
    public Integer getClassificationId() {
        // Reads the ID of the root group, which identifies the classification. Before any tree has
        // been built this returns null instead of failing.
        return hierarchyManager == null ? null : hierarchyManager.getRoot().getKey().getValue(UdGroupType.ID);
    }

    @Override
    public ManagedObject createUdGroup(ManagedObject fatherMo, String name, MoSet moSet, MoAccess moAccess) {
        // Reserves exactly one new group ID; the same number keys the group and the hierarchy link
        // created below.
        Integer newUdGroupId = moAccess.getNextId(UdGroupType.INSTANCE, 1);
        ManagedObject udGroupMo = moSet.create(KeyBuilder.createSingle(UdGroupType.INSTANCE, newUdGroupId));
        // The new group inherits the father's segment; its name and code both start as the given
        // name.
        moSet.update(udGroupMo.getKey(), UdGroupType.UD_SEGMENT_ID, fatherMo.get(UdGroupType.UD_SEGMENT_ID));
        moSet.update(udGroupMo.getKey(), UdGroupType.EXT_NAME, name);
        moSet.update(udGroupMo.getKey(), UdGroupType.EXT_CODE, name);
        // The UdHierarchy record links ancestor = father ID to group = new ID. The hierarchy
        // manager declares this link for group parent-child edges.
        moSet.create(KeyBuilder.init(UdHierarchyType.INSTANCE).set(
                UdHierarchyType.ANCESTOR_ID, fatherMo.get(UdGroupType.ID)).set(
                UdHierarchyType.GROUP_ID, newUdGroupId).getKey());
        // Adds the node to the tree, expands the father and selects the new group.
        createChild(fatherMo, udGroupMo);
        return udGroupMo;
    }

    @Override
    public List<ManagedObject> getSelectedMosInTree() {
        // Returns null, not an empty list, when no tree exists, nothing is selected, or any
        // selected path fails to map to a key. A single unmappable path discards the whole result.
        if (moClassificationTree == null) {
            return null;
        }
        TreePath[] selectionPaths = moClassificationTree.getSelectionPaths();
        if (selectionPaths == null) return null;
        List<ManagedObject> selectedMos = new ArrayList<>();
        for (TreePath path : selectionPaths) {
            Key selectedKey = defaultTreeModel.getKeyFromSwingPath(path);
            if (selectedKey == null) return null;
            selectedMos.add(moSet.findMo(selectedKey));
        }
        return selectedMos;
    }

    @Override
    public ManagedObject getSelectedMoInTree() {
        // Uses the tree's single selection path, so with several rows selected only one MO comes
        // back. See getSelectedMosInTree for all of them.
        if (moClassificationTree == null) {
            return null;
        }
        TreePath selectionPath = moClassificationTree.getSelectionPath();
        Key selectedKey = defaultTreeModel.getKeyFromSwingPath(selectionPath);
        if (selectedKey == null) return null;
        return moSet.findMo(selectedKey);
    }

    @Override
    public DeleteMoFunctor createDeleteFunctor() {
        return new TreeDeleteMoFunctor();
    }

    private void updateNodeInTree(Key moKey) {
        // nodeChanged redraws the node in place without rebuilding the tree, so expansion and
        // selection stay as they are.
        if (hierarchyManager != null) {
            hierarchyManager.nodeChanged(moKey, false);
        }
    }

    void updateCopyCutTreeAction(ManagedObject mo) {
        // Safe to call before the actions exist; each action is updated only when it has been
        // created.
        if (mo == null) return;
        if (copyTreeAction != null) {
            copyTreeAction.setCurrentObjectType(mo.getObjectType());
        }
        if (cutTreeAction != null) {
            cutTreeAction.setCurrentObjectType(mo.getObjectType());
        }
    }

    /**
     * Rebuilds the whole tree for the segment last selected in the selection handler, using the
     * model's cache without reloading it. Expects a tree already built, since the current tree is
     * read immediately.
     */
    void updateTree(Key selectedMoKey) {
        // The state is captured from the old tree, because updateTreeUI replaces
        // moClassificationTree; it is then applied to the new tree so expanded rows survive the
        // rebuild.
        JMoTreeState state = moClassificationTree.getCurrentState();
        ManagedObject udSegmentMo = selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
        updateTreeUI(udSegmentMo, internalModel.getUdGroupAssocCache());
        state.apply(moClassificationTree);
        // Runs after the state is applied, so the requested key ends up expanded and selected even
        // if it was collapsed before.
        moClassificationTree.expandAndSelect(selectedMoKey);
        moClassificationTree.requestFocus();
    }

    /**
     * Unlike updateTree, this reloads the association cache first and does not try to keep the
     * expansion state or selection.
     */
    void reloadDataAndTreeUI(ManagedObject udSegmentMo) {
        internalModel.getUdGroupAssocCache().reload();
        updateTreeUI(udSegmentMo, internalModel.getUdGroupAssocCache());
    }

    /**
     * Pushes the current tree selection back through the selection handler, so listeners on that
     * handler see it again. Does nothing when nothing is selected.
     */
    void refreshTreePanel() {
        ManagedObject lastSelectedMo = getSelectedMoInTree();
        if (lastSelectedMo != null) {
            selectionHandler.select(lastSelectedMo);
        }
    }

    void removeTreeFocusListeners() {
        // Removes every focus listener the tree has at the moment of the call. Listeners added
        // later, or those on a tree built afterwards, are not affected.
        if (moClassificationTree == null) return;
        FocusListener[] focusListeners = moClassificationTree.getFocusListeners();
        for (FocusListener focusListener : focusListeners) {
            moClassificationTree.removeFocusListener(focusListener);
        }
    }

    private void createChild(ManagedObject fatherMo, ManagedObject childMo) {
        // Wraps the single child in an array to reuse the bulk variant, which returns the path of
        // the last child created.
        TreePath lastChildPath = createChild(fatherMo, new ManagedObject[]{childMo});
        if (lastChildPath != null) {
            // The parent path is expanded before selection so the new node is visible. A null path
            // (no node created) skips both steps but still revalidates.
            moClassificationTree.expandPath(lastChildPath.getParentPath());
            moClassificationTree.setSelectionPath(lastChildPath);
        }
        revalidate();
    }

    private void updateTreeUI(ManagedObject udSegmentMo, UdGroupAssocCache udGroupAssocCache) {
        // The previous tree panel is discarded completely; a new tree, model and set of actions
        // are created on every call.
        removeAll();
        add(createTreePanel(udSegmentMo, udGroupAssocCache), BorderLayout.CENTER);
        updateUI();
    }

    private void addCreationListeners() {
        // A new association is attached under whatever node is selected in the tree when the
        // creation event fires.
        moSet.addCreationChangeListener(UdGroupAssocTypoDescrType.INSTANCE, this::addNodeInTree);
        moSet.addCreationChangeListener(TypologyGroupType.INSTANCE, (typoGroupMo) -> {
            // Typology groups attach under the association last selected in the selection handler,
            // not under the tree selection. Both the tree and that association must exist or the
            // event is ignored.
            ManagedObject fatherMo = selectionHandler.getLastSelectedMo(UdGroupAssocTypoDescrType.INSTANCE);
            if (moClassificationTree == null) return;
            JMoTreeState state = moClassificationTree.getCurrentState();
            if (fatherMo == null) return;
            createChild(fatherMo, typoGroupMo);
            // Restores the captured expansion state, which createChild may have changed by
            // expanding and selecting the new node.
            state.restore();
        });
    }

    private JPanel createTreePanel(ManagedObject udSegmentMo, UdGroupAssocCache udGroupAssocCache) {
        ManagedObject rootUdGroupMo;
        // The cache is stored even when the early return below yields an empty panel, so the field
        // always holds the latest cache.
        this.udGroupAssocCache = udGroupAssocCache;
        // Without a segment, or with a segment whose root group cannot be found, the centre shows
        // an empty panel and the old tree fields keep their previous values.
        if (udSegmentMo == null || (rootUdGroupMo = ClassificationMoUtils.findRootUdGroupMo(udSegmentMo, moSet)) == null) {
            return new JPanel();
        }
        // Associations are rebuilt before the hierarchy manager is created, because the manager's
        // declarations use them to produce the association nodes under each group.
        createAssocBetweenTypoDescAndUdGroup();
        UdGroupAssocMoStringifier udAssocStringifier = new UdGroupAssocMoStringifier(udGroupAssocCache);
        // The order below matters: the model wraps the hierarchy manager, the tree panel wraps the
        // model, and createActions needs moClassificationTree to be set.
        createHierarchyManager(rootUdGroupMo);
        defaultTreeModel = new DefaultMoTreeModel(hierarchyManager);
        JMoTreePanel treePanel = createClassificationTreePanel(udSegmentMo, udAssocStringifier);
        moClassificationTree = treePanel.getTree();
        moClassificationTree.setLargeModel(true);
        moClassificationTree.setName("classificationStructure");
        moClassificationTree.setShowsRootHandles(true);
        createActions(treePanel);
        return treePanel;
    }

    private JMoTreePanel createClassificationTreePanel(ManagedObject udSegmentMo, UdGroupAssocMoStringifier udAssocStringifier) {
        // Groups get a renderer that knows the segment and conflicts, plus a label that may show a
        // currency. Associations and typology groups get renderers that add a time-line overlay to
        // their icon.
        return JMoTreeBuilder.init(defaultTreeModel, moSet, selectionHandler, moAccess.getDescriptionHandler(), true).
                useObjectTypeRenderer(UdGroupType.INSTANCE, new UdGroupRenderer(udSegmentMo, moSet, conflictManager)).
                setSpecificLabelStringifier(UdGroupType.INSTANCE, new UdGroupClassifMoStringifier(descriptionHandler)).
                setSpecificLabelStringifier(UdGroupAssocTypoDescrType.INSTANCE, udAssocStringifier).
                useObjectTypeRenderer(UdGroupAssocTypoDescrType.INSTANCE, new TypoDescUdGroupAssocRenderer(moSet)).
                useObjectTypeRenderer(TypologyGroupType.INSTANCE, new TypoGroupTypoDescAssocRenderer(moSet)).
                setAsDraggable(DragAction.NULL).
                setAsDroppable(new DropAction() {
                    @Override
                    public void onDrop(List<ManagedObject> mosToTransfer, ManagedObject moNullableOnFocus, boolean isSameComponent) {
                        // A null type from getAndCheckObjectType means the dropped MOs cannot be
                        // handled as one type, so the drop is ignored.
                        ObjectType objectType = ClassificationMoUtils.getAndCheckObjectType(mosToTransfer);
                        if (objectType == null) return;
                        // Drops onto an external segment, or onto a group whose segment is
                        // external, are refused without any message.
                        if (moNullableOnFocus != null && UdSegmentType.INSTANCE.equals(moNullableOnFocus.getObjectType())
                                && UdSegmentType.isExternal(moNullableOnFocus)) {
                            return;
                        }
                        if (UdSegmentType.isSegmentExternalForGroup(moNullableOnFocus, moSet)) return;
                        // Dropping a segment is treated as dropping the copied tree: the payload
                        // and its type are taken from the panel clipboard instead of the dragged
                        // objects.
                        if (UdSegmentType.INSTANCE.equals(objectType)) { //copy tree
                            mosToTransfer = panelClipboard.getClipBoardContents();
                            objectType = panelClipboard.getCopiedObjectType();
                        }
                        // With no paste functor for the type, the drop does nothing, even though
                        // rejectDrop accepted it.
                        PasteFunctor pasteFunctor = pasteMoAction.getPasteFunctor(objectType);
                        if (pasteFunctor != null) {
                            // Inside the same tree the MOs are moved; from another component they
                            // are pasted as copies through the action handler.
                            if (isSameComponent) {
                                pasteFunctor.move(mosToTransfer, moNullableOnFocus);
                            } else {
                                // The effectively-final copy lets the lambda capture the list,
                                // which may have been replaced by the clipboard contents above.
                                List<ManagedObject> finalMosToTransfer = mosToTransfer;
                                if (UdSegmentType.isSegmentExternalForGroup(moNullableOnFocus, moSet)) return;
                                // runPaste supplies the typology description ID and the target
                                // MoSet, and the functor uses them for the paste.
                                actionHandler.runPaste((typoDescrId, targetMoSet) ->
                                        pasteFunctor.paste(finalMosToTransfer, moNullableOnFocus, typoDescrId, targetMoSet));
                            }
                        }
                    }

                    @Override
                    public boolean rejectDrop(List<ManagedObject> mosToTransfer, ManagedObject moNullableOnFocus) {
                        // An unhandled mixed type is rejected outright; a disabled paste shows the
                        // functor's explanation dialog and is rejected. A type with no functor is
                        // accepted here.
                        ObjectType objectType = ClassificationMoUtils.getAndCheckObjectType(mosToTransfer);
                        if (objectType == null) return true;
                        PasteFunctor pasteFunctor = pasteMoAction.getPasteFunctor(objectType);
                        if (pasteFunctor != null) {
                            boolean isEnabled = pasteFunctor.isEnabled(mosToTransfer, moNullableOnFocus);
                            if (!isEnabled) {
                                pasteFunctor.showNotEnabledDialog(mosToTransfer, moNullableOnFocus);
                            }
                            return !isEnabled;
                        }
                        return false;
                    }
                }).getTreePanel();
    }

    private void createHierarchyManager(ManagedObject rootUdGroupMo) {
        HierarchyManagerBuilder hierarchyManagerBuilder = HierarchyManagerBuilder.init(moSet);
        // First declaration: group-to-group edges through UdHierarchy ancestor/group IDs. Second:
        // associations under groups by GROUP_ID. Third: association children come from a functor
        // over the cache. Groups and associations each get their own sorter, and groups also get
        // an order swapper.
        hierarchyManagerBuilder
                .declare(UdGroupType.ID, UdGroupType.ID, UdHierarchyType.ANCESTOR_ID, UdHierarchyType.GROUP_ID)
                .declare(UdGroupType.ID, UdGroupAssocTypoDescrType.GROUP_ID)
                .declare(UdGroupAssocTypoDescrType.INSTANCE, new UdAssocHierarchyBasedFunctor(udGroupAssocCache))
                .registerSorter(UdGroupType.INSTANCE, new UdGroupEditionSorter(moSet, new UdGroupAssocMoStringifier(udGroupAssocCache)))
                .registerOrderSwapper(UdGroupType.INSTANCE, new UdGroupSwapper(moSet))
                .registerSorter(UdGroupAssocTypoDescrType.INSTANCE, new TypologyGroupSorter(moSet, descriptionHandler));
        // A read-write manager is required, because createChild and deleteChild change the tree
        // through it.
        hierarchyManager = hierarchyManagerBuilder.getReadWrite(rootUdGroupMo);
    }

    private void createActions(JMoTreePanel treePanel) {

        // The factory receives this panel as a PanelHandlerForGroupAction, so the actions it
        // builds can call back into createUdGroup, getSelectedMosInTree and the other handler
        // methods.
        DetailMoActionFactory detailMoActionFactory = new DetailMoActionFactory(moSet, moAccess, selectionHandler, isRightReadOnly, conflictManager, moClassificationTree, this, actionHandler, classificationDefinition);
        MoAction numberNodeAction = detailMoActionFactory.numberNodeAction(new ActionFunctor() {
            @Override
            public void process() {
                // Renumbers the whole tree from the root, whichever node is selected; the
                // selection only enables the action.
                updateChildNumberNodes(hierarchyManager.getRoot(), null);
            }

            @Override
            public boolean isEnabled() {
                return getSelectedMoInTree() != null;
            }
        });
        MoAction deleteGroupMoAction = detailMoActionFactory.deleteGroupMoAction();

        MoAction collapseAllTypoDescrAction = detailMoActionFactory.collpaseAllTypoDescrAction(new ActionFunctor() {

            @Override
            public void process() {
                // Gathers paths to every association node at any depth and collapses them in a
                // single call.
                HierarchyManager.Node rootNode = hierarchyManager.getRoot();
                List<TreePath> treePaths = new ArrayList<>();
                getTreePath(rootNode, UdGroupAssocTypoDescrType.INSTANCE, treePaths);
                if (treePaths.isEmpty()) return;
                moClassificationTree.collapsePaths(treePaths.toArray(new TreePath[0]));
                updateUI();
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        });
        // Hands the three actions built above to the second createActions overload, which
        // registers them in the toolbar and popup.
        createActions(treePanel, detailMoActionFactory, numberNodeAction, deleteGroupMoAction, collapseAllTypoDescrAction);
    }

    private void createActions(JMoTreePanel treePanel, DetailMoActionFactory detailMoActionFactory, MoAction numberNodeAction, MoAction deleteGroupMoAction, MoAction collapseAllTypoDescrAction) {

        MoAction viewErrorAction = detailMoActionFactory.viewErrorsAction();

        MoAction cashGroupAction = detailMoActionFactory.createCashGroupAction();

        MoAction aggregatedGroupAction = detailMoActionFactory.createAggregatedGroupAction();

        MoAction unassignedMoAction = detailMoActionFactory.createUnassignedMoAction();

        MoAction viewAuditAction = detailMoActionFactory.viewGroupAuditAction();


        MoAction createReleaseAction = detailMoActionFactory.createReleaseAction();
        MoAction deleteReleasesAction = detailMoActionFactory.createDeleteReleasesAction();
        MoAction closeReleaseAction = detailMoActionFactory.closeReleaseAction();

        // The paste action is created here, so drops only work after the first tree build.
        pasteMoAction = detailMoActionFactory.pasteMoAction(panelClipboard);

        copyTreeAction = detailMoActionFactory.copyTreeAction(panelClipboard);
        cutTreeAction = detailMoActionFactory.cutTreeAction(panelClipboard);
        MoOpenFrameAction viewUserDefinedManagementCategory = detailMoActionFactory.viewUserDefinedManagementCategory();
        MoAction pasteInGroupsMoAction = detailMoActionFactory.pasteInGroupsMoAction(panelClipboard);
        // Clears the toolbar before adding, so actions do not pile up when the tree panel is
        // rebuilt. The string given with each action names it.
        treePanel.clearAllToolbar();
        MoAction createGroupMoAction = detailMoActionFactory.createGroupMoAction();
        treePanel.addAction(createGroupMoAction, "createGroupAction");
        treePanel.addAction(cashGroupAction, "createCashGroupAction");
        treePanel.addAction(aggregatedGroupAction, "createAggregatedGroupAction");
        treePanel.addAction(unassignedMoAction, "createUnassignedGroupAction");
        treePanel.addAction(numberNodeAction, "numberNodeAction");
        treePanel.addAction(deleteGroupMoAction, "deleteGroupAction");
        treePanel.addSeparator();
        treePanel.addAction(createReleaseAction, "createRelease");
        treePanel.addAction(closeReleaseAction, "closeRelease");
        treePanel.addSeparator();
        treePanel.addAction(viewErrorAction, "viewErrorAction");
        treePanel.addAction(viewAuditAction, "viewAuditAction");
        treePanel.addAction(viewUserDefinedManagementCategory, "viewUserDefinedManagementCategory");
        treePanel.addSeparator();
        treePanel.addAction(detailMoActionFactory.treeSortAscendingMoAction(moClassificationTree), "ascendingAction");

        treePanel.addAction(detailMoActionFactory.treeSortDescendingMoAction(moClassificationTree), "descendingAction");
        treePanel.addSeparator();
        treePanel.addAction(collapseAllTypoDescrAction, "collapseAllTypoDesc");
        // Default tree actions go after the custom ones, at the end of the toolbar.
        treePanel.addDefaultActions();

        JMoPopupMenu popupMenu = new JMoPopupMenu();
        addActionsToPopupMenu(popupMenu, createGroupMoAction);
        addActionsToPopupMenu(popupMenu, cashGroupAction);
        addActionsToPopupMenu(popupMenu, aggregatedGroupAction);
        addActionsToPopupMenu(popupMenu, unassignedMoAction);
        addActionsToPopupMenu(popupMenu, numberNodeAction);
        popupMenu.addSeparator();
        // Copy, cut and both paste actions are reachable only from the popup menu, not from the
        // toolbar.
        addActionsToPopupMenu(popupMenu, copyTreeAction);
        addActionsToPopupMenu(popupMenu, cutTreeAction);
        addActionsToPopupMenu(popupMenu, pasteMoAction);
        addActionsToPopupMenu(popupMenu, pasteInGroupsMoAction);
        addActionsToPopupMenu(popupMenu, deleteGroupMoAction);
        popupMenu.addSeparator();
        // Release actions and the management-category frame action are added directly, so they get
        // no accelerator or mnemonic from addActionsToPopupMenu. Delete-releases is in the popup
        // menu only.
        popupMenu.add(createReleaseAction);
        popupMenu.add(closeReleaseAction);
        popupMenu.add(deleteReleasesAction);
        popupMenu.addSeparator();
        addActionsToPopupMenu(popupMenu, viewErrorAction);
        addActionsToPopupMenu(popupMenu, viewAuditAction);
        popupMenu.add(viewUserDefinedManagementCategory);
        popupMenu.addSeparator();
        addActionsToPopupMenu(popupMenu, collapseAllTypoDescrAction);
        // Adds the standard tree entries to the popup before it is set on the tree.
        JMoPopupMenu.addDefaultTreePopupMenu(moClassificationTree, popupMenu, false);
        moClassificationTree.setPopupMenu(popupMenu);
    }

    private void addActionsToPopupMenu(JMoPopupMenu popupMenu, MoAction action) {
        JMenuItem jMenuItem = popupMenu.addAction(action);
        // The accelerator is set as given, even when null. The mnemonic is guarded because
        // setMnemonic takes an int and unboxing a null Integer would throw.
        jMenuItem.setAccelerator(action.getAcceleratorKey());
        Integer mnemonicKey = action.getMnemonicKey();
        if (mnemonicKey != null) {
            jMenuItem.setMnemonic(mnemonicKey);
        }
    }

    private void createAssocBetweenTypoDescAndUdGroup() {
        // Builds one association per typology group, from its GROUP_ID and TYPOLOGY_DESCR_ID, and
        // resets the association type in the set with the result.
        Set<ManagedObject> associationMos = new HashSet<>();
        List<ManagedObject> typoGroupMos = moSet.getAll(TypologyGroupType.INSTANCE);
        for (ManagedObject typoGroupMo : typoGroupMos) {
            ManagedObject groupAssociationMo = UdGroupAssocTypoDescrType.createAssociation(
                    typoGroupMo.get(TypologyGroupType.GROUP_ID),
                    typoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID));
            associationMos.add(groupAssociationMo);
        }
        // Runs on every tree build, so the associations always reflect the typology groups present
        // at build time.
        moSet.reset(new ObjectType[]{UdGroupAssocTypoDescrType.INSTANCE}, associationMos);
    }

    private void addNodeInTree(ManagedObject assocMo) {
        // Fails if the tree has not been built, since the state is read before any check.
        JMoTreeState state = moClassificationTree.getCurrentState();
        ManagedObject fatherMo = getSelectedMoInTree();
        if (fatherMo == null) return;
        createChild(fatherMo, assocMo);
        state.restore();
    }

    /**
     * Creates each child under the same father in order. Returns the path of the last one, or null
     * for an empty array.
     */
    private TreePath createChild(ManagedObject fatherMo, ManagedObject[] childMo) {
        TreePath path = null;
        for (ManagedObject child : childMo) {
            path = defaultTreeModel.getSwingPath(hierarchyManager.createChild(fatherMo, child));
        }
        return path;
    }

    /**
     * Depth-first walk over the tree model that collects a path to every node of the given type.
     * It also descends into matching nodes, so nested matches are found too.
     */
    private void getTreePath(HierarchyManager.Node currentNode, ObjectType expectedObjectType, List<TreePath> treePaths) {
        int childCount = defaultTreeModel.getChildCount(currentNode);
        for (int i = 0; i < childCount; i++) {
            HierarchyManager.Node childNode = (HierarchyManager.Node) defaultTreeModel.getChild(currentNode, i);
            ManagedObject childMo = childNode.getMo();
            if (expectedObjectType.equals(childMo.getObjectType())) {
                treePaths.add(defaultTreeModel.getSwingPath(childNode.getPath()));
            }
            getTreePath(childNode, expectedObjectType, treePaths);
        }
    }

    /**
     * Writes EXT_CODE for group nodes as two-digit positions joined by dots: first-level groups
     * get "01", "02" and so on, and the second child of "02" gets "02.02". Only group nodes use up
     * an index, so association nodes between them leave no gaps.
     */
    private void updateChildNumberNodes(HierarchyManager.Node currentNode, String parentPosition) {
        int childIndex = 0;
        int childCount = defaultTreeModel.getChildCount(currentNode);
        for (int i = 0; i < childCount; i++) {
            HierarchyManager.Node childNode = (HierarchyManager.Node) defaultTreeModel.getChild(currentNode, i);
            ManagedObject childNodeMo = childNode.getMo();
            if (UdGroupType.INSTANCE.equals(childNodeMo.getObjectType())) {
                String childPosition = getChildPosition(parentPosition, childIndex++);
                // Groups of a reporting portfolio-classification segment get the prefix, e.g.
                // "Reporting01". Their children inherit "Reporting01.01" from the parent, and the
                // contains check keeps the prefix from being added twice.
                if (isReportingAndClassificationType(childNodeMo) && !childPosition.contains(REPORTING)) {
                    childPosition = REPORTING + childPosition;
                }
                // The update runs before recursing, so children are numbered from the parent's new
                // code.
                moSet.update(childNode.getKey(), UdGroupType.EXT_CODE, childPosition);
                updateChildNumberNodes(childNode, childPosition);
            }
        }
    }

    /**
     * Root gets GROUP_ORDER 1 and HIERARCHY_ORDER "000"; its children are numbered from an empty
     * prefix, so they become "001", "002" and so on.
     */
    void updateOrders() {
        HierarchyManager.Node root = hierarchyManager.getRoot();
        moSet.update(root.getKey(), UdGroupType.GROUP_ORDER, 1);
        moSet.update(root.getKey(), UdGroupType.HIERARCHY_ORDER, "000");
        updateGroupOrders(root, "");
    }

    /**
     * Only group nodes consume an index, starting at 1. HIERARCHY_ORDER pads each level to three
     * digits and joins levels with dots, e.g. the first child of the second top-level group gets
     * GROUP_ORDER 1 and "002.001". Past 999 a level simply grows, e.g. "1000".
     */
    private void updateGroupOrders(HierarchyManager.Node currentNode, String parentHierarchyOrderWithSeparator) {
        int childIndex = 1;
        int childCount = defaultTreeModel.getChildCount(currentNode);
        for (int i = 0; i < childCount; i++) {
            HierarchyManager.Node childNode = (HierarchyManager.Node) defaultTreeModel.getChild(currentNode, i);
            ManagedObject childNodeMo = childNode.getMo();
            if (UdGroupType.INSTANCE.equals(childNodeMo.getObjectType())) {
                moSet.update(childNode.getKey(), UdGroupType.GROUP_ORDER, childIndex);
                String hierarchyOrder = parentHierarchyOrderWithSeparator + String.format("%03d", childIndex);
                moSet.update(childNode.getKey(), UdGroupType.HIERARCHY_ORDER, hierarchyOrder);
                updateGroupOrders(childNode, hierarchyOrder + ".");
                childIndex++;
            }
        }
    }

    private boolean isReportingAndClassificationType(ManagedObject childNodeMo) {
        // Resolves the group's segment through UD_SEGMENT_ID. A missing segment counts as not
        // reporting.
        ManagedObject udSegmentMo = MoLinkUtils.findTargetMo(childNodeMo, UdGroupType.UD_SEGMENT_ID, UdSegmentType.INSTANCE, moSet);
        if (udSegmentMo == null) return false;
        // Both conditions must hold: IS_REPORTING is true (null counts as false) and the segment
        // type is the portfolio classification type.
        return Boolean.TRUE.equals(udSegmentMo.get(UdSegmentType.IS_REPORTING))
                && TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID.equals(udSegmentMo.get(UdSegmentType.SEGMENT_TYPE_ID));
    }

    /**
     * childIndex is zero-based, so 0 produces "01". A null parent means a top-level position with
     * no dot in front.
     */
    private String getChildPosition(String parentPosition, int childIndex) {
        String childPosition;
        if (parentPosition == null) {
            childPosition = getNumberNode(childIndex + 1);
        } else {
            childPosition = parentPosition + "." + getNumberNode(childIndex + 1);
        }
        return childPosition;
    }

    private String getNumberNode(int position) {
        // Pads to two digits below 10: 3 becomes "03", 12 stays "12", and 100 becomes "100".
        if (position < 10) {
            return "0" + position;
        } else {
            return "" + position;
        }
    }

    /**
     * Icon renderer for typology-group nodes. Static because it needs only the MoSet it is given.
     */
    private static class TypoGroupTypoDescAssocRenderer implements JMoTreeBuilder.ItemRenderer {
        private final MoSet moSet;

        private TypoGroupTypoDescAssocRenderer(MoSet moSet) {
            this.moSet = moSet;
        }

        @Override
        public javax.swing.ImageIcon getIcon(ManagedObject typoGroupMo, boolean selected, boolean expanded, boolean leaf) {
            if (typoGroupMo == null) return null;
            Integer groupId = typoGroupMo.get(TypologyGroupType.GROUP_ID);
            Integer typoDescrId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID);
            Integer typoId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_ID);
            // Looks for time lines matching all three IDs of the typology group. Any match adds
            // the time-line overlay to the value icon.
            List<ManagedObject> timeLines = moSet.getAll(TypologyGroupTimeLineType.INSTANCE,
                    new AndFilter(
                            new MoFieldFilter(TypologyGroupTimeLineType.GROUP_ID, groupId),
                            new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID, typoDescrId),
                            new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_ID, typoId)
                    ));
            if (timeLines.isEmpty()){
                return ClassificationIcons.TYPO_VALUE_ICON;
            }
            return new TimeLineCompositeIcon(ClassificationIcons.TYPO_VALUE_ICON);
        }

        @Override
        public java.awt.Font getFont(java.awt.Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }

        @Override
        public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }
    }

    /**
     * Label for group nodes: the standard group label, followed by a currency only for leaf
     * groups.
     */
    private static class UdGroupClassifMoStringifier implements MoStringifier {
        private final MoDescriptionHandler descriptionHandler;

        private UdGroupClassifMoStringifier(MoDescriptionHandler descriptionHandler) {
            this.descriptionHandler = descriptionHandler;
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            MoStringifier moStringifier = descriptionHandler.getStringifier(UdGroupType.INSTANCE);
            if (mo == null) return moStringifier.toString(null, moSet);
            // A group that is an ancestor in any UdHierarchy record has children, so it gets the
            // plain label without a currency.
            MoList childMos = moSet.find(UdHierarchyType.INSTANCE, UdHierarchyType.ANCESTOR_ID, mo.get(UdGroupType.ID));
            if (!childMos.isEmpty()) {
                return moStringifier.toString(mo, moSet);
            }
            MoList udGroupCurrencyMos = moSet.find(UdGroupCurrencyType.INSTANCE, UdGroupCurrencyType.UD_GROUP_ID, mo.get(UdGroupType.ID));
            if (udGroupCurrencyMos.isEmpty()) return moStringifier.toString(mo, moSet);
            ManagedObject groupCurrencyMo = getValidGroupCurrencyMo(udGroupCurrencyMos);
            if (groupCurrencyMo == null) return moStringifier.toString(mo, moSet);
            MoStringifier currencyStringifier = descriptionHandler.getStringifier(UdGroupCurrencyType.CURRENCY_ID);
            // Example shape: "<group label> - <currency label>", where the currency comes from the
            // currency record chosen by getValidGroupCurrencyMo.
            return moStringifier.toString(mo, moSet) + " - " + currencyStringifier.toString(groupCurrencyMo, moSet);
        }

        /**
         * Expects a non-empty list, which the caller checks. It sorts the list it is given in
         * place by DATE and returns its last element.
         */
        private ManagedObject getValidGroupCurrencyMo(List<ManagedObject> udGroupCurrencyMos) {
            udGroupCurrencyMos.sort(new MoFieldComparator(UdGroupCurrencyType.DATE));
            return udGroupCurrencyMos.get(udGroupCurrencyMos.size() - 1);
        }
    }

    /**
     * Inner class so it can reach the panel's hierarchy manager, tree model and tree. Deletes from
     * both the tree and the MoSet.
     */
    private class TreeDeleteMoFunctor extends DeleteMoFunctor {

        private TreeDeleteMoFunctor() {
            super(moSet);
        }

        @Override
        public void accept(ManagedObject mo) {
            if (mo == null) return;
            // An MO that is not in the tree is left untouched, including in the MoSet.
            HierarchyManager.TreePath path = hierarchyManager.findPath(mo.getKey());
            if (path == null) return;
            HierarchyManager.TreePath parentPath = path.getParentPath();
            // Both paths are resolved before deleteChild, because the node is no longer in the
            // tree afterwards.
            TreePath parentSwingpath = defaultTreeModel.getSwingPath(parentPath);
            hierarchyManager.deleteChild(mo.getKey());
            if (parentSwingpath != null) {
                // Expands the grandparent and selects the parent, so focus moves to the deleted
                // node's parent.
                moClassificationTree.expandPath(parentSwingpath.getParentPath());
                moClassificationTree.setSelectionPath(parentSwingpath);
            }
            if (mo.getObjectType().equals(UdGroupType.INSTANCE)) {
                // A deleted group may be the segment's cash, aggregated or unassigned group; any
                // matching reference on the segment is cleared.
                updateForSpecificGroup(mo);
            }
            if (mo.getObjectType().equals(TypologyGroupType.INSTANCE)) {
                // A deleted typology group may leave its parent association empty; deleteAssoc
                // removes it in that case.
                deleteAssoc(parentSwingpath, mo);
            }
            // Guarded, because the MO may already have left the set by the time this runs.
            deleteInMoSet(mo.getKey());
            revalidate();
        }

        /**
         * Each of the three checks is independent, so a group that fills several roles has each
         * matching reference cleared.
         */
        private void updateForSpecificGroup(ManagedObject mo) {
            ManagedObject udSegmentMo = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE, mo.get(UdGroupType.UD_SEGMENT_ID)));
            if (UdSegmentType.isCashGroup(mo, udSegmentMo)) {
                moSet.update(udSegmentMo.getKey(), UdSegmentType.CASH_GROUP_ID, null);
            }
            if (UdSegmentType.isAggregatedGroup(mo, udSegmentMo)) {
                moSet.update(udSegmentMo.getKey(), UdSegmentType.AGGREGATED_GROUP_ID, null);
            }
            if (UdSegmentType.isUnassignedGroup(mo, udSegmentMo)) {
                moSet.update(udSegmentMo.getKey(), UdSegmentType.UNASSIGNED_GROUP_ID, null);
            }
        }

        private void deleteAssoc(TreePath path, ManagedObject mo) {
            Key parentKey = defaultTreeModel.getKeyFromSwingPath(path);
            ManagedObject assocGroupMo = moSet.findMo(parentKey);
            // The MO being deleted is still in the set at this point, so the filter excludes it
            // explicitly. Otherwise the association would always look non-empty.
            AndFilter typoGroupFilter = new AndFilter(
                    new MoFieldFilter(TypologyGroupType.TYPOLOGY_DESCR_ID, assocGroupMo.get(UdGroupAssocTypoDescrType.TYPO_DESCR_ID)),
                    new MoFieldFilter(TypologyGroupType.GROUP_ID, assocGroupMo.get(UdGroupAssocTypoDescrType.GROUP_ID)),
                    (typoGroupMo) -> !MoUtils.equals(mo, typoGroupMo)
            );
            List<ManagedObject> typoGroupMos = moSet.getAll(TypologyGroupType.INSTANCE, typoGroupFilter);
            // Example: an association with typology groups A and B keeps its node when A is
            // deleted. When B is deleted later, no sibling remains and the association is removed
            // from both tree and set.
            if (typoGroupMos.isEmpty()) {
                hierarchyManager.deleteChild(parentKey);
                moSet.delete(parentKey);
            }
        }

        private void deleteInMoSet(Key groupMoKey) {
            if (moSet.findMo(groupMoKey) != null) {
                moSet.delete(groupMoKey);
            }
        }
    }

    /**
     * Non-static because the category icon depends on the panel's classificationDefinition.
     */
    private class TypoDescUdGroupAssocRenderer implements JMoTreeBuilder.ItemRenderer {
        private final MoSet moSet;

        private TypoDescUdGroupAssocRenderer(MoSet moSet) {
            this.moSet = moSet;
        }

        @Override
        public javax.swing.ImageIcon getIcon(ManagedObject typoDescrMo, boolean selected, boolean expanded, boolean leaf) {
            if (typoDescrMo == null) return null;
            Integer typoDescrId = typoDescrMo.get(UdGroupAssocTypoDescrType.TYPO_DESCR_ID);
            Integer groupId = typoDescrMo.get(UdGroupAssocTypoDescrType.GROUP_ID);
            // Time lines are matched only by typology description and group, so any typology group
            // under this association can trigger the overlay.
            List<ManagedObject> timeLines = moSet.getAll(TypologyGroupTimeLineType.INSTANCE, new AndFilter(
                    new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID, typoDescrId),
                    new MoFieldFilter(TypologyGroupTimeLineType.GROUP_ID, groupId)));
            ImageIcon icon = ClassificationIcons.getCategoryIcon(typoDescrId, classificationDefinition);
            // The overlay shows only on collapsed associations that have time lines. Expanded ones
            // show the plain category icon, since their typology-group children carry their own
            // overlay.
            if (timeLines.isEmpty() || expanded){
                return icon;
            }
            return new TimeLineCompositeIcon(icon);
        }

        @Override
        public java.awt.Font getFont(java.awt.Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }

        @Override
        public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }
    }


}
