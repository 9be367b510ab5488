/*
 * Shows a benchmark's valuation history and lets the user launch a new valuation for it. The user
 * picks a benchmark and a begin and end date. View runs a valuation-details operation and rebuilds
 * two hidden tabs from the returned objects: a grouped table of benchmark and constituent values,
 * and a line chart of the same series. Compute opens a separate launch frame with the same
 * benchmark id and dates. The combo, both buttons, the result table and the run action all share
 * one selection handler, so whichever benchmark was last selected there drives both actions.
 */
package com.brabetor.client.datamgt.benchmark.valuation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.GuiOperationErrorFunctor;
import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.client.components.benchmark.BenchmarkPanel;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.LaunchBenchmarkValuationFrameType;
import com.brabetor.client.utils.precision.PrecisionManager;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.chart.JMoLineChartBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.datamgt.operations.benchmark.BenchmarkValorizationDetailsOperationContext;
import com.brabetor.interfaces.datamgt.operations.benchmark.BenchmarkValorizationObjectTypeManager;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class ViewBmkValuationPanel extends AbstractJMoPanel {

    /**
     * Benchmarks returned by the BenchmarkConstraints query, set by loadData; it must be filled
     * before the editor factory and the message stringifier are built, since both take it in the
     * constructor.
     */
    private MoSet moSet;
    private final MoAccess moAccess;
    private final JMoEditorFactory editorFactory;
    private final MoDescriptionHandler descriptionHandler;
    private final MessageParamStringifier messageParamStringifier;
    /**
     * Shared by the benchmark combo, the view button, MoRunAction and each rebuilt result table;
     * view and run both read the last selected BenchmarkType object from it.
     */
    private final MoSelectionHandler selectionHandler;

    private BenchmarkPanel benchmarkCombo;
    private GUIDateComboBox cmBeginDate;
    private GUIDateComboBox cmEndDate;
    private JTabbedPane viewResultTabbedPane;
    private JPanel viewTablePanel;
    private JPanel viewChartPanel;

    /**
     * Replaced on every view; the precision manager's refresh lambda reads this field when it
     * fires, so it always refreshes the table built most recently.
     */
    private JMoTable table;

    /**
     * The order matters: read-only filtering is set on BenchmarkType before loadData queries
     * benchmarks, and moSet must exist before the editor factory and stringifier are created,
     * which in turn must exist before createLayout builds the combo and buttons.
     */
    public ViewBmkValuationPanel(MoAccess moAccess) {
        this.moAccess = moAccess;
        this.moAccess.useReadOnlyFiltering(BenchmarkType.INSTANCE);
        selectionHandler = new MoSelectionHandler();
        loadData();
        descriptionHandler = moAccess.getDescriptionHandler();
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        messageParamStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, BrabetorObjectTypeProvider.get(),
                                                                        moAccess.getLocale());
        createLayout();
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        JPanel choicePanel = createChoicePanel();
        add(choicePanel, BorderLayout.NORTH);

        // Center : view results
        JTabbedPane viewPanel = createViewPanel();
        add(viewPanel, BorderLayout.CENTER);
    }

    /**
     * createDateCombos runs first because the grid below adds the cmBeginDate and cmEndDate
     * fields, which would still be null otherwise; the grid puts the benchmark on the first row,
     * then the dates and a right-anchored panel holding the View and Compute buttons.
     */
    private JPanel createChoicePanel() {
        createDateCombos();
        // Built from the shared editor factory and selection handler, so choosing a benchmark here
        // becomes the last selected benchmark that view and MoRunAction read.
        benchmarkCombo = BenchmarkComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
        JPanel panel = GUIGridPanelBuilder.init().add(ATRResource.getString("benchmark.label"), benchmarkCombo, 3).newRow().
                                          add(new JLabel(ATRResource.getString("BeginDate"))).add(cmBeginDate, new Insets(5, 10, 5, 5)).
                                          add(ATRResource.getString("EndDate"), cmEndDate).
                                          add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).add(createComputeButton()).
                                                                  getFilledPanel()).getFilledPanel();

        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));
        return panel;
    }

    /**
     * Bound to BenchmarkType; its functor passes the benchmark object straight to view, which does
     * nothing when it is null.
     */
    private JButton createViewButton() {
        return editorFactory.getJMoButton(
                JMoButtonBuilder.initWithObjectType(BenchmarkType.INSTANCE)
                                .withLabel(ATRResource.getString("button.View"))
                                .withIcon(IconsResource.getImageIcon("preview.icon"))
                                .withName("view")
                                .withActionFunctor((mo) -> view(mo)));
    }

    /**
     * Label, icon, access and enablement all come from MoRunAction rather than from the builder.
     */
    private JButton createComputeButton() {
        return editorFactory.getJMoButton(
                JMoButtonBuilder.init()
                                .withName("run")
                                .withMoAction(new MoRunAction()));
    }

    private void createDateCombos() {
        cmEndDate = new GUIDateComboBox();
        // One Dimension of 85 by 20 is shared by both date combos so they keep the same size.
        Dimension dimension = new Dimension(85, 20);
        cmEndDate.setPreferredSize(dimension);
        cmBeginDate = new GUIDateComboBox();
        cmBeginDate.setPreferredSize(dimension);
        cmBeginDate.setName("beginDate");
        cmEndDate.setName("endDate");
    }

    /**
     * The two tab panels are kept in fields so each view can swap their contents without
     * rebuilding the tabs; the whole pane stays hidden until the first successful call to view.
     */
    private JTabbedPane createViewPanel() {
        viewResultTabbedPane = new JTabbedPane();
        viewResultTabbedPane.setName("viewResultTabbedPane");

        viewTablePanel = new JPanel(new BorderLayout());
        viewChartPanel = new JPanel(new BorderLayout());

        viewResultTabbedPane.add(ATRResource.getString("results"), viewTablePanel);
        viewResultTabbedPane.add(ATRResource.getString("gips.results.graphTab"), viewChartPanel);
        viewResultTabbedPane.setName("viewResultTabbedPane");
        viewResultTabbedPane.setVisible(false);

        return viewResultTabbedPane;
    }

    /**
     * The panel edits nothing, so it never reports changes and commit has nothing to save.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    @Override
    protected void loadData() {
        // Runs a single selectAll query for BenchmarkType limited by BenchmarkConstraints and
        // gathers the results into a locale-aware MoSet.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                            .addAll(moAccess.runQueries(moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.get())
                                                                .selectAll())).getMoSet();
    }

    /**
     * Keeps the combo and the selection handler in step; a key not found in moSet clears both, so
     * a later view or run sees no benchmark.
     */
    void selectBenchmark(Key key) {
        ManagedObject benchMo = moSet.findMo(key);
        if (benchMo != null) {
            benchmarkCombo.getCombo().setSelectedItem(benchMo);
            selectionHandler.forceSelect(benchMo);
        } else {
            benchmarkCombo.getCombo().clearSelection();
            selectionHandler.clearSelection(BenchmarkType.INSTANCE);
        }
    }

    /**
     * benchMo must be non-null. The dates are set first because view reads them back from the
     * combos; the benchmark then comes from the selection handler, so a key missing from moSet
     * ends in view(null) and nothing is shown.
     */
    void viewResult(ManagedObject benchMo, Date startDate, Date endDate) {
        cmBeginDate.setDate(startDate);
        cmEndDate.setDate(endDate);
        selectBenchmark(benchMo.getKey());
        view(selectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE));
    }

    /**
     * Returns at once on null; otherwise it reads the benchmark id and the current combo dates
     * into an operation context whose errors go to a GuiOperationErrorFunctor owned by this panel.
     */
    private void view(ManagedObject selectedBenchMo) {
        if (selectedBenchMo == null) {
            return;
        }
        int benchId = selectedBenchMo.get(BenchmarkType.BENCH_ID);
        Date beginDate = cmBeginDate.getDate();
        Date endDate = cmEndDate.getDate();

        BenchmarkValorizationDetailsOperationContext context = new BenchmarkValorizationDetailsOperationContext(benchId, beginDate,
                                                                                                                endDate,
                                                                                                                new GuiOperationErrorFunctor(
                                                                                                                        this,
                                                                                                                        messageParamStringifier));
        // The results are read from the context as soon as runOperation returns, so both panels
        // below depend on the operation having filled it by then.
        moAccess.runOperation(context);

        // Table and chart are rebuilt from the same type manager, result objects and entity
        // objects, so their series always match.
        updateViewTablePanel(context.getBenchValoTypeManager(), context.getResultMos(), context.getEntityMos());
        updateViewChartPanel(context.getBenchValoTypeManager(), context.getResultMos(), context.getEntityMos());

        // Shows the tabs after they get their first content; later views only replace the tab
        // contents.
        viewResultTabbedPane.setVisible(true);
        repaint();
    }

    private void updateViewChartPanel(BenchmarkValorizationObjectTypeManager benchValoTypeManager, MoList resultMos,
                                      MoList entityMos) {
        // Cleared first so that repeated views replace the chart instead of stacking a new one
        // under the old.
        viewChartPanel.removeAll();
        // Results and entities are merged into one set so each constituent key can be resolved to
        // its object for the series label.
        MoSet resultMoSet = MoSetBuilder.init().addAll(resultMos).addAll(entityMos).getMoSet();
        JMoLineChartBuilder chartBuilder = JMoLineChartBuilder.init(benchValoTypeManager.getValorizationDateField(), resultMoSet,
                                                                    ATRResource.getString("dates"),
                                                                    ATRResource.getString("valuations"),
                                                                    descriptionHandler)
                                                              .addLineSerieField(benchValoTypeManager.getBenchmarkValueField(),
                                                                                 new Color(153, 51, 102), true,
                                                                                 descriptionHandler.getName(BenchmarkType.INSTANCE),
                                                                                 false, MoFilter.ALL);
        // Adds one series per constituent with a null colour after the benchmark's fixed-colour
        // series; it follows the map's own key order, not the sorted order the table uses.
        for (Key constituentKey : benchValoTypeManager.getConstituentsFields().keySet()) {
            BenchmarkValorizationObjectTypeManager.Fields constituentFields = benchValoTypeManager.getConstituentsFields()
                                                                                                  .get(constituentKey);
            String constituentTypeName = descriptionHandler.getName(constituentKey.getObjectType());
            // The label is built as the constituent's type name, a colon and its stringified
            // object, the same format as the table's group headers.
            String constituentName = descriptionHandler.getStringifier(constituentKey.getObjectType())
                                                       .toString(resultMoSet.findMo(constituentKey), resultMoSet);
            chartBuilder.addLineSerieField(constituentFields.getConstituentValueField(), null, true,
                                           constituentTypeName + ": " + constituentName, false, MoFilter.ALL);
        }
        viewChartPanel.add(BorderLayout.CENTER, chartBuilder.getChart());
    }


    /**
     * Builds a grouped table: group 0 is the benchmark with a date column and a value column, then
     * groups 1 to n, one per constituent, each with weight, real date and value columns. For
     * example, two constituents give groups 0, 1 and 2 and 2 + 3 × 2 = 8 data columns, besides the
     * row-number column.
     */
    private void updateViewTablePanel(BenchmarkValorizationObjectTypeManager benchValoTypeManager, MoList resultMos,
                                      MoList entityMos) {
        // Cleared so each view leaves only one table and one toolbar in the tab.
        viewTablePanel.removeAll();
        MoSet resultMoSet = MoSetBuilder.init().addAll(resultMos).addAll(entityMos).getMoSet();
        ObjectType resultsObjectType = benchValoTypeManager.getObjectType();

        int constituentNumber = 0;
        // The toolbar actions below change this precision, and the callback refreshes the current
        // table to redraw the numbers.
        PrecisionManager precisionManager = new PrecisionManager(() -> table.refresh());
        JMoTableBuilder resutTableBuilder =
                JMoTableBuilder.init(resultsObjectType, resultMoSet, selectionHandler, descriptionHandler,
                                     MoStatusProvider.NULL, false)
                               .setScrollable(true)
                               .setSelectionMultiple(true)
                               .setExternalPrecision(precisionManager.getPrecision())
                               .withNumberRows()
                               .addHeaderGroup(constituentNumber, descriptionHandler.getName(BenchmarkType.INSTANCE))
                               .sortOnNextColumn().addColorColumn(ATRResource.getString("columnName.Date"),
                                                                  benchValoTypeManager.getValorizationDateField(),
                                                                  new RebalancingDateRenderer(
                                                                          benchValoTypeManager.getRebalDateFlagField()))
                               .setCurrentColumnHeaderColor(Color.BLUE).addCurrentColumnToGroup(constituentNumber)
                               .setCurrentColumnAlign(SwingConstants.RIGHT)
                               .addColorColumn(ATRResource.getString("value.label"),
                                               benchValoTypeManager.getBenchmarkValueField(), new BoldRenderer())
                               .setCurrentColumnHeaderColor(Color.BLUE).addCurrentColumnToGroup(constituentNumber)
                               .setCurrentColumnAlign(SwingConstants.RIGHT);

        // Sorting the keys gives a stable, Key-ordered group order; the map's key set alone
        // carries no order.
        ArrayList<Key> constituentKeys = new ArrayList<>(benchValoTypeManager.getConstituentsFields().keySet());
        Collections.sort(constituentKeys);
        for (Key constituentKey : constituentKeys) {
            ObjectType constituentObjectType = constituentKey.getObjectType();
            String constituentTypeName = descriptionHandler.getName(constituentObjectType);
            ManagedObject constituentMo = resultMoSet.findMo(constituentKey);
            String constituentName = descriptionHandler.getStringifier(constituentObjectType).toString(constituentMo, resultMoSet);
            BenchmarkValorizationObjectTypeManager.Fields constituentFields = benchValoTypeManager.getConstituentsFields()
                                                                                                  .get(constituentKey);
            DoubleField constituentWeightField = constituentFields.getConstituentWeightField();
            DoubleField constituentValueField = constituentFields.getConstituentValueField();
            // Incremented before use, so the first constituent gets group 1, after the benchmark's
            // group 0.
            ++constituentNumber;
            resutTableBuilder.addHeaderGroup(constituentNumber,
                                             constituentTypeName + ": " + constituentName)
                             .addColorColumn(ATRResource.getString("constituent.weight"),
                                             constituentWeightField,
                                             new InBenchmarkRenderer(constituentWeightField))
                             .addCurrentColumnToGroup(constituentNumber)
                             .setCurrentColumnAlign(SwingConstants.RIGHT)
                             .addColorColumn(ATRResource.getString("constituent.real.date"),
                                             constituentFields.getConstituentRealDateField(),
                                             new InBenchmarkRenderer(constituentWeightField,
                                                                     benchValoTypeManager.getRebalDateFlagField()))
                             .addCurrentColumnToGroup(constituentNumber)
                             .setCurrentColumnAlign(SwingConstants.RIGHT)
                             .addColorColumn(ATRResource.getString("value.label"), constituentValueField,
                                             new InBenchmarkRenderer(constituentWeightField))
                             .addCurrentColumnToGroup(constituentNumber)
                             .setCurrentColumnAlign(SwingConstants.RIGHT);
        }

        // The table is assigned to the field before refresh, which is also what the precision
        // callback reads.
        table = resutTableBuilder.getTable();
        table.refresh();

        // Excel support is added to the default popup menu before the menu is set on the table, so
        // its entries are in place when the menu is shown.
        JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(table);
        ExcelSupportBuilder.addExcelSupportToJMo(table, popupMenu, moSet);
        table.setPopupMenu(popupMenu);
        viewTablePanel.add(BorderLayout.CENTER, new JScrollPane(table));
        JToolBar toolBar = new JToolBar();
        // Each action is given a component name after it is added; both act on the precision
        // passed to the table builder.
        toolBar.add(precisionManager.getMorePrecisionAction()).setName("morePrecision");
        toolBar.add(precisionManager.getLessPrecisionAction()).setName("lessPrecision");
        viewTablePanel.add(BorderLayout.NORTH, toolBar);
    }

    /**
     * Styles the date column: always bold, with a red foreground on rows whose rebalancing flag is
     * TRUE; a false or null flag returns null, so no colour is set.
     */
    private static class RebalancingDateRenderer implements RendererParameters {
        private final BooleanField rebalField;

        private RebalancingDateRenderer(BooleanField rebalField) {
            this.rebalField = rebalField;
        }

        @Override
        public Style getStyle(final ManagedObject mo) {
            return new Style() {

                public Color getForegroundColor(boolean selected) {
                    // Boolean.TRUE.equals treats a null flag as false and avoids unboxing null.
                    Boolean isRebalancingDate = mo.get(rebalField);
                    if (Boolean.TRUE.equals(isRebalancingDate)) {
                        return Color.RED;
                    } else {
                        return null;
                    }
                }

                public Color getBackgroundColor() {
                    return null;
                }

                public int getFontStyle() {
                    return java.awt.Font.BOLD;
                }

                public Color getSelectedBackgroundColor() {
                    return null;
                }

                public Border getCellSelectionBorder() {
                    return null;
                }

                public boolean isFullyFilled() {
                    return false;
                }
            };
        }
    }

    /**
     * Styles the benchmark value column in bold and sets no colour, background or border.
     */
    private static class BoldRenderer implements RendererParameters {

        @Override
        public Style getStyle(final ManagedObject mo) {
            return new Style() {

                public Color getForegroundColor(boolean selected) {
                    return null;
                }

                public Color getBackgroundColor() {
                    return null;
                }

                public int getFontStyle() {
                    return java.awt.Font.BOLD;
                }

                public Color getSelectedBackgroundColor() {
                    return null;
                }

                public Border getCellSelectionBorder() {
                    return null;
                }

                public boolean isFullyFilled() {
                    return false;
                }
            };
        }
    }

    /**
     * Styles the constituent columns in a plain font, with the foreground chosen in priority
     * order: selected cells are white, rows with a null weight are gray, rows flagged as
     * rebalancing are red when a flag field was given, and all other rows get null. For example,
     * an unselected row with weight 0.25 and the flag TRUE shows red in the real-date column but
     * default colour in the weight column.
     */
    private static class InBenchmarkRenderer implements RendererParameters {
        private final DoubleField weightField;
        private final BooleanField rebalField;

        /**
         * Leaves rebalField null, which skips the rebalancing check in getForegroundColor.
         */
        private InBenchmarkRenderer(DoubleField weightField) {
            this(weightField, null);
        }

        private InBenchmarkRenderer(DoubleField weightField, BooleanField rebalField) {
            this.weightField = weightField;
            this.rebalField = rebalField;
        }

        @Override
        public Style getStyle(final ManagedObject mo) {
            return new Style() {

                public Color getForegroundColor(boolean selected) {
                    // Selection is checked first, so a selected cell stays white even when its
                    // weight is null or its row is a rebalancing date.
                    if (selected) {
                        return Color.WHITE;
                    }

                    // A null weight takes precedence over the rebalancing flag for unselected
                    // cells.
                    Double weight = mo.get(weightField);
                    if (weight == null) {
                        return Color.GRAY;
                    }

                    if (rebalField != null) {
                        Boolean isRebalancingDate = mo.get(rebalField);
                        if (Boolean.TRUE.equals(isRebalancingDate)) {
                            return Color.RED;
                        }
                    }

                    return null;
                }

                public Color getBackgroundColor() {
                    return null;
                }

                public int getFontStyle() {
                    return java.awt.Font.PLAIN;
                }

                public Color getSelectedBackgroundColor() {
                    return null;
                }

                public Border getCellSelectionBorder() {
                    return null;
                }

                public boolean isFullyFilled() {
                    return false;
                }
            };
        }
    }

    /**
     * FULL only when the user has full access to the LAUNCH_BENCHMARK_VALO right, NONE otherwise;
     * it is evaluated once, when MoRunAction is constructed.
     */
    private Access isValorizationEnabled() {
        return moAccess.isFullAccess(TechUnitRightType.LAUNCH_BENCHMARK_VALO) ? Access.FULL : Access.NONE;
    }

    /**
     * Compute action bound to BenchmarkType and the shared selection handler; it opens a launch
     * frame rather than running the valuation in this panel.
     */
    private class MoRunAction extends MoAction {

        private MoRunAction() {
            super(BenchmarkType.INSTANCE, ViewBmkValuationPanel.this.selectionHandler, isValorizationEnabled());
            putValue(NAME, ATRResource.getString("button.Calcul") + "...");
            putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Calcul"));
            putValue(SMALL_ICON, IconsResource.getImageIcon("action.running"));
        }

        /**
         * Adds the condition that a benchmark is currently selected, alongside the access level
         * given to the constructor.
         */
        protected boolean specificallyEnabled() {
            return selectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE) != null;
        }

        @Override
        public void actionPerformed() {
            // Relies on specificallyEnabled having kept the action disabled without a selection;
            // reached any other way with nothing selected, the id read below would fail.
            ManagedObject selectedBenchMo = selectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE);
            int benchId = selectedBenchMo.get(BenchmarkType.BENCH_ID);
            Date beginDate = cmBeginDate.getDate();
            Date endDate = cmEndDate.getDate();

            // Passes the same id and dates view would use, so after the launch finishes the user
            // can click View with unchanged inputs to see the results.
            ManagedObject frameMo = LaunchBenchmarkValuationFrameType.frameMo(benchId, beginDate, endDate);
            FrameManager.open(frameMo);
        }
    }
}
