/*
 * Builds the Swing panel where a user assigns indexes to the classification groups of one
 * benchmark parameter record (paramMo) and sets the weight of each assignment. The left side is a
 * tree table of groups rooted at the group whose id equals the record's UD_SEGMENT_ID. The right
 * side splits vertically into a composition-index table (indexes accepted by
 * CompositionIndexMoFilter) and an official-index table (all other indexes, optionally narrowed to
 * the selected composition index's producer). Three selection handlers link the views, and assign
 * buttons, drag and drop, and the remove action all go through BenchmarkSettingHandlerImpl, which
 * creates or removes association objects in the shared MoSet and then reselects and repaints the
 * tree. Every part shares moSet, paramMo and one AssocProvider, and complete() clears that
 * provider's listeners.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.classification.UdGroupSorter;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.gui.mo.table.editor.DefaultTypedEditor;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupAssocType;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupParamType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;

/**
 * complete() is this class's implementation of the Handler callback.
 */
public class BenchmarkOfficialNumbersSettingForOnePeriodPanel extends JPanel implements BenchmarkOfficialNumbersSettingPanel.Handler
{
    /**
     * Parameter record whose PARAM_ID keys every association created here and whose UD_SEGMENT_ID
     * picks the root group of the tree.
     */
    private final ManagedObject paramMo;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSet moSet;
    /**
     * When true, tables are built read-only and the remove and assign actions receive read-only
     * flags, with remove getting Access.NONE.
     */
    private final boolean isRightReadOnly;
    /**
     * Separate handlers for the group tree, the composition table and the official table, so a
     * selection in one view reaches the others only through the listeners registered below.
     */
    private final MoSelectionHandler treeTableSelectionHandler;
    private final MoSelectionHandler compoIndexSelectionHandler;
    private final MoSelectionHandler officialIndexSelectionHandler;
    private final AssocProvider assocProvider;
    private final BenchmarkPeriodSettingHandler benchmarkPeriodSettingHandler;
    /**
     * Assigned only in createSettingTreePanel, and left null when the root group is not found;
     * BenchmarkSettingHandlerImpl reads it at call time.
     */
    private HierarchyManager hierarchyManager;
    /**
     * Assigned in createLayout and refreshed by the composition selection listener.
     */
    private JMoTable officialIndexTable;
    private JTreeTableScrollPane treeTableScrollPane;

    /**
     * The selection handlers, assocProvider and settings handler must exist before createLayout,
     * because the builders there capture them. registerListeners must run after createLayout,
     * because its composition listener uses officialIndexTable, which createLayout assigns.
     */
    public BenchmarkOfficialNumbersSettingForOnePeriodPanel(ManagedObject paramMo, MoDescriptionHandler descriptionHandler, MoSet moSet, boolean isRightReadOnly)
    {
        this.paramMo = paramMo;
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        this.isRightReadOnly = isRightReadOnly;
        this.treeTableSelectionHandler = new MoSelectionHandler();
        this.compoIndexSelectionHandler = new MoSelectionHandler();
        this.officialIndexSelectionHandler = new MoSelectionHandler();
        this.assocProvider = new AssocProvider(paramMo, moSet);
        this.benchmarkPeriodSettingHandler = new BenchmarkSettingHandlerImpl();
        createLayout();
        registerListeners();
    }

