/*
 * Shows asset allocation report results as a tree table, with a toolbar for precision, hierarchy
 * mode, column visibility, benchmark instruments, sort mode and favourites ordering. reloadContext
 * loads the segment, group and hierarchy rows that the results refer to into the shared MoSet. It
 * then finds the root bucket and hands it to reloadResults. That method builds a new
 * HierarchyModePanel and a column list, then calls reloadResultWithColumnsSelection, which builds
 * the table and replaces the panel's content. The same method also runs again later through the
 * refresh functor. Check boxes and the sort mode listener call refreshHierarchy on the
 * hierarchyModePanel field, so they always act on the panel of the latest successful load.
 */
package com.brabetor.client.assetallocation.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.InstrumentShortcut;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TreeTableModelBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.precision.LessPrecisionAction;
import com.brabetor.client.utils.precision.MorePrecisionAction;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoEqualFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.PrecisionFromPropertiesManager;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.assetallocation.operations.AssetAllocationOperationContext;
import com.brabetor.interfaces.assetallocation.settings.pojo.AssetAllocationReportComponentSetting;
import com.brabetor.interfaces.assetallocation.tools.AssetAllocationSettingsUtils;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.internaltypology.TAssetAllocationSortModeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.jetbrains.annotations.NotNull;

public class AssetAllocationTableResultsPanel extends JPanel {
    /**
     * Supplies the MoSet, data access, selection handler and description handler that every load
     * and renderer here reads from.
     */
    private final MoPanelContext panelContext;
    /**
     * Shared with both precision actions and with each table that gets built, so a precision
     * change stays in place when the table is rebuilt.
     */
    private final PrecisionFromPropertiesManager precisionFromPropertiesManager;
    private final MorePrecisionAction morePrecisionAction;
    private final LessPrecisionAction lessPrecisionAction;
    /**
     * Created once and reused across loads. reloadResults clears it each time a table is built.
     */
    private final JCheckBox favoritesFirstCheckBox;
    private final JCheckBox excludedBenchmarkCheckBox;
    /**
     * Null until the first successful load; replaced on each rebuild.
     */
    private JTreeTableScrollPane jMoTreeTable;
    private JMoComboBox sortingModeCombo;
    private HierarchyModePanel hierarchyModePanel;

    public AssetAllocationTableResultsPanel(MoPanelContext panelContext) {
        this(panelContext, false);
    }

    /**
     * The flag only sets the starting state of the benchmark check box. reloadContext sets it
     * again from the report settings of each operation context.
     */
    AssetAllocationTableResultsPanel(MoPanelContext panelContext, boolean doNotStoreInstrumentLevel) {
        super(new BorderLayout());
        this.panelContext = panelContext;
        setName("results");
        AssetAllocationResultsPanel.updateBorder("AA04.results", this, "", Color.BLACK);
        favoritesFirstCheckBox = new JCheckBox(ATRResource.getString("favorites.first"));
        excludedBenchmarkCheckBox = new JCheckBox(ATRResource.getString("with.benchmark.instruments"));
        excludedBenchmarkCheckBox.setEnabled(!doNotStoreInstrumentLevel);
        // Added once here: each click refreshes the hierarchy panel of the latest load.
        favoritesFirstCheckBox.addActionListener(e -> hierarchyModePanel.refreshHierarchy());
        excludedBenchmarkCheckBox.addActionListener(e -> hierarchyModePanel.refreshHierarchy());
        // The null check is needed because precision can change before any load has built a table.
        PrecisionFromPropertiesManager.ApplyPrecisionFunctor applyPrecisionFunctor = () -> {
            if (jMoTreeTable != null) {
                jMoTreeTable.getRightTable().revalidate();
                jMoTreeTable.getRightTable().repaint();
            }
        };
        this.precisionFromPropertiesManager = new PrecisionFromPropertiesManager(applyPrecisionFunctor);
        this.morePrecisionAction = new MorePrecisionAction(precisionFromPropertiesManager);
        this.lessPrecisionAction = new LessPrecisionAction(precisionFromPropertiesManager);
    }

