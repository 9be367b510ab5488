/*
 * Builds a Swing panel that shows Brinson currency attribution results as a tree table, with a
 * fixed left column and Portfolio, Benchmark and Currency value groups. The constructor copies
 * selected object types from the given read-only set into a private MoSet and adds currency result
 * rows computed by CurrencyResultCreator and hierarchy rows queried for the parameters' segment.
 * It then builds the table, toolbar and popup menus. Last, it wires a selection listener that
 * links each currency row to its equity result through the shared selection handler and turns the
 * two actions on or off. The listener uses actions that are only created inside createLayout, so
 * the constructor's call order matters.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.classifpanels.tabpanels;

import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParameters;
import com.brabetor.attrib.client.panels.restitution.brinson.OpenBrinsonMultiPeriodFrameAction;
import com.brabetor.attrib.client.panels.restitution.brinson.classifpanels.RestitutionBrinsonClassifItemRenderer;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.StringifierSorter;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties.Floor;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.Stringifier;
import com.brabetor.core.util.stringifier.DoubleFormatStringifierUtils;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.eqafia.singerkarnosky.BrinsonCurrencyResultType;
import com.brabetor.interfaces.eqafia.singerkarnosky.CurrencyResultCreator;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.EQABrinsonResultData;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToolBar;

public class RestitutionBrinsonCurrencyPanel extends JPanel {

    /**
     * The panel's own set, built once by createData; the hierarchy, table, renderer, result
     * lookups and Excel export all read from it.
     */
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final EQABrinsonResultData equityResultData;
    private final AttributionParameters parameters;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Handed to every ValueStringifier and used there to build the threshold below which a value
     * is shown as null.
     */
    private final Floor floor;
    /**
     * Shared by the tree table, the selection listener and both actions, so a selection made in
     * one is seen by the others.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Not final because createActions assigns it, reached from the constructor through
     * createLayout.
     */
    private OpenInstrumentAction openInstrumentAction;
    private OpenBrinsonMultiPeriodFrameAction openBrinsonMultiPeriodFrameAction;

    public RestitutionBrinsonCurrencyPanel(MoAccess moAccess, ReadOnlyMoSet readOnlyMoSet,
                                           EQABrinsonResultData equityResultData, Floor floor,
                                           AttributionParameters parameters) {
        this.moAccess = moAccess;
        this.equityResultData = equityResultData;
        this.parameters = parameters;
        descriptionHandler = moAccess.getDescriptionHandler();
        this.floor = floor;
        selectionHandler = new MoSelectionHandler();
        // Must run before createLayout, which reads moSet to build the hierarchy and the table.
        moSet = createData(readOnlyMoSet);
        createLayout();
        // Registered last because the listener dereferences the two actions that createLayout
        // creates.
        addListener();
    }

    private void addListener() {
        // The cast fixes which listener interface the lambda implements, so it receives a single
        // object rather than a collection.
        selectionHandler.addListener(BrinsonCurrencyResultType.INSTANCE, (MoSingleSelectionListener) mo -> {
            // A null selection changes nothing: the actions keep their previous enabled state.
            if (mo == null) {
                return;
            }
            Long resultId = mo.get(BrinsonCurrencyResultType.RESULT_ID);
            // A currency row with no linked result id cannot open an instrument or a multi-period
            // frame, so both actions are switched off.
            if (resultId == null) {
                openInstrumentAction.setEnabled(false);
                openBrinsonMultiPeriodFrameAction.setEnabled(false);
                // Clears the equity result selection so that no result from an earlier row stays
                // selected.
                selectionHandler.clearSelection(equityResultData.getObjectType());
                return;
            }

            // The key combines the equity result object type with the id; findMo searches the
            // private set, which createData filled with every equity result from the source.
            ManagedObject resultMo = moSet.findMo(KeyBuilder.createSingle(equityResultData.getObjectType(), resultId));

            openInstrumentAction.setEnabled(true);
            openBrinsonMultiPeriodFrameAction.setEnabled(true);
            // Puts the equity result into the same handler that was passed to
            // OpenBrinsonMultiPeriodFrameAction when it was built.
            selectionHandler.select(resultMo);
        });
    }

    private MoSet createData(ReadOnlyMoSet moSet) {
        // Fetches hierarchy rows whose group belongs to the segment from the parameters; the join
        // is expressed as an equality between GROUP_ID and the group's ID inside one constraint.
        MoList udHierarchyMos = moAccess.startQuery(UdHierarchyType.INSTANCE,
                Constraints
                        .and(Constraints.equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),
                                Constraints.equal(UdGroupType.UD_SEGMENT_ID, parameters.getSegmentId())))
                .selectAll().execute();

        // The new set uses the source's locale and copies only the listed types, adding the
        // computed currency results and the queried hierarchies on top.
        return MoSetBuilder.init(moSet.getCurrentLocale())
                .addAll(moSet.getAll(TCurrencyType.INSTANCE))
                .addAll(moSet.getAll(TCurrencyLgType.INSTANCE))
                .addAll(moSet.getAll(ATTRInstrumentType.INSTANCE))
                .addAll(moSet.getAll(ATTRInstrRefType.INSTANCE))
                .addAll(moSet.getAll(UdSegmentType.INSTANCE))
                .addAll(moSet.getAll(UdSegmentLgType.INSTANCE))
                .addAll(moSet.getAll(equityResultData.getObjectType()))
                .addAll(CurrencyResultCreator.initialise(moSet, equityResultData, parameters.isHeadStockDrivesSector(), parameters.getSegmentId()).create().get())
                .addAll(udHierarchyMos)
                .getMoSet();
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        setName("currency");

        HierarchyManager hierarchyManager = createHierarchyManager();
        // With no root currency result, the panel keeps only its layout and name: no table or
        // toolbar is added and both actions stay null.
        if (hierarchyManager == null) {
            return;
        }

        RestitutionBrinsonClassifItemRenderer itemRenderer = new RestitutionBrinsonClassifItemRenderer(BrinsonCurrencyResultType.INSTANCE.getAdditionalData(AttrResult.ID), parameters.getSegmentId(), moSet, null, true);

        // Each value column gets its own ValueStringifier bound to its field and the shared floor,
        // and its last argument ties it to the group number declared just before it (1, 2 or 3).
        JMoTreeTableBuilder jMoTreeTableBuilder = JMoTreeTableBuilder
                .init(moSet, hierarchyManager, BrinsonCurrencyResultType.INSTANCE, true, descriptionHandler, selectionHandler)
                .addColumn(BrinsonCurrencyResultType.ID)
                .useObjectTypeRenderer(BrinsonCurrencyResultType.INSTANCE, itemRenderer)
                .addGroup(1, "Portfolio")
                .addColumn(BrinsonCurrencyResultType.PORTF_WEIGHTING, new ValueStringifier(BrinsonCurrencyResultType.PORTF_WEIGHTING, floor), 1)
                .addColumn(BrinsonCurrencyResultType.PORTF_BEGIN_WEIGHTING, new ValueStringifier(BrinsonCurrencyResultType.PORTF_BEGIN_WEIGHTING, floor), 1)
                .addColumn(BrinsonCurrencyResultType.PORTF_END_WEIGHTING, new ValueStringifier(BrinsonCurrencyResultType.PORTF_END_WEIGHTING, floor), 1)
                .addColumn(BrinsonCurrencyResultType.PORTF_PERF_CURRENCY, new ValueStringifier(BrinsonCurrencyResultType.PORTF_PERF_CURRENCY, floor), 1)
                .addColumn(BrinsonCurrencyResultType.PORTF_RFR_PERF, new ValueStringifier(BrinsonCurrencyResultType.PORTF_RFR_PERF, floor), 1)
                .addGroup(2, "Benchmark")
                .addColumn(BrinsonCurrencyResultType.BENCH_WEIGHTING, new ValueStringifier(BrinsonCurrencyResultType.BENCH_WEIGHTING, floor), 2)
                .addColumn(BrinsonCurrencyResultType.BENCH_BEGIN_WEIGHTING, new ValueStringifier(BrinsonCurrencyResultType.BENCH_BEGIN_WEIGHTING, floor), 2)
                .addColumn(BrinsonCurrencyResultType.BENCH_END_WEIGHTING, new ValueStringifier(BrinsonCurrencyResultType.BENCH_END_WEIGHTING, floor), 2)
                .addColumn(BrinsonCurrencyResultType.BENCH_PERF_CURRENCY, new ValueStringifier(BrinsonCurrencyResultType.BENCH_PERF_CURRENCY, floor), 2)
                .addColumn(BrinsonCurrencyResultType.BENCH_RFR_PERF, new ValueStringifier(BrinsonCurrencyResultType.BENCH_RFR_PERF, floor), 2)
                .addGroup(3, "Currency")
                .addColumn(BrinsonCurrencyResultType.CURRENCY_EXCESS_RETURN, new ValueStringifier(BrinsonCurrencyResultType.CURRENCY_EXCESS_RETURN, floor), 3)
                .addColumn(BrinsonCurrencyResultType.CURRENCY_EFFECT, new ValueStringifier(BrinsonCurrencyResultType.CURRENCY_EFFECT, floor), 3)
                .addColumn(BrinsonCurrencyResultType.CURRENCY_TRADING_EFFECT, new ValueStringifier(BrinsonCurrencyResultType.CURRENCY_TRADING_EFFECT, floor), 3);

        // The left table holds the tree column and stays fixed while the right table scrolls the
        // value columns.
        var treeTable = jMoTreeTableBuilder.getTreeTableWithFixedLeft();
        treeTable.setName("currencyTable");

        // Sets the tree column to 220 pixels and every value column to 100.
        TableUtils.resizeColumn(treeTable.getLeftTable(), 0, 220);
        TableUtils.resizeColumns(treeTable.getRightTable(), 100);

        JToolBar toolBar = createActions(parameters, treeTable);

        add(toolBar, BorderLayout.NORTH);
        add(treeTable, BorderLayout.CENTER);
    }

    private JToolBar createActions(AttributionParameters parameters, JTreeTableScrollPane treeTable) {
        // The supplier runs when the action fires, so it reads INSTR_ID from whichever currency
        // result was selected last.
        openInstrumentAction = new OpenInstrumentAction(moAccess, () -> {
            ManagedObject currencyResultMo = selectionHandler.getLastSelectedMo(BrinsonCurrencyResultType.INSTANCE);
            return currencyResultMo.get(BrinsonCurrencyResultType.INSTR_ID);
        });
        // Both actions start disabled until the selection listener sees a row with a result id.
        openInstrumentAction.setEnabled(false);
        openBrinsonMultiPeriodFrameAction = new OpenBrinsonMultiPeriodFrameAction(equityResultData.getObjectType(), parameters, selectionHandler);
        openBrinsonMultiPeriodFrameAction.setEnabled(false);

        // Mouse listeners go on both the scroll pane and the right table, each from a separate
        // createMouseListener call.
        treeTable.addMouseListener(openBrinsonMultiPeriodFrameAction.createMouseListener());
        treeTable.getRightTable().addMouseListener(openBrinsonMultiPeriodFrameAction.createMouseListener());

        // Each side of the split table gets its own menu instance, built the same way with the
        // same two actions.
        addPopupMenu(treeTable.getLeftTable(), treeTable, openInstrumentAction, openBrinsonMultiPeriodFrameAction);
        addPopupMenu(treeTable.getRightTable(), treeTable, openInstrumentAction, openBrinsonMultiPeriodFrameAction);

        JToolBar toolBar = treeTable.getDefaultTreeToolBar();
        toolBar.add(openBrinsonMultiPeriodFrameAction);
        toolBar.add(openInstrumentAction);
        return toolBar;
    }

    private JMoPopupMenu addPopupMenu(JMoTreeTable table, JTreeTableScrollPane treeTable, OpenInstrumentAction openInstrumentAction, OpenBrinsonMultiPeriodFrameAction openBrinsonMultiPeriodFrameAction) {
        // Starts from the tree table's expand and collapse menu and appends Excel export and the
        // two actions, each block set off by a separator.
        JMoPopupMenu menu = JMoPopupMenu.getExpandTreeTablePopupMenu(table, null, null, null, null);
        menu.addSeparator();
        ExcelSupportBuilder.addExcelSupportToJMo(treeTable, menu, moSet);
        menu.addSeparator();
        menu.addAction(openInstrumentAction);
        menu.addAction(openBrinsonMultiPeriodFrameAction);
        table.setPopupMenu(menu);
        return menu;
    }

    private HierarchyManager createHierarchyManager() {
        // Root rows are currency results whose FATHER_ID is null; only the first one found becomes
        // the tree root, and any further roots are not passed to the builder.
        List<ManagedObject> currencyBucketResultMos = moSet.getAll(BrinsonCurrencyResultType.INSTANCE, new IsNullFilter(BrinsonCurrencyResultType.FATHER_ID));
        if(currencyBucketResultMos.isEmpty()) {
            return null;
        }
        ManagedObject rootMo = currencyBucketResultMos.get(0);

        // ID and FATHER_ID define the parent link, and siblings are sorted by their description
        // text without ignoring case.
        HierarchyManagerBuilder hierarchyManagerBuilder = HierarchyManagerBuilder.init(moSet)
                .declare(BrinsonCurrencyResultType.ID, BrinsonCurrencyResultType.FATHER_ID)
                .registerSorter(BrinsonCurrencyResultType.INSTANCE, StringifierSorter.initNotIgnoringCase(moSet, descriptionHandler.getStringifier(BrinsonCurrencyResultType.INSTANCE)));

        return hierarchyManagerBuilder.get(rootMo);
    }

    /**
     * Formats one DoubleField column, using the field's precision and hiding values that are
     * smaller than the floor threshold.
     */
    private static class ValueStringifier implements MoStringifier {
        private final DoubleField field;
        private final Floor floor;

        private ValueStringifier(DoubleField field, Floor floor) {
            this.floor = floor;
            this.field = field;
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            // Rows of any other object type show an empty cell.
            if (!mo.getObjectType().equals(field.getObjectType())) {
                return "";
            }

            // Precision comes from the field; the floor given here is the source of the threshold
            // later read by getFloorValue.
            OpStringifierProperties opStringifierProperties = new OpStringifierProperties(field.getPrecision(), '\0', floor);

            Stringifier valueStringifier = createFormatStringifier(field, opStringifierProperties);
            // The value passes through truncateValue before formatting, so the stringifier may
            // receive null.
            return valueStringifier.toString(truncateValue(mo.get(field), opStringifierProperties.getFloorValue()));
        }

        private Stringifier createFormatStringifier(DoubleField field, OpStringifierProperties opStringifierProperties) {
            return DoubleFormatStringifierUtils.createFormatStringifier(field, opStringifierProperties);
        }

        /**
         * Compares magnitudes, so the sign of both the value and the floor is ignored. For
         * example, with a floor of 0.0001, a value of -0.00005 has magnitude 0.00005 < 0.0001 and
         * becomes null, while 0.002 is returned unchanged. A null floor disables the check, and a
         * null value stays null.
         */
        private Double truncateValue(Double value, Double floor) {
            if (floor == null) {
                return value;
            }
            if (value == null) {
                return null;
            }
            if (Math.abs(value) < Math.abs(floor)) {
                return null;
            }
            return value;
        }
    }
}
