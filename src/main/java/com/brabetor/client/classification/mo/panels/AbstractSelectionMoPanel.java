/*
 * An abstract Swing panel that shows a filterable table of segments on the left and, for the
 * chosen segment, a tree of its groups on the right. The constructor calls loadData before
 * building the layout. Groups, their language rows and their hierarchy links are queried per
 * segment only when no root group for it is found in the local MoSet, and are then kept there.
 * Selections inside the panel go through a private selection handler, whose segment listener
 * rebuilds the tree. Dragging or copying puts groups on the shared panel clipboard.
 */
package com.brabetor.client.classification.mo.panels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.ConflictManager;
import com.brabetor.client.classification.mo.actions.PanelClipboard;
import com.brabetor.client.classification.mo.actions.copypaste.CopyClassifMoAction;
import com.brabetor.client.classification.mo.actions.copypaste.CopyTreeSelectionMoAction;
import com.brabetor.client.classification.mo.renderers.UdGroupRenderer;
import com.brabetor.client.classification.mo.utils.ActionUtils;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.classification.mo.utils.UdGroupIconConverter;
import com.brabetor.client.utils.classification.UdGroupSorter;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.dnd.DragAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.filter.MoTableNameRowFilter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

abstract class AbstractSelectionMoPanel extends JPanel {
    final MoSet mainMoSet;
    final MoAccess moAccess;
    final MoSelectionHandler mainSelectionHandler;
    final MoSelectionHandler localSelectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean isRightReadOnly;
    private final PanelClipboard panelClipboard;

    /**
     * Must be set by the subclass in loadData, because createClassificationPanel reads it while
     * the constructor is still running; it accumulates the groups loaded per segment until the
     * clear button empties it.
     */
    MoSetBuilder localMoSetBuilder;
    JPanel detailPanel;    
    JMoTable classificationTable;
    JSplitPane splitPane;

    /**
     * Set from outside through setSelectedSegmentMo; the local segment listener builds no tree
     * when the table selection equals this object.
     */
    ManagedObject selectedSegmentMo;

    AbstractSelectionMoPanel(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isRightReadOnly, PanelClipboard panelClipboard) {
        super(new BorderLayout());

        this.mainMoSet = moSet;
        this.moAccess = moAccess;
        this.mainSelectionHandler = selectionHandler;
        this.localSelectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.isRightReadOnly = isRightReadOnly;
        this.panelClipboard = panelClipboard;

        // Runs before createLayout, which needs localMoSetBuilder and getMoSetWithUdSegments. It
        // is called from the superclass constructor, so the subclass's own field initialisers have
        // not yet run when loadData executes.
        loadData();
        createLayout();
        addLocalListeners();
    }

    protected abstract void loadData();

    protected abstract void refreshPanel();

    protected abstract MoSet getMoSetWithUdSegments();

    protected abstract ImageIcon getClassificationIcon();

    protected abstract MoFilter createTableFilter(final JToggleButton filterToggleButton);

    protected abstract MoTableNameRowFilter createTextFilter();

    protected abstract String getTableName();

    protected abstract String getTreeName();

    protected abstract String getSearchTextFieldName();

    void setSelectedSegmentMo(ManagedObject udSegmentMo) {
        this.selectedSegmentMo = udSegmentMo;
        // Redraws the table, whose rows and filters may depend on the segment just stored.
        this.classificationTable.refresh();
    }

    private void createLayout() {
        this.detailPanel = new JPanel(new BorderLayout());

        // Resize weight 0.40 gives the table 40% of any extra width, and the divider starts 350
        // pixels from the left.
        this.splitPane = GUISplitPanelBuilder.initHorizontal()
                .setLeft(createClassificationPanel())
                .setRight(detailPanel)
                .setResizeWeight(0.40)
                .setDividerLocation(350)
                .getSplitPane();

        this.add(splitPane, BorderLayout.CENTER);
    }