    private void registerListeners()
    {
        // Refreshing re-runs the official table's filters, so OfficialIndicesProducerFilter reads
        // the newly selected composition index's producer.
        compoIndexSelectionHandler.addListener(
            CompositeIndexType.INSTANCE,
            new MoSingleSelectionListener()
            {
                @Override
                public void moSelected(ManagedObject mo)
                {
                    officialIndexTable.refresh();
                }
            });
        treeTableSelectionHandler.addListener(
            UdGroupType.INSTANCE,
            new MoSingleSelectionListener()
            {
                @Override
                public void moSelected(final ManagedObject udGroupMo)
                {
                    // Example: selecting group 42 whose association points to index 7 selects
                    // index 7 in the composition table only when 7 is among the current
                    // composition ids. An official index, or a group with no association, leaves
                    // the composition selection as it was.
                    if (udGroupMo==null)
                        return;
                    Integer indexId = assocProvider.getAssociatedIndexId(udGroupMo.get(UdGroupType.ID));
                    if (indexId==null)
                        return;
                    List<Integer> compoIndexIds = AssignmentIndex.getCompoIndexIds(paramMo, moSet);
                    if (compoIndexIds.contains(indexId))
                    {
                        // forceSelect on the composition handler fires the listener above, so the
                        // official table refreshes as well.
                        ManagedObject indexMo = moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, indexId));
                        compoIndexSelectionHandler.forceSelect(indexMo);
                    }
                }
            });
    }

    @Override
    public void complete()
    {
        // Releases the listeners held by assocProvider once the owning panel is done with this
        // period.
        assocProvider.clearListeners();
    }

    private void createLayout()
    {
        setLayout(new GridBagLayout());


        // One filter instance is shared: the composition table keeps the indexes it accepts and
        // the official table wraps it in a NotFilter, so no index appears in both tables.
        MoFilter compositionIndexMoFilter = new CompositionIndexMoFilter(paramMo, moSet);
        JPanel settingTreePanel = createSettingTreePanel();
        JPanel indexCompoPanel = new JPanel(new GridBagLayout());
        indexCompoPanel.add(
            createAssignCompoIndexButton(),
            new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        TablePanelBuilder compoIndexTableBuilder = createCompoIndexTable(compositionIndexMoFilter);
        indexCompoPanel.add(
            compoIndexTableBuilder.getTablePanel(),
            new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        JPanel officialIndexPanel = new JPanel(new GridBagLayout());
        officialIndexPanel.add(
            createAssignOfficialIndexButton(),
            new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        TablePanelBuilder officialIndexTableBuilder = createOfficialIndexTable(compositionIndexMoFilter);
        officialIndexPanel.add(
            officialIndexTableBuilder.getTablePanel(),
            new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // Kept in a field so the composition selection listener can refresh this table.
        officialIndexTable = officialIndexTableBuilder.getTable();

        JSplitPane indexSelectionPanel = GUISplitPanelBuilder.initVertical().setTop(indexCompoPanel).setBottom(officialIndexPanel).getSplitPane();
        JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal().setLeft(settingTreePanel).setRight(indexSelectionPanel).setResizeWeight(1).getSplitPane();
        add(splitPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
    }

    private TablePanelBuilder createCompoIndexTable(MoFilter compositionIndexMoFilter)
    {
        // The color column styles composition indexes through IndexCompoTableRendererParameters,
        // and rows can be dragged onto the group tree, where IndexDropAction handles the drop.
        final JMoTable jMoTable = JMoTableBuilder.init(
            CompositeIndexType.INSTANCE,
            moSet,
            compoIndexSelectionHandler,
            descriptionHandler,
            MoStatusProvider.NULL,
            isRightReadOnly)
            .addColorColumn(CompositeIndexType.INDEX_NAME, new IndexCompoTableRendererParameters(paramMo, moSet))
            .setFilter(compositionIndexMoFilter)
            .setAsDraggable(new IndexDragAction(compoIndexSelectionHandler))
            .getTable();
        // Component names are set on both tables, presumably so the two can be told apart by name.
        jMoTable.setName("compositionIndex");
        return new TablePanelBuilder(jMoTable, "compositionIndexPanel")
            .setBorderTitle(ATRResource.getString("bmk.index.composition"))
            .resize(100, 100, 500, 100);
    }

    private TablePanelBuilder createOfficialIndexTable(MoFilter compositionIndexMoFilter)
    {
        // The checkbox is created before the table because OfficialIndicesProducerFilter reads its
        // state on every accept call.
        final JCheckBox filterByProducerCheckBox = new JCheckBox(ATRResource.getString("bmk.filter.by.compo.Index"));
        JMoTablePanel jMoTablePanel = JMoTableBuilder.init(
            CompositeIndexType.INSTANCE,
            moSet,
            officialIndexSelectionHandler,
            descriptionHandler,
            MoStatusProvider.NULL,
            isRightReadOnly)
            .setExternallyFilterable(true)
            .addColumn(CompositeIndexType.INDEX_NAME)
            .setFilter(new AndFilter(new NotFilter(compositionIndexMoFilter), new OfficialIndicesProducerFilter(compoIndexSelectionHandler, filterByProducerCheckBox)))
            .setAsDraggable(new IndexDragAction(officialIndexSelectionHandler))
            .getTablePanel(JMoFilterDialog.ParentProvider.NULL);
        final JMoTable jMoTable = jMoTablePanel.getTable();

        // Toggling the checkbox only refreshes the table, which re-evaluates the producer filter
        // for every row.
        filterByProducerCheckBox.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                jMoTable.refresh();
            }
        });
        // Set after the listener is attached, so the change from unselected to selected fires a
        // refresh and the table opens already filtered by producer.
        filterByProducerCheckBox.setSelected(true);
        JToolBar toolbar = jMoTablePanel.getToolBar();
        toolbar.add(filterByProducerCheckBox);
        jMoTable.setName("officialIndex");
        return new TablePanelBuilder(jMoTablePanel, "officialIndexPanel").setBorderTitle(ATRResource.getString("bmk.index.official"));
    }

    private JPanel createSettingTreePanel()
    {
        // The same segment id keys both the root UdGroup and the UdSegment looked up below.
        final Integer segmentId = paramMo.get(BenchmarkUdGroupParamType.UD_SEGMENT_ID);
        ManagedObject rootUdGroupMo = moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, segmentId));
        // Without a root group the panel is empty, and hierarchyManager and treeTableScrollPane
        // stay null.
        if (rootUdGroupMo==null)
            return new JPanel();
        hierarchyManager = createHierarchyManager(rootUdGroupMo);
        ManagedObject udSegmentMo = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE, segmentId));
        // The weight column edits the WEIGHT field of the group's association, not a field of the
        // group itself.
        WeightCellEditorProvider weightCellEditorProvider = new WeightCellEditorProvider(BenchmarkUdGroupAssocType.WEIGHT, assocProvider, descriptionHandler, paramMo);
        // Columns are the group id, the associated index shown through IndexMoStringifier, and the
        // editable weight; indexes dropped on a row are passed to IndexDropAction with the
        // settings handler.
        treeTableScrollPane = JMoTreeTableBuilder.init(
            moSet,
            hierarchyManager,
            UdGroupType.INSTANCE,
            true,
            descriptionHandler,
            treeTableSelectionHandler)
            .useObjectTypeRenderer(UdGroupType.INSTANCE, new SettingTreeItemRenderer(udSegmentMo, hierarchyManager, assocProvider))
            .addColumn(descriptionHandler.getName(UdGroupType.INSTANCE), UdGroupType.ID)
            .addColumn(descriptionHandler.getName(BenchmarkUdGroupAssocType.INDEX_ID), new IndexMoStringifier(assocProvider, descriptionHandler))
            .addEditableColumn(ATRResource.getString("Weight"), BenchmarkUdGroupAssocType.WEIGHT, weightCellEditorProvider, RendererParameters.NULL)
            .setAsDroppable(new IndexDropAction(assocProvider, benchmarkPeriodSettingHandler, this.paramMo, moSet))
            .getTreeTable();
        // Refresh the tree node of the group whose association was updated
        moSet.addUpdateChangeListener(BenchmarkUdGroupAssocType.INSTANCE,
            (udGroupAssocMo, field, value) ->
            {
                Integer udGroupId = udGroupAssocMo.get(BenchmarkUdGroupAssocType.UD_GROUP_ID);
                ManagedObject udGroupMo = moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, udGroupId));
                // An association whose group is not in the set is ignored.
                if (udGroupMo==null)
                    return;
                hierarchyManager.nodeChanged(udGroupMo.getKey(), false);
            });
        JMoTreeTable treeTable = treeTableScrollPane.getRightTable();
        // Widths are given for the first three columns of the right-hand table.
        TableUtils.resizeColumn(treeTable, 0, 250);
        TableUtils.resizeColumn(treeTable, 1, 150);
        TableUtils.resizeColumn(treeTable, 2, 50);
        // A single action instance serves both the popup menu and the toolbar, so both show the
        // same enabled state.
        final RemoveIndexAssocAction removeIndexAssocAction = new RemoveIndexAssocAction(treeTableSelectionHandler, assocProvider, benchmarkPeriodSettingHandler, isRightReadOnly);
        JMoPopupMenu menu = JMoPopupMenu.getDefaultTreeTablePopupMenu(treeTable, null, null, null, true);
        menu.addSeparator();
        menu.add(removeIndexAssocAction);
        treeTable.setPopupMenu(menu);
        JToolBar treeTableToolbar = treeTableScrollPane.getDefaultTreeToolBar();
        treeTableToolbar.add(removeIndexAssocAction);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("bmk.classification.assignment")));
        panel.add(treeTableToolbar, BorderLayout.NORTH);
        // Preferred size keeps a usable tree width when the horizontal split pane lays out its two
        // sides.
        treeTableScrollPane.setPreferredSize(new Dimension(230,200));
        panel.add(treeTableScrollPane, BorderLayout.CENTER);
        return panel;
    }

    private HierarchyManager createHierarchyManager(ManagedObject rootUdGroupMo)
    {
        // Builds the group tree from UdHierarchy records, relating ANCESTOR_ID to GROUP_ID and
        // keyed by UdGroup ID, with children ordered by UdGroupSorter and rooted at rootUdGroupMo.
        return HierarchyManagerBuilder.init(moSet)
            .declare(UdGroupType.ID, UdGroupType.ID, UdHierarchyType.ANCESTOR_ID, UdHierarchyType.GROUP_ID)
            .registerSorter(UdGroupType.INSTANCE, new UdGroupSorter(moSet))
            .get(rootUdGroupMo);
    }

    private JMoButton createAssignCompoIndexButton()
    {
        // The final true makes this the composition-index variant of the assign action, working
        // from the composition selection.
        final AssignIndexMoAction action = new AssignIndexMoAction(compoIndexSelectionHandler, treeTableSelectionHandler, benchmarkPeriodSettingHandler, assocProvider, isRightReadOnly, true);
        JMoButton compoAssignIndexButton = new JMoButton(action);
        compoAssignIndexButton.setName("compoAssign");
        setFixedSize(compoAssignIndexButton, 22, 22);
        // The button is enabled only when the action's access allows it and its specific check
        // passes; the functor ignores the mo it receives.
        compoAssignIndexButton.setUpdateFunctor(mo -> action.getAccess().isAllowed() && action.specificallyEnabled());
        return compoAssignIndexButton;
    }

    private JMoButton createAssignOfficialIndexButton()
    {
        // The final false makes this the official-index variant, working from the official table's
        // selection.
        final AssignIndexMoAction action = new AssignIndexMoAction(officialIndexSelectionHandler, treeTableSelectionHandler, benchmarkPeriodSettingHandler, assocProvider, isRightReadOnly, false);
        JMoButton officialAssignIndexButton = new JMoButton(action);
        officialAssignIndexButton.setName("officialAssign");
        setFixedSize(officialAssignIndexButton, 22, 22);
        officialAssignIndexButton.setUpdateFunctor(mo -> action.getAccess().isAllowed() && action.specificallyEnabled());
        return officialAssignIndexButton;
    }

    /**
     * Parameters are height then width, while Dimension takes width then height; both callers pass
     * 22 for each.
     */
    private void setFixedSize(Component component, int height, int width)
    {
        component.setMinimumSize(new Dimension(width, height));
        component.setMaximumSize(new Dimension(width, height));
        component.setPreferredSize(new Dimension(width, height));
    }

    /**
     * Non-static so it can read the panel's hierarchyManager, treeTableScrollPane and paramMo when
     * it is called, not when it is created.
     */
    private class BenchmarkSettingHandlerImpl implements BenchmarkPeriodSettingHandler
    {
        @Override
        public boolean checkIfWeCanAssignCompoIndexToUdGroup(ManagedObject udGroupMo)
        {
            // The composition ids are recomputed on each check, so the result follows the current
            // contents of the set.
            return CompoIndexAssignmentCheck
                .init(hierarchyManager, assocProvider, AssignmentIndex.getCompoIndexIds(paramMo, moSet))
                .process(udGroupMo);
        }

        @Override
        public boolean checkIfWeCanAssignOfficialIndexToUdGroup(ManagedObject udGroupMo)
        {
            return OfficialIndexAssignmentCheck.init(hierarchyManager, assocProvider).process(udGroupMo);
        }

        /**
         * Builds the association key from group id, index id and PARAM_ID, creates the object,
         * then writes its weight; the create must come first because update targets an existing
         * key.
         */
        @Override
        public void assignIndexMo(ManagedObject indexMo, ManagedObject udGroupMo)
        {
            Integer udGroupId = udGroupMo.get(UdGroupType.ID);
            Key assocKey = AssignmentIndex.createAssocKey(
                udGroupId,
                indexMo.get(CompositeIndexType.ID),
                paramMo.get(BenchmarkUdGroupParamType.PARAM_ID));
            moSet.create(assocKey);
            // Null when no benchmark definition matches, which stores a null weight.
            Double assocWeight = getWeightFromBenchmarkDefinition(indexMo.get(CompositeIndexType.ID));
            moSet.update(assocKey, BenchmarkUdGroupAssocType.WEIGHT, assocWeight);
            // Reselecting, expanding and repainting makes the new association visible in the
            // tree's index and weight columns.
            treeTableSelectionHandler.forceSelect(udGroupMo);
            treeTableScrollPane.expandAndSelectNode(udGroupMo);
            treeTableScrollPane.updateUI();
            BenchmarkOfficialNumbersSettingForOnePeriodPanel.this.repaint();
        }

        /**
         * Scans benchmark definitions with entity type INDEX and the same benchmark id and begin
         * date as the parameter record, then returns the INDEX_WEIGHTING of the first one whose
         * ENTITY_ID equals indexId. Example: matching definitions for entities 3 and 7 and indexId
         * 7 return the weighting of entity 7; with no match the result is null.
         */
        private Double getWeightFromBenchmarkDefinition(final Integer indexId)
        {
            Integer benchId = assocProvider.getParamMo().get(BenchmarkUdGroupParamType.BENCHMARK_ID);
            Date beginDate = assocProvider.getParamMo().get(BenchmarkUdGroupParamType.BEGIN_DATE);
            List<ManagedObject> bmkDefinitionMos = moSet.getAll(BenchmarkDefinitionType.INSTANCE, new MoFilter()
                 {
                    @Override
                    public boolean accept(ManagedObject bmkDefMo)
                    {
                        return IntegerUtils.equals(TEntityTypeType.INDEX, bmkDefMo.get(BenchmarkDefinitionType.ENTITY_TYPE_ID))
                            && Utils.equals(benchId, bmkDefMo.get(BenchmarkDefinitionType.BENCHMARK_ID))
                            && DateUtils.equals(beginDate, bmkDefMo.get(BenchmarkDefinitionType.BEGIN_DATE));
                     }
                 });
            for (ManagedObject bmkDefinitionMo : bmkDefinitionMos)
            {
                if (indexId.equals(bmkDefinitionMo.get(BenchmarkDefinitionType.ENTITY_ID)))
                    return bmkDefinitionMo.get(BenchmarkDefinitionType.INDEX_WEIGHTING);
            }
            return null;
        }

        /**
         * Removes the group's assignments for this PARAM_ID through AssignmentIndex's cascade
         * removal, then refreshes the tree the same way as assignIndexMo.
         */
        @Override
        public void removeIndexMo(ManagedObject udGroupMo)
        {
            Integer udGroupId = udGroupMo.get(UdGroupType.ID);
            AssignmentIndex.removeAssignedIndexesCascade(udGroupId, paramMo.get(BenchmarkUdGroupParamType.PARAM_ID), moSet);
            treeTableSelectionHandler.forceSelect(udGroupMo);
            treeTableScrollPane.expandAndSelectNode(udGroupMo);
            treeTableScrollPane.updateUI();
            BenchmarkOfficialNumbersSettingForOnePeriodPanel.this.repaint();
        }
    }

    /**
     * Styles tree nodes: the root shows its segment's icon, groups with an association are bold
     * blue, and groups that cannot take an official index are gray, italic and drawn with gray
     * folders.
     */
    private static class SettingTreeItemRenderer implements JMoTreeBuilder.ItemRenderer
    {
        private static final Color BLUE_COLOR = new Color(56, 150, 255);
        private final ManagedObject udSegmentMo;
        private final HierarchyManager hierarchyManager;
        private final AssocProvider assocProvider;

        SettingTreeItemRenderer(ManagedObject udSegmentMo, HierarchyManager hierarchyManager, AssocProvider assocProvider)
        {
            this.udSegmentMo = udSegmentMo;
            this.hierarchyManager = hierarchyManager;
            this.assocProvider = assocProvider;
        }

        @Override
        public ImageIcon getIcon(ManagedObject udGroupMo, boolean selected, boolean expanded, boolean leaf)
        {
            if (udGroupMo==null)
                return null;
            // The root node is recognized because its group id equals the segment id.
            if (udSegmentMo.get(UdSegmentType.ID).equals(udGroupMo.get(UdGroupType.ID)))
                return ClassificationIcons.getClassificationIcon(udSegmentMo);
            boolean weCanAssignAnOfficialIndexToUdGroup = weCanAssignAnOfficialIndexToUdGroup(udGroupMo);
            // Normal folder icons mark groups that may still receive an official index, and gray
            // ones mark groups that may not.
            if (expanded)
                return weCanAssignAnOfficialIndexToUdGroup ? ClassificationIcons.UD_GROUP_OPENED_ICON : IconsResource.getImageIcon("folder_gray");
            else
                return weCanAssignAnOfficialIndexToUdGroup ? ClassificationIcons.UD_GROUP_CLOSED_ICON : IconsResource.getImageIcon("folder_closed_gray");
        }

        @Override
        public Font getFont(Font defaultFont, ManagedObject udGroupMo, boolean selected, boolean expanded, boolean leaf)
        {
            // The association check comes first, so an assigned group is bold even when no further
            // official index may be assigned to it; null leaves the default font.
            if (assocProvider.getAssociatedIndexId(udGroupMo.<Integer>get(UdGroupType.ID))!=null)
                return defaultFont.deriveFont(Font.BOLD);
            if (!weCanAssignAnOfficialIndexToUdGroup(udGroupMo))
                return defaultFont.deriveFont(Font.ITALIC);
            return null;
        }

        @Override
        public Color getTextColor(ManagedObject udGroupMo, boolean selected, boolean expanded, boolean leaf)
        {
            // The same precedence as getFont, with null leaving the default color.
            if (assocProvider.getAssociatedIndexId(udGroupMo.<Integer>get(UdGroupType.ID))!=null)
                return BLUE_COLOR;
            if (!weCanAssignAnOfficialIndexToUdGroup(udGroupMo))
                return Color.GRAY;
            return null;
        }

        /**
         * Builds a fresh OfficialIndexAssignmentCheck on each call, so icons and styling follow
         * the current associations.
         */
        private boolean weCanAssignAnOfficialIndexToUdGroup(ManagedObject udGroupMo)
        {
            return OfficialIndexAssignmentCheck.init(hierarchyManager, assocProvider).process(udGroupMo);
        }
    }

    /**
     * Accepts an index when its id is among the ids returned by AssignmentIndex.getCompoIndexIds
     * for the parameter record, recomputed on every call.
     */
    private static class CompositionIndexMoFilter implements MoFilter
    {
        private final ManagedObject paramMo;
        private final MoSet moSet;

        CompositionIndexMoFilter(ManagedObject paramMo, MoSet moSet)
        {
            this.paramMo = paramMo;
            this.moSet = moSet;
        }

        @Override
        public boolean accept(ManagedObject indexMo)
        {
            List<Integer> compoIndexIds = AssignmentIndex.getCompoIndexIds(paramMo, moSet);
            return compoIndexIds.contains(indexMo.get(CompositeIndexType.ID));
        }
    }

    private static class RemoveIndexAssocAction extends MoAction
    {
        private final AssocProvider assocProvider;
        private final BenchmarkPeriodSettingHandler handler;

        RemoveIndexAssocAction(MoSelectionHandler treeTableSelectionHandler, AssocProvider assocProvider, BenchmarkPeriodSettingHandler handler, boolean isRightReadOnly)
        {
            // Read-only rights yield Access.NONE, otherwise full access.
            super(UdGroupType.INSTANCE, treeTableSelectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
            this.assocProvider = assocProvider;
            this.handler = handler;
            putValue(Action.NAME, ATRResource.getString("button.Remove"));
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.Remove"));
            // Starts disabled and is enabled by the first group selection; whether the selected
            // group actually has an index is decided by specificallyEnabled.
            setEnabled(false);
            treeTableSelectionHandler.addListener(
                UdGroupType.INSTANCE,
                new MoSingleSelectionListener()
                {
                    @Override
                    public void moSelected(ManagedObject mo)
                    {
                        setEnabled(true);
                    }
                });
        }

        /**
         * True only when a group is selected and assocProvider reports an associated index for its
         * id.
         */
        @Override
        protected boolean specificallyEnabled()
        {
            ManagedObject udGroupMo = getSelectionHandler().getLastSelectedMo(UdGroupType.INSTANCE);
            if (udGroupMo==null)
                return false;
            return assocProvider.getAssociatedIndexId(udGroupMo.<Integer>get(UdGroupType.ID))!=null;
        }

        @Override
        public void actionPerformed()
        {
            // Passes the last selected group to the settings handler, which removes the group's
            // assignments and refreshes the tree.
            ManagedObject udGroupMo = getSelectionHandler().getLastSelectedMo(UdGroupType.INSTANCE);
            handler.removeIndexMo(udGroupMo);
        }
    }

    /**
     * Marks composition indexes that no group uses yet for this parameter record.
     */
    private static class IndexCompoTableRendererParameters implements RendererParameters
    {
        private final ManagedObject paramMo;
        private final MoSet moSet;

        IndexCompoTableRendererParameters(ManagedObject paramMo, MoSet moSet)
        {
            this.paramMo = paramMo;
            this.moSet = moSet;
        }

        @Override
        public Style getStyle(ManagedObject compoIndexMo)
        {
            // Collects the INDEX_ID of every association with this PARAM_ID, rescanned on each
            // style request. Example: associations point to indexes 4 and 9, so composition index
            // 5 is drawn bold red (white when selected) while 4 and 9 use Style.NULL.
            List<ManagedObject> assocMos = moSet.getAll(BenchmarkUdGroupAssocType.INSTANCE, new MoFieldFilter(BenchmarkUdGroupAssocType.PARAM_ID, paramMo.get(BenchmarkUdGroupParamType.PARAM_ID)));
            List<Integer> assocIndexIds = MoUtils.getValues(assocMos, BenchmarkUdGroupAssocType.INDEX_ID);
            if (!assocIndexIds.contains(compoIndexMo.get(CompositeIndexType.ID)))
            {
                return new Style()
                {
                    @Override
                    public Color getForegroundColor(boolean isSelected)
                    {
                        return isSelected ? Color.WHITE : Color.RED;
                    }

                    @Override
                    public Color getBackgroundColor()
                    {
                        return null;
                    }

                    @Override
                    public int getFontStyle()
                    {
                        return Font.BOLD;
                    }

                    @Override
                    public Color getSelectedBackgroundColor()
                    {
                        return null;
                    }

                    @Override
                    public Border getCellSelectionBorder()
                    {
                        return null;
                    }

                    @Override
                    public boolean isFullyFilled()
                    {
                        return true;
                    }
                };
            }
            return Style.NULL;
        }
    }

    /**
     * Narrows the official table to indexes from the same producer as the selected composition
     * index.
     */
    private static class OfficialIndicesProducerFilter implements MoFilter
    {
        private final MoSelectionHandler compoIndexSelectionHandler;
        private final JCheckBox filterByProducerCheckBox;

        OfficialIndicesProducerFilter(MoSelectionHandler compoIndexSelectionHandler, JCheckBox filterByProducerCheckBox)
        {
            this.compoIndexSelectionHandler = compoIndexSelectionHandler;
            this.filterByProducerCheckBox = filterByProducerCheckBox;
        }

        @Override
        public boolean accept(ManagedObject officialIndexMo)
        {
            // An unchecked box or no composition selection lets every official index through.
            if (!filterByProducerCheckBox.isSelected())
                return true;
            ManagedObject selectedCompoIndexMo = compoIndexSelectionHandler.getLastSelectedMo(CompositeIndexType.INSTANCE);
            if (selectedCompoIndexMo==null)
                return true;
            // Example: selected composition producer 12 keeps official indexes with producer 12
            // and hides those with producer 13.
            Integer selectedCompoIndexProducerId = selectedCompoIndexMo.get(CompositeIndexType.PRODUCER_ID);
            Integer producerId = officialIndexMo.get(CompositeIndexType.PRODUCER_ID);
            return IntegerUtils.equals(selectedCompoIndexProducerId, producerId);
        }
    }

    /**
     * Edits the weight stored on a group's association, locating it by group id, the group's
     * associated index id and PARAM_ID.
     */
    private static class WeightCellEditorProvider extends AbstractCellEditorProvider
    {
        private final DoubleField field;
        private final AssocProvider assocProvider;
        private final ManagedObject paramMo;
        private final WeightMoStringifier weightStringifier;
        private DefaultTypedEditor editor;

        private WeightCellEditorProvider(DoubleField field, AssocProvider assocProvider, MoDescriptionHandler descriptionHandler, ManagedObject paramMo)
        {
            this.field = field;
            this.assocProvider = assocProvider;
            this.paramMo = paramMo;
            this.weightStringifier = new WeightMoStringifier(assocProvider, descriptionHandler, paramMo);
        }

        /**
         * When the group has no association the edited value is dropped; otherwise it is cast to
         * Double and written to the association's field.
         */
        @Override
        public void updateValue(MoSet moSet, ManagedObject udGroupMo, Object value)
        {
            ManagedObject assocMo = getAssocMo(moSet, udGroupMo);
            if (assocMo!=null)
                moSet.update(assocMo.getKey(), field, (Double)value);
        }

        @Override
        public MoStringifier getValueStringifier(MoDescriptionHandler handler)
        {
            // The same WeightMoStringifier, built once in the constructor, formats every displayed
            // weight.
            return weightStringifier;
        }

        @Override
        public void editionStopped(java.awt.Component editor)
        {
            // Hides the editor component once editing stops.
            if(editor != null)
                editor.setVisible(false);
        }

        @Override
        public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler handler)
        {
            return null;
        }

        @SuppressWarnings({"unchecked"})
        @Override
        public java.awt.Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler)
        {
            // Selects the row's association in the isolated handler before the DefaultTypedEditor
            // is built on that handler and the weight field.
            ManagedObject udGroupMo = isolatedSelectionHandler.getLastSelectedMo(UdGroupType.INSTANCE);
            ManagedObject assocMo = getAssocMo(moSet, udGroupMo);
            if (assocMo!=null)
                isolatedSelectionHandler.forceSelect(assocMo);
            editor = new DefaultTypedEditor(moSet, field, handler, isolatedSelectionHandler);
            JComponent currentEditor = editor.getEditor();
            // This provider registers itself as a focus listener on the new editor component.
            currentEditor.addFocusListener(this);
            return currentEditor;
        }

        /**
         * Returns null for a null group; otherwise it looks up the key built from group id, the
         * group's associated index id and PARAM_ID.
         */
        private ManagedObject getAssocMo(MoSet moSet, ManagedObject udGroupMo)
        {
            if (udGroupMo!=null)
            {
                Integer udGroupId = udGroupMo.get(UdGroupType.ID);
                Integer indexId = assocProvider.getAssociatedIndexId(udGroupId);
                return moSet.findMo(AssignmentIndex.createAssocKey(
                    udGroupId,
                    indexId,
                    paramMo.get(BenchmarkUdGroupParamType.PARAM_ID)));
            }
            return null;
        }

        @Override
        public Object getEditorValue()
        {
            // Null before the first editor exists, and null when reading the editor's value
            // throws, so a bad entry yields no value.
            if (editor==null)
                return null;
            try
            {
                return editor.getValue();
            }
            catch (Exception e)
            {
                return null;
            }
        }

        @Override
        protected JComponent getCurrentEditor()
        {
            // Relies on getEditor having run first, since editor is assigned only there.
            return editor.getCurrentEditor();
        }
    }
}