    /**
     * Clears the panel first, so a null context or a result with no root bucket leaves the panel
     * empty rather than showing the old table. Returns the root bucket when one is found, and an
     * empty Optional otherwise.
     */
    public Optional<ManagedObject> reloadContext(AssetAllocationOperationContext operationContext) {
        removeAll();
        updateUI();

        if (operationContext != null) {
            MoSet moSet = panelContext.getMoSet();
            // The MoSet is reset from the context before the lookups below, which read it and add
            // groups, group labels and hierarchy rows to it.
            operationContext.resetMoset(moSet);
            MoList assetAllocationResultMos = operationContext.getAssetAllocationResultMos();

            // Distinct segment and group ids of all result rows drive the three queries below, so
            // only rows the results refer to are loaded.
            List<Integer> udSegmentIds = assetAllocationResultMos.stream().map(mo -> mo.get(AssetAllocationReportResultType.UD_SEGMENT_ID))
                    .distinct().collect(Collectors.toList());

            List<Integer> udGroupIds = assetAllocationResultMos.stream()
                    .map(mo -> mo.get(AssetAllocationReportResultType.USER_DEFINED_GROUP_ID)).distinct().collect(Collectors.toList());

            moSet.reset(
                    UdGroupType.INSTANCE,
                    panelContext.getMoAccess().startQuery(UdGroupType.INSTANCE, Constraints.in(UdGroupType.ID, udGroupIds))
                            .selectAll().execute());
            moSet.reset(
                    UdGroupLgType.INSTANCE,
                    panelContext.getMoAccess()
                            .startQuery(UdGroupLgType.INSTANCE, Constraints.in(UdGroupLgType.UD_GROUP_ID, udGroupIds))
                            .selectAll().execute());
            // The constraint pairs the hierarchy group id with the group id and limits the groups
            // to the result segments. This picks the hierarchy rows of those segments, not only of
            // the groups listed in the results.
            MoList udHierarchyMos = panelContext.getMoAccess()
                    .startQuery(
                            UdHierarchyType.INSTANCE,
                            Constraints.and(
                                    Constraints.equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),
                                    Constraints.in(UdGroupType.UD_SEGMENT_ID, udSegmentIds)))
                    .selectAll().execute();

            moSet.reset(UdHierarchyType.INSTANCE, udHierarchyMos);

            // The root bucket is the one whose group id equals its segment id and that holds no instrument
            Optional<ManagedObject> rootHoldingMo = MoUtils.findFirstMo(
                    assetAllocationResultMos,
                    new AndFilter(new MoEqualFilter(AssetAllocationReportResultType.UD_SEGMENT_ID,
                            AssetAllocationReportResultType.USER_DEFINED_GROUP_ID), new IsNullFilter(
                            AssetAllocationReportResultType.INSTRUMENT_ID)));
            // The report settings of the argument decide whether benchmark instruments can be
            // shown. When instrument levels are not stored, the check box is disabled.
            ManagedObject argumentImp = operationContext.getArgumentImp();
            AssetAllocationReportComponentSetting assetAllocationReportComponentSetting = AssetAllocationSettingsUtils.getAssetAllocationReportComponentSetting(argumentImp);
            excludedBenchmarkCheckBox.setEnabled(!assetAllocationReportComponentSetting.getDoNotStoreInstrumentLevel());

            // Without a root bucket the table is never built, so hierarchyModePanel may still be
            // null, or left from an earlier load, when the sort mode listener below or a check box
            // fires.
            rootHoldingMo.ifPresent(this::reloadResults);
            // Added after reloadResults, which already registers one sort mode listener through
            // createSortingModeCombo. Both listeners refresh the same hierarchy panel, and the
            // next createSortingModeCombo call removes them all.
            panelContext.getSelectionHandler().addListener(
                    TAssetAllocationSortModeType.INSTANCE,
                    (MoSingleSelectionListener) sortModeMo -> hierarchyModePanel.refreshHierarchy());
            return rootHoldingMo;
        }
        return Optional.empty();

    }

    /**
     * Builds a fresh HierarchyModePanel and column list for the given root bucket, then creates
     * the table through reloadResultWithColumnsSelection. It wires the same call as the refresh
     * functor, so a later refresh rebuilds the table with the same provider, list and button.
     */
    private void reloadResults(ManagedObject rootHoldingMo) {
        ManagedObject udSegmentMo = panelContext
                .getMoSet()
                .find(UdSegmentType.INSTANCE, UdSegmentType.ID,
                        rootHoldingMo.get(AssetAllocationReportResultType.UD_SEGMENT_ID)).getFirstOrNull();
        // The text colour renderer needs the root's segment in the MoSet to compare its unassigned
        // group id. The segment is queried and inserted only when it is not already there.
        if (udSegmentMo == null) {
            MoList udSegmentMos = panelContext
                    .getMoAccess()
                    .startQuery(UdSegmentType.INSTANCE,
                            Constraints.equal(UdSegmentType.ID, rootHoldingMo.get(AssetAllocationReportResultType.UD_SEGMENT_ID)))
                    .select(UdSegmentType.UNASSIGNED_GROUP_ID).execute();
            panelContext.getMoSet().insertMo(udSegmentMos.get(0));
        }
        final AssetAllocationTableModelInstanceProvider modelInstanceProvider = new AssetAllocationTableModelInstanceProvider(
                panelContext);
        // Must run before the HierarchyModePanel is created: it drops every sort mode listener,
        // including those of an earlier load, and registers a new one that refreshes the panel
        // created just below.
        createSortingModeCombo();
        // Each load starts with favourites not sorted first, whatever the user chose for the
        // previous result.
        favoritesFirstCheckBox.setSelected(false);
        hierarchyModePanel = new HierarchyModePanel(
                panelContext,
                rootHoldingMo,
                modelInstanceProvider.getTechTableModelInterface(),
                favoritesFirstCheckBox,
                excludedBenchmarkCheckBox);
        hierarchyModePanel.setBackground(getBackground());

        final JToggleButton showHideColumnsSelectionButton = new JToggleButton(IconsResource.getImageIcon("hidedisplay"));
        showHideColumnsSelectionButton.setName("AA04.show.hidde");
        showHideColumnsSelectionButton.setToolTipText(ATRResource.getString("AA04.show.hidde"));
        // The builder receives this panel and the hierarchy panel. The list starts hidden, and the
        // toggle button only flips its visibility.
        final JList columnSelectionList = HideShowColumnsJListBuilder.init(
                modelInstanceProvider,
                hierarchyModePanel,
                showHideColumnsSelectionButton,
                this).get();
        columnSelectionList.setName("displaySettingPanel");
        columnSelectionList.setVisible(false);
        columnSelectionList.setBackground(getBackground());
        showHideColumnsSelectionButton
                .addActionListener(e -> {
                    columnSelectionList.setVisible(!columnSelectionList.isVisible());
                });
        RefreshFunctor refreshFunctor = () -> reloadResultWithColumnsSelection(modelInstanceProvider, columnSelectionList, showHideColumnsSelectionButton, hierarchyModePanel);
        hierarchyModePanel.setRefreshFunctor(refreshFunctor);
        reloadResultWithColumnsSelection(modelInstanceProvider, columnSelectionList, showHideColumnsSelectionButton, hierarchyModePanel);

    }

    /**
     * Each call builds a new tree table, instrument shortcut and toolbar from the hierarchy
     * panel's current HierarchyManager. It then swaps them in with removeAll, so repeated
     * refreshes replace the content rather than stacking it.
     */
    void reloadResultWithColumnsSelection(AssetAllocationTableModelInstanceProvider modelInstanceProvider, JList columnSelectionList, JToggleButton columnsSelection, HierarchyModePanel hierarchyModePanel) {
        JPanel displaySettingPanel = GUIGridPanelBuilder
                .init()
                .add(hierarchyModePanel)
                .newRow()
                .add(columnSelectionList)
                .getPanel();
        HierarchyManager hierarchyManager = hierarchyModePanel.getHierarchyManager();
        final InstrumentShortcut instrumentShortcut = new InstrumentShortcut(panelContext.getMoAccess(),
                AssetAllocationReportResultType.INSTRUMENT_ID, true);
        // The shortcut starts disabled and listens to the selection handler, which turns it on or
        // off as the selection changes.
        instrumentShortcut.setEnabledListener(panelContext.getSelectionHandler());
        instrumentShortcut.setEnabled(false);
        // The first column is named after the user defined group field. Node names come from
        // NodeStringifier, and fonts and colours from ResultItemRenderer, which reads the shared
        // benchmark check box at paint time.
        TreeTableModelBuilder jMoTreeTableBuilder = TableModelBuilderFactory
                .initTree(DynamicAssetAllocationResultTableType.INSTANCE, hierarchyManager, createModelChangesListener(), panelContext, modelInstanceProvider)
                .overrideFirstColumnName(panelContext.getDescriptionHandler().getName(AssetAllocationReportResultType.USER_DEFINED_GROUP_ID))
                .setExpandPopupMenu()
                .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
                .usePrecisionManager(precisionFromPropertiesManager)
                .setNodeNameField(new NodeStringifier())
                .asFixedTree()
                .addMenuItem(instrumentShortcut)
                .setItemRenderer(new ResultItemRenderer(panelContext.getMoSet(), excludedBenchmarkCheckBox));
        // Column filtering is applied to the builder before the table is taken from it.
        hierarchyModePanel.setColumnFiltering(jMoTreeTableBuilder);
        jMoTreeTable = jMoTreeTableBuilder.getJMoTreeTable();
        jMoTreeTable.setName("holdingsTreeTable");
        // Widens the first column of the fixed left table to 220 pixels so tree node names are
        // readable.
        TableUtils.resizeColumn(jMoTreeTable.getLeftTable(), 0, 220);
        final JToolBar toolBar = createToolBar(
                hierarchyModePanel,
                columnsSelection, instrumentShortcut
        );
        // Needs jMoTreeTable set just above, because it edits that table's left popup menu.
        updatePopUpMenu();
        removeAll();
        JPanel northPanel = GUIGridPanelBuilder.init().add(toolBar).newRow().add(displaySettingPanel).getFilledPanel();
        add(BorderLayout.NORTH, northPanel);
        add(BorderLayout.CENTER, jMoTreeTable);
        revalidate();
    }

    /**
     * Trims the left table's popup menu. Menu items whose text matches the model action or the
     * table model management label are hidden. Every component that is not a JMenuItem, such as a
     * separator, is hidden too, and the menu is refreshed at the end.
     */
    private void updatePopUpMenu() {
        final JMoPopupMenu popupMenu = jMoTreeTable.getLeftTable().getPopupMenu();
        for (Component component : popupMenu.getComponents()) {
            if (component instanceof JMenuItem item) {

                // Built from the resource with a trailing ellipsis, so it only matches an item
                // whose text is that label followed by "...".
                String tableModelManagementName = ATRResource.getString("table.model.management") + "...";
                if (GUIResource.getGuiString("action.model").equals(item.getText())
                        || tableModelManagementName.equals(item.getText())) {
                    item.setVisible(false);
                }
            } else {
                component.setVisible(false);
            }
        }
        popupMenu.updateUI();
    }

    @NotNull
    private JToolBar createToolBar(HierarchyModePanel hierarchyModePanel, JToggleButton columnsSelection, InstrumentShortcut instrumentShortcut) {
        // Reads the jMoTreeTable field, so it must be called after the table has been built.
        JToolBar toolBar = jMoTreeTable.getDefaultTreeToolBar(hierarchyModePanel.isNotFlat());
        toolBar.addSeparator();
        toolBar.add(instrumentShortcut);
        toolBar.addSeparator();
        toolBar.add(morePrecisionAction).setName("morePrecision");
        toolBar.add(lessPrecisionAction).setName("lessPrecision");
        toolBar.addSeparator();
        toolBar.add(hierarchyModePanel.getShowHideButton())
                .setName("hierarchyMode");
        toolBar.addSeparator();
        toolBar.add(columnsSelection);
        toolBar.addSeparator();
        toolBar.add(excludedBenchmarkCheckBox);
        toolBar.addSeparator();
        toolBar.add(new JLabel(ATRResource.getString("sort.label")));
        toolBar.addSeparator();
        toolBar.add(sortingModeCombo);
        toolBar.addSeparator();
        toolBar.add(favoritesFirstCheckBox);
        return toolBar;
    }

    private void createSortingModeCombo() {
        // Clearing every listener on the sort mode type before adding one keeps listeners from
        // earlier loads from building up on the shared selection handler.
        panelContext.getSelectionHandler().removeAllListeners(TAssetAllocationSortModeType.INSTANCE);
        final JMoEditorFactory editorFactory = new JMoEditorFactory(panelContext);
        sortingModeCombo = editorFactory.getSelectionComboBox(TAssetAllocationSortModeType.EXT_CODE, MoFilter.ALL, false,
                new SelectionChange.Default(TAssetAllocationSortModeType.INSTANCE, panelContext.getSelectionHandler()));
        // The combo always starts on the classification sort mode, whatever was chosen before the
        // reload.
        sortingModeCombo.setSelectedItem(TAssetAllocationSortModeType.MO_CLASSIFICATION);
        sortingModeCombo.setName("sortingModeCombo");
        JComponentUtils.resizeComponent(sortingModeCombo, new Dimension(100, 20));
        panelContext.getSelectionHandler().addListener(
                TAssetAllocationSortModeType.INSTANCE,
                (MoSingleSelectionListener) sortModeMo -> hierarchyModePanel.refreshHierarchy());
    }

    /**
     * Ignores model selections and always reports the same model id, so the table works with a
     * single fixed model.
     */
    private TableModelChangesListener createModelChangesListener() {
        return new TableModelChangesListener() {

            @Override
            public void newModelSelected(ObjectType tableType, Integer modelId) {
            }

            @Override
            public Integer getCurrentModelId() {
                return 100;
            }
        };
    }

    /**
     * Resolves an object type's display name through the panel context's description handler.
     */
    String getDescriptionHandlerName(ObjectType objectType) {
        return panelContext.getDescriptionHandler().getName(objectType);
    }


    /**
     * Names tree nodes. Result rows show the instrument name, or the group name when there is
     * none. Parenthood rows show the portfolio name, and null or any other type gives an empty
     * string.
     */
    private class NodeStringifier implements MoStringifier {

        private final MoStringifier instrIdStringifier;
        private final MoStringifier groupIdStringifier;
        private final MoStringifier ptfIdStringifier;

        public NodeStringifier() {
            this.instrIdStringifier = panelContext.getDescriptionHandler().getStringifier(
                    AssetAllocationReportResultType.INSTRUMENT_ID);
            this.groupIdStringifier = panelContext.getDescriptionHandler().getStringifier(
                    AssetAllocationReportResultType.USER_DEFINED_GROUP_ID);
            this.ptfIdStringifier = panelContext.getDescriptionHandler().getStringifier(
                    HierarchyModePanel.ParentHoodType.PORTF_ID);
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            if (mo == null) {
                return "";
            } else if (AssetAllocationReportResultType.INSTANCE.equals(mo.getObjectType())) {
                String instrName = this.instrIdStringifier.toString(mo, moSet);
                // An empty instrument name marks a bucket row, so the group name is used instead.
                // A null group name becomes an empty string.
                if (!StringUtils.isEmptyString(instrName)) return instrName;
                String groupName = this.groupIdStringifier.toString(mo, moSet);
                return groupName == null ? "" : groupName;
            } else if (HierarchyModePanel.ParentHoodType.INSTANCE.equals(mo.getObjectType())) {
                return ptfIdStringifier.toString(mo, moSet);
            } else {
                return "";
            }
        }
    }

    /**
     * Sets the look of table nodes from result row fields and the shared MoSet. It reads the
     * benchmark check box on each call, so toggling it changes rendering at the next repaint.
     */
    private static class ResultItemRenderer implements JMoTreeBuilder.ItemRenderer {

        private final MoSet moSet;

        private final JCheckBox withBenchMarkInstrument;

        ResultItemRenderer(MoSet moSet, JCheckBox withBenchMarkInstrument) {
            this.moSet = moSet;
            this.withBenchMarkInstrument = withBenchMarkInstrument;
        }

        @Override
        public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            // Returns no icon for every node.
            return null;
        }

        private static final Color ORANGE = new Color(255, 107, 36);

        @Override
        public Font getFont(Font defaultFont, ManagedObject aggregatedHoldingMo, boolean selected, boolean expanded, boolean leaf) {
            int style = Font.PLAIN;
            Integer instrumentId = aggregatedHoldingMo.get(AssetAllocationReportResultType.INSTRUMENT_ID);
            Boolean isFavorite = aggregatedHoldingMo.get(AssetAllocationReportResultType.IS_FAVORITE);
            if (instrumentId == null) {
                if (BooleanUtils.getBoolean(isFavorite)) {
                    style++;
                }
                Integer bucketUdGroup = aggregatedHoldingMo.get(AssetAllocationReportResultType.USER_DEFINED_GROUP_ID);
                // With the benchmark box cleared, only instruments that have a portfolio weight
                // count as bucket content, so instruments that appear only in the benchmark are
                // ignored.
                MoFilter instrumentMoFilter = mo -> {
                    if (!withBenchMarkInstrument.isSelected()) {
                        return mo.get(AssetAllocationReportResultType.INSTRUMENT_ID) != null && mo.get(AssetAllocationReportResultType.PTF_WEIGHT) != null;
                    } else {
                        return mo.get(AssetAllocationReportResultType.INSTRUMENT_ID) != null;
                    }
                };
                MoList allBucketInstrumentContent = moSet
                        .getAll(AssetAllocationReportResultType.INSTANCE,
                                new AndFilter(new MoFieldFilter(AssetAllocationReportResultType.USER_DEFINED_GROUP_ID,
                                        bucketUdGroup), instrumentMoFilter));
                // Counts rows of the same group that have no instrument, applying the same
                // portfolio weight rule. This can include the rendered row itself when it is in
                // the MoSet.
                MoFilter bucketMoFilter = mo -> {
                    if (!withBenchMarkInstrument.isSelected()) {
                        return mo.get(AssetAllocationReportResultType.INSTRUMENT_ID) == null && mo.get(AssetAllocationReportResultType.PTF_WEIGHT) != null;
                    } else {
                        return mo.get(AssetAllocationReportResultType.INSTRUMENT_ID) == null;
                    }
                };
                MoList allBucketSubBucketContent = moSet
                        .getAll(AssetAllocationReportResultType.INSTANCE,
                                new AndFilter(new MoFieldFilter(AssetAllocationReportResultType.USER_DEFINED_GROUP_ID,
                                        bucketUdGroup), bucketMoFilter));
                // Empty non-root buckets are shown in italics
                if (allBucketInstrumentContent.isEmpty()
                        && IntegerUtils.notEquals(bucketUdGroup, aggregatedHoldingMo.get(AssetAllocationReportResultType.UD_SEGMENT_ID))
                        && allBucketSubBucketContent.isEmpty()) {
                    style += Font.ITALIC;
                }
            }
            // deriveFont with an int argument changes only the style and keeps the default font's
            // family and size.
            return defaultFont.deriveFont(style);
        }

        @Override
        public Color getTextColor(ManagedObject aggregatedHoldingMo, boolean selected, boolean expanded, boolean leaf) {
            if (selected) {
                return Color.WHITE;
            }
            Boolean isAggregated = aggregatedHoldingMo.get(AssetAllocationReportResultType.IS_AGGREGATED_GROUP);
            Integer instrumentId = aggregatedHoldingMo.get(AssetAllocationReportResultType.INSTRUMENT_ID);
            // Aggregated instrument rows fall through to the later checks, so only aggregated
            // buckets are orange.
            if (BooleanUtils.getBoolean(isAggregated) && instrumentId == null) {
                return ORANGE;
            }

            // Looks up the row's segment in the MoSet. If it is not loaded, the red check is
            // skipped and the row is black.
            ManagedObject udSegmentMo = this.moSet
                    .getAll(
                            UdSegmentType.INSTANCE,
                            new MoFieldFilter(UdSegmentType.ID, aggregatedHoldingMo
                                    .get(AssetAllocationReportResultType.UD_SEGMENT_ID)))
                    .getFirstOrNull();
            if (udSegmentMo != null
                    && instrumentId == null
                    && IntegerUtils.equals(udSegmentMo.get(UdSegmentType.UNASSIGNED_GROUP_ID), aggregatedHoldingMo
                    .get(AssetAllocationReportResultType.USER_DEFINED_GROUP_ID))) {
                return Color.RED;
            }
            return Color.BLACK;
        }
    }
}