    private JPanel createClassificationPanel() {
        final MoSet localMoSet = localMoSetBuilder.getMoSet();
        final JMoTableBuilder moTableBuilder = JMoTableBuilder.init(UdSegmentType.INSTANCE, getMoSetWithUdSegments(), localSelectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addIconColumn("", new UdGroupIconConverter(localMoSet, descriptionHandler))
                .sortOnNextColumn()
                .addColumn(descriptionHandler.getName(UdSegmentType.INSTANCE), descriptionHandler.getStringifier(UdSegmentType.INSTANCE))
                .setAsDraggable(new DragAction() {
                    @Override
                    public void onDragGesture(List<ManagedObject> mosToTransfer) {
                        // The table allows a single selection only, so an empty list is ignored
                        // and more than one object is treated as a programming error.
                        if (mosToTransfer.isEmpty()){
                            return;
                        }
                        if (mosToTransfer.size() > 1) {
                            throw new InvalidCodeException("No multiple classifications objects selection supported !!!");
                        }

                        ManagedObject classifMo = mosToTransfer.get(0);
                        // The clipboard receives the segment's root group rather than the segment
                        // itself. The group data is loaded first if needed, and nothing is put on
                        // the clipboard when no root group exists.
                        ManagedObject groupSelectedMo = selectRootGroupAndReloadGroupsIfNeeded(classifMo);
                        if (groupSelectedMo == null) {
                            return;
                        }

                        panelClipboard.setClipBoardContents(new ManagedObject[]{groupSelectedMo}, UdGroupType.INSTANCE);
                        localSelectionHandler.select(classifMo);
                    }

                    @Override
                    public boolean rejectDrag(List mosToTransfer) {
                        // Table drags are never refused; the limit on selection size is enforced
                        // in onDragGesture instead.
                        return false;
                    }
                })
                .setSelectionMultiple(false);

        final JToggleButton filterToggleButton = createFilterToggleButton();

        final MoTableNameRowFilter textFilter = createTextFilter();
        // Combines the subclass filter, which can read the toggle button, with the text filter, so
        // the table applies both.
        final MoFilter tableFilter = new AndFilter(createTableFilter(filterToggleButton), textFilter);
        moTableBuilder.setFilter(tableFilter);

        final SearchTextField searchTextField = new SearchTextField();
        // The text filter is updated before the refresh so the table is redrawn with the new
        // search text; classificationTable is read from the field when the callback runs, after it
        // has been assigned below.
        searchTextField.setRefreshFunctor(() -> {
            textFilter.updateContainsFilter(searchTextField.getText());

            classificationTable.refresh();
        });
        searchTextField.setName(getSearchTextFieldName());

        final JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(filterToggleButton);
        toolBar.add(createClearButton());
        toolBar.addSeparator();
        toolBar.add(searchTextField);

        // Assigned only here, so the toggle, clear and search callbacks created earlier must not
        // fire before this point.
        this.classificationTable = moTableBuilder.getTable();
        final JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(classificationTable);
        addCopyMoAction(popupMenu, classificationTable, localMoSet);
        classificationTable.setPopupMenu(popupMenu);

        // avoid reduction of icon column more than icon size
        TableUtils.resizeIconColumn(classificationTable, 0);
        classificationTable.setName(getTableName());

        final JPanel classificationPanel = new JPanel(new BorderLayout());
        classificationPanel.add(toolBar, BorderLayout.NORTH);
        classificationPanel.add(new JScrollPane(classificationTable), BorderLayout.CENTER);

        return classificationPanel;
    }

    /**
     * The same copy action serves both the keyboard shortcut on the table and the popup entry.
     */
    private void addCopyMoAction(JMoPopupMenu popupMenu, JMoTable table, MoSet localMoSet) {
        final CopyClassifMoAction copyMoAction = new CopyClassifMoAction(localSelectionHandler,
                ClassificationMoUtils.getAccess(isRightReadOnly), localMoSet, panelClipboard);
        ActionUtils.registerKeyboardAction(copyMoAction, table);

        popupMenu.addAction(copyMoAction);
    }

    private void addLocalListeners() {
        localSelectionHandler.addListener(UdSegmentType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject udSegmentMo) {
                // Group selection is cleared first because the tree that held those groups is
                // about to be discarded.
                localSelectionHandler.clearSelection(UdGroupType.INSTANCE);
                detailPanel.removeAll();
                // Deselecting, or picking the segment already held in selectedSegmentMo, leaves
                // the detail area empty.
                if (udSegmentMo != null && !MoUtils.equals(udSegmentMo, selectedSegmentMo)) {
                    createDetailPanel(udSegmentMo);
                    // Re-renders only this segment's row, whose icon converter reads the local set
                    // that createDetailPanel may just have filled.
                    classificationTable.refresh(udSegmentMo.getKey());
                }
                // Needed after removeAll and add so the emptied or rebuilt detail area is laid out
                // and painted again.
                detailPanel.updateUI();
            }
        });
    }

    private JButton createClearButton() {
        final JButton button = new JButton(ClassificationIcons.ICON_CLEAR);
        button.setToolTipText(ATRResource.getString("Clear"));
        button.setName("clearButtonClassification");
        button.addActionListener(e -> {
            // Clears the segment selection and then drops every loaded group, so the next segment
            // selection queries the database again.
            localSelectionHandler.clearSelection(UdSegmentType.INSTANCE);
            localMoSetBuilder.getMoSet().replaceAll(Collections.emptyList());

            // recalc visible entries
            classificationTable.refresh();
            // The panel is revalidated after the table refresh so the layout takes in the new
            // table contents.
            AbstractSelectionMoPanel.this.revalidate();
        });

        return button;
    }

    /**
     * If no root group exists even after loading, this returns and the detail area stays empty.
     */
    private void createDetailPanel(ManagedObject udSegmentMo) {
        final ManagedObject rootUdGroupMo = selectRootGroupAndReloadGroupsIfNeeded(udSegmentMo);
        if (rootUdGroupMo == null) {
            return;
        }

        final MoSet localMoSet = localMoSetBuilder.getMoSet();
        final JMoTreePanel treePanel = JMoTreeBuilder.init(new DefaultMoTreeModel(createHierarchyManager(rootUdGroupMo, localMoSet)), localMoSet, localSelectionHandler, descriptionHandler, true)
                .useObjectTypeRenderer(UdGroupType.INSTANCE, new UdGroupRenderer(udSegmentMo, localMoSet, ConflictManager.NULL))
                .setAsDraggable(new DragAction() {
                    @Override
                    public void onDragGesture(List<ManagedObject> mosToTransfer) {
                        // Multiple drag
                        panelClipboard.setClipBoardContents(mosToTransfer.toArray(new ManagedObject[0]), UdGroupType.INSTANCE);
                    }

                    @Override
                    public boolean rejectDrag(List<ManagedObject> mosToTransfer) {
                        // A drag is refused when ClassificationMoUtils.udGroupContainsChildren
                        // reports true for the dragged groups.
                        return ClassificationMoUtils.udGroupContainsChildren(mosToTransfer.toArray(new ManagedObject[0]), localMoSet);
                    }
                }, true)
                .setAsMultipleSelection()
                .getTreePanel();

        final JMoTree moClassificationTree = treePanel.getTree();
        moClassificationTree.setShowsRootHandles(true);
        moClassificationTree.setName(getTreeName());

        final JMoPopupMenu popupMenu = new JMoPopupMenu();
        JMoPopupMenu.addDefaultTreePopupMenu(moClassificationTree, popupMenu);
        final CopyTreeSelectionMoAction copyTreeAction = new CopyTreeSelectionMoAction(localSelectionHandler, ClassificationMoUtils.getAccess(isRightReadOnly), panelClipboard, localMoSet);
        popupMenu.addAction(copyTreeAction);
        ActionUtils.registerKeyboardAction(copyTreeAction, moClassificationTree);
        moClassificationTree.setPopupMenu(popupMenu);

        detailPanel.add(treePanel, BorderLayout.CENTER);
    }

    /**
     * Parents and children are linked through hierarchy rows, ANCESTOR_ID to GROUP_ID against each
     * group's ID, and the children of each node are ordered by UdGroupSorter.
     */
    private HierarchyManager createHierarchyManager(ManagedObject rootUdGroupMo, final MoSet localMoSet) {
        return HierarchyManagerBuilder.init(localMoSet)
                .declare(UdGroupType.ID, UdGroupType.ID, UdHierarchyType.ANCESTOR_ID, UdHierarchyType.GROUP_ID)
                .registerSorter(UdGroupType.INSTANCE, new UdGroupSorter(localMoSet))
                .get(rootUdGroupMo);
    }

    private ManagedObject selectRootGroupAndReloadGroupsIfNeeded(ManagedObject classifMo) {
        // Looks in the local set first, so a segment whose groups are already loaded is not
        // queried again; a null result after loading is passed on to the callers, which then stop.
        ManagedObject rootGroupSelectedMo = ClassificationMoUtils.findRootUdGroupMo(classifMo, localMoSetBuilder.getMoSet());

        if (rootGroupSelectedMo == null) {
            rootGroupSelectedMo = loadDataForClassification(classifMo);
        }

        return rootGroupSelectedMo;
    }

    private ManagedObject loadDataForClassification(final ManagedObject udSegmentMo) {
        final Integer udSegmentId = udSegmentMo.get(UdSegmentType.ID);
        // For a segment with id 7, this loads its groups, the language rows of those groups and
        // the hierarchy rows whose group belongs to segment 7. The last two queries join through
        // UdGroupType.ID.
        final List<ManagedObject> udGroupMos = moAccess.runQueries(
                moAccess.startQuery(UdGroupType.INSTANCE, Constraints.equal(UdGroupType.UD_SEGMENT_ID, udSegmentId)).selectAll(),
                moAccess.startQuery(UdGroupLgType.INSTANCE, Constraints.and(Constraints.equal(UdGroupType.UD_SEGMENT_ID, udSegmentId), Constraints.equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID))).selectAll(),
                moAccess.startQuery(UdHierarchyType.INSTANCE, Constraints.and(Constraints.equal(UdHierarchyType.GROUP_ID, UdGroupType.ID), Constraints.equal(UdGroupType.UD_SEGMENT_ID, udSegmentId))).selectAll());
        // The results are added to the builder and never replace it, so groups from segments
        // loaded earlier stay available.
        localMoSetBuilder.addAll(udGroupMos);

        // The root group is searched for again in the enlarged set, and null is returned if the
        // segment has none.
        return ClassificationMoUtils.findRootUdGroupMo(udSegmentMo, localMoSetBuilder.getMoSet());
    }

    private JToggleButton createFilterToggleButton() {
        final JToggleButton toggleButton = new JToggleButton(getClassificationIcon());
        toggleButton.setToolTipText(ATRResource.getString("classification.onlyLoadedClassification"));
        toggleButton.setName("filterClassificationButton");
        // The button only triggers a refresh; its pressed state is read by the filter returned
        // from createTableFilter.
        toggleButton.addActionListener(e -> classificationTable.refresh());
        return toggleButton;
    }


}
