/*
 * Shows the elementary performance rows behind one or two selected total-return results, as four
 * raw tables and three charts. A selection event on the results table reaches the listener from
 * addListeners. That listener asks each of the strategy's two providers, total-return and KIID, to
 * query rows bounded by the selected result's keys and date window and to reset them into two
 * shared MoSets: A for the first result, B for the second. The tables, histogram, scatter chart
 * and cumulated line chart are all bound to those two sets, and a reset listener on set A
 * recomputes cumulated perfs for both. Set B must be reset before set A, and both sets must be
 * built before createLayout and the chart builders run.
 */
package com.brabetor.client.totalreturn.externalperf.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.precision.PrecisionAction;
import com.brabetor.client.utils.precision.PrecisionStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.chart.ExplanationProvider;
import com.brabetor.gui.mo.chart.JMoHistoChartBuilder;
import com.brabetor.gui.mo.chart.JMoLineChartBuilder;
import com.brabetor.gui.mo.chart.JMoScatterChartBuilder;
import com.brabetor.gui.mo.chart.MarkerProvider;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.KIIDElementaryResultType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.TotalReturnElementaryResultType;
import com.brabetor.metamodel.portfolio.TotalReturnResult;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TNavPriceAssocLgType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeLgType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.TPerfSettingValuationTypeType;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Overrides loadData and createLayout and calls both itself from the constructor; it only displays
 * rows and holds no edits of its own.
 */
public class TotalReturnElementaryResultsPanel extends AbstractJMoPanel {

    /**
     * Series A holds the reference data from loadData plus the elementary rows of both types,
     * total-return and KIID, side by side. They are loaded for the first selected result, or for
     * whichever result is the only one with rows.
     */
    private MoSet firstSerieMoSet;
    /**
     * Series B holds the same reference data plus the elementary rows of the second selected
     * result; it is filled for a type only when both results have rows of that type.
     */
    private MoSet secondSerieMoSet;

    /**
     * Main results selection, read again by the chart explanations and markers each time they are
     * drawn; the tables get fresh handlers of their own, so selecting table rows never touches it.
     */
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;

    /**
     * Four tabs in fixed order: total-return A, total-return B, KIID A, KIID B. The providers'
     * first tab indexes and SERIE_NAME both rely on this order.
     */
    private JTabbedPane seriesTabbed;

    /**
     * Tab title suffixes, indexed like the tabs of seriesTabbed.
     */
    private static final String[] SERIE_NAME = new String[]{
        " A",
        " B",
        " KIID A",
        " KIID B"};

    /**
     * One action serves all four tables and their popup menus; its refresh functor can only be set
     * in createLayout, once the tables exist.
     */
    private final PrecisionAction precisionAction = new PrecisionAction(this);

    /**
     * Fields compared when two results are selected; only the fields whose values differ are
     * listed in the chart explanations.
     */
    static final List<Field> keyFields = new ArrayList<Field>();

    static {
        // The order of this list is the order of the lines in the comparison text built by
        // displaySerieDifferences.
        keyFields.add(TotalReturnResultsTableType.ENTITY_ID);
        keyFields.add(TotalReturnResultsTableType.ENTITY_TYPE_ID);
        keyFields.add(TotalReturnResultsTableType.PORTF_ID);
        keyFields.add(TotalReturnResultsTableType.REF_ENTITY_TYPE_ID);
        keyFields.add(TotalReturnResultsTableType.REF_ID);
        keyFields.add(TotalReturnResultsTableType.PERF_CURRENCY_ID);
        keyFields.add(TotalReturnResultsTableType.NAV_PRICE_ASSOC_ID);
        keyFields.add(TotalReturnResultsTableType.SOURCE_HOLDING_ID);
        keyFields.add(TotalReturnResultsTableType.NAV_TYPE_ID);
        keyFields.add(TotalReturnResultsTableType.CALCUL_DATE);
        keyFields.add(TotalReturnResultsTableType.FREQUENCY_ID);
        keyFields.add(TotalReturnResultsTableType.BACKFILL_USED);
        keyFields.add(TotalReturnResultsTableType.B_TO_A_USED);
        keyFields.add(TotalReturnResultsTableType.VALUATION_TYPE_ID);
    }

    /**
     * Builds the panel and puts it, with its three charts, into a vertical tab pane. This is the
     * only caller of the chart factories, so it is also where the cumulated-perf reset listener on
     * set A gets attached. A null strategy is accepted and keeps the default providers.
     */
    public static JTabbedPane init(final MoSelectionHandler selectionHandler,
                                   final MoAccess moAccess,
                                   final ElementaryResultStrategy elementaryResultStrategy) {
        TotalReturnElementaryResultsPanel totalReturnElementaryResultsPanel = new TotalReturnElementaryResultsPanel(
                selectionHandler, moAccess, elementaryResultStrategy);

        // The same panel instance backs the raw tab and the three charts, so they share its two
        // MoSets and selection.
        return GuiTabbedPanelBuilder.initVertical()
                .add(ATRResource.getString("series.raw"), totalReturnElementaryResultsPanel)
                .add(ATRResource.getString("series.cumul"), totalReturnElementaryResultsPanel.createGfxCumulPerfPanel())
                .add(ATRResource.getString("series.distribution"), totalReturnElementaryResultsPanel.createGfxDistributionPerfPanel())
                .add(ATRResource.getString("series.regression"), totalReturnElementaryResultsPanel.createGfxScatterPerfPanel()).getPanel();
    }

    /**
     * @param selectionHandler model de donnée du main/portf.
     * @param moAccess         model de donnée spécifique des données.
     */
    public TotalReturnElementaryResultsPanel(final MoSelectionHandler selectionHandler, final MoAccess moAccess, final ElementaryResultStrategy elementaryResultStrategy) {
        super();
        // A null strategy keeps the default one, which loads total-return rows into tabs 0-1 and
        // KIID rows into tabs 2-3.
        if (elementaryResultStrategy != null) {
            this.elementaryResultStrategy = elementaryResultStrategy;
        }
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;
        // The description handler supplies column names and stringifiers for the tables, the
        // charts and the explanation text.
        this.descriptionHandler = moAccess.getDescriptionHandler();
        // Data must be loaded before createLayout, since the tables and charts are bound to both
        // MoSets at creation time.
        loadData();

        // Listens to selections of TotalReturnResultsTableType only; KIID rows are loaded from the
        // same selected result, so they need no listener of their own.
        addListeners(selectionHandler);
        createLayout();
    }

    private void addListeners(final MoSelectionHandler selectionHandler) {
        // Both callbacks react to the main results selection: moSelected handles a single or
        // cleared selection, and mosSelected handles a multiple one.
        selectionHandler.addListener(TotalReturnResultsTableType.INSTANCE, new MoSelectionListener() {
            @Override
            public void moSelected(final ManagedObject resultMo) {
                // All four tabs are disabled first and are enabled again only for series that
                // actually received rows.
                seriesTabbed.setEnabledAt(0, false);
                seriesTabbed.setEnabledAt(1, false);
                seriesTabbed.setEnabledAt(2, false);
                seriesTabbed.setEnabledAt(3, false);

                // A null result means nothing is selected. Both elementary types are cleared from
                // both sets through resetMoSet directly, not through the providers, so clearing
                // does not depend on which strategy is set.
                if (resultMo == null) {
                    // Clearing happens in the same order as in updateTabs, second set first, so
                    // the cumulated recomputation triggered by the first set sees both sets empty.
                    resetMoSet(TotalReturnElementaryResultType.INSTANCE, secondSerieMoSet, Collections.<ManagedObject>emptyList());
                    resetMoSet(KIIDElementaryResultType.INSTANCE, secondSerieMoSet, Collections.<ManagedObject>emptyList());
                    resetMoSet(TotalReturnElementaryResultType.INSTANCE, firstSerieMoSet, Collections.<ManagedObject>emptyList());
                    resetMoSet(KIIDElementaryResultType.INSTANCE, firstSerieMoSet, Collections.<ManagedObject>emptyList());
                    // Restores the plain titles of tabs 0 and 1, because neither set now holds
                    // total-return rows.
                    updateTabbedPaneTitle();
                    return;
                }

                // A single result goes down the multiple-selection path as an array of one, so
                // updateTabs takes its one-result branch.
                mosSelected(new ManagedObject[]{resultMo});
            }

            // Only one or two selected results fill tabs; any other count clears both series.
            public void mosSelected(final ManagedObject[] mos) {
                // Total-return first, then KIID; each call touches only its own object type in the
                // sets and its own two tabs. Example: two results where only the second has KIID
                // rows. Tabs 0 and 1 follow the total-return data, tab 2 is enabled with the
                // second result's KIID rows in set A, and tab 3 stays disabled.
                updateTabs(mos, elementaryResultStrategy.getTotalReturnProvider());
                updateTabs(mos, elementaryResultStrategy.getKIIDProvider());
                // Titles are worked out after both providers have run, from the total-return rows
                // now in each set.
                updateTabbedPaneTitle();
            }
        });
    }

    /**
     * Picks which provider fills the total-return tabs and which fills the KIID tabs; the default
     * strategy field is used when the constructor gets null.
     */
    public interface ElementaryResultStrategy {

        ElementaryResultProvider getTotalReturnProvider();

        ElementaryResultProvider getKIIDProvider();
    }

    /**
     * A provider loads elementary rows for one selected result, writes rows into a series set, and
     * gives the index of the first of the two tabs it owns.
     */
    public interface ElementaryResultProvider {
        /**
         * Loads nothing and leaves the set untouched on reset.
         */
        ElementaryResultProvider NULL = new ElementaryResultProvider() {
            public List<ManagedObject> load(final ManagedObject mo) {
                return Collections.emptyList();
            }

            public void reset(final MoSet moSet, final List<ManagedObject> managedObjects) {
            }

            public int getFirstTabIndex() {
                return 0;
            }
        };

        /**
         * Returns the rows for one selected result; an empty list keeps the provider's tab
         * disabled.
         */
        List<ManagedObject> load(final ManagedObject mo);

        /**
         * Replaces this provider's rows in the given set; an empty list clears them.
         */
        void reset(final MoSet moSet, final List<ManagedObject> managedObjects);

        /**
         * Index of the A tab; the B tab is always the next index.
         */
        int getFirstTabIndex();
    }

    /**
     * The default strategy builds a new provider on each call; neither provider class has fields,
     * and both work through the outer panel's methods and sets.
     */
    private ElementaryResultStrategy elementaryResultStrategy = new ElementaryResultStrategy() {
        public ElementaryResultProvider getTotalReturnProvider() {
            return new ProviderForTotalReturn();
        }

        public ElementaryResultProvider getKIIDProvider() {
            return new ProviderForKIID();
        }
    };

    /**
     * Loads and places one provider's rows according to how many results are selected. One result
     * fills set A, two results fill both sets, and any other count clears both.
     */
    private void updateTabs(final ManagedObject[] mos, final ElementaryResultProvider resultProvider) {
        // Each provider owns two adjacent tabs, A at getFirstTabIndex() and B at the next index;
        // the total-return provider uses 0 and 1, the KIID provider 2 and 3.
        seriesTabbed.setEnabledAt(resultProvider.getFirstTabIndex(), false);
        seriesTabbed.setEnabledAt(resultProvider.getFirstTabIndex() + 1, false);

        if (mos.length == 1) {
            // The second series is cleared before the first is reset, because the reset listener
            // on the first set recomputes cumulated perfs for both sets and must not see stale B
            // rows.
            resultProvider.reset(secondSerieMoSet, Collections.<ManagedObject>emptyList());

            // Set B is already empty at this point, so resetting set A next triggers the cumulated
            // recomputation on the final data of both sets.
            List<ManagedObject> loadedResults = resultProvider.load(mos[0]);

            resultProvider.reset(firstSerieMoSet, loadedResults);

            // Tab B was disabled above and stays so for a single result.
            seriesTabbed.setEnabledAt(resultProvider.getFirstTabIndex(), !loadedResults.isEmpty());
        } else if (mos.length == 2) {
            // B is loaded before A, and when only one side has results it always goes into the
            // first series, so tab A is never empty while tab B has data.
            List<ManagedObject> loadedForB = resultProvider.load(mos[1]);
            List<ManagedObject> loadedForA = resultProvider.load(mos[0]);

            // Example: A has 12 rows and B has 12 rows, so both tabs are enabled and B is reset
            // before A. If A has 12 rows and B has none, only tab A is enabled and set B is
            // emptied.
            if (!loadedForA.isEmpty()) {
                if (!loadedForB.isEmpty()) {
                    seriesTabbed.setEnabledAt(resultProvider.getFirstTabIndex(), true);
                    seriesTabbed.setEnabledAt(resultProvider.getFirstTabIndex() + 1, true);
                    resultProvider.reset(secondSerieMoSet, loadedForB);
                } else {
                    // Only A has results, so B stays disabled and empty.
                    seriesTabbed.setEnabledAt(resultProvider.getFirstTabIndex(), true);
                    resultProvider.reset(secondSerieMoSet, Collections.<ManagedObject>emptyList());
                }

                // Set A is reset last in this branch, once set B holds its final rows, so the
                // listener on set A sees both sets complete.
                resultProvider.reset(firstSerieMoSet, loadedForA);
            } else {
                if (!loadedForB.isEmpty()) {
                    // Only B has results; they are shown in the first series under tab A and tab B
                    // stays disabled.
                    seriesTabbed.setEnabledAt(resultProvider.getFirstTabIndex(), true);
                    resultProvider.reset(secondSerieMoSet, Collections.<ManagedObject>emptyList());

                    resultProvider.reset(firstSerieMoSet, loadedForB);
                } else {
                    // Neither result has rows, so both tabs stay disabled and both sets are
                    // emptied, B first.
                    resultProvider.reset(secondSerieMoSet, Collections.<ManagedObject>emptyList());
                    resultProvider.reset(firstSerieMoSet, Collections.<ManagedObject>emptyList());
                }
            }
        } else {
            // Zero selected results, three or more, or an empty array: the sets are cleared, B
            // first, and the tabs stay disabled.
            resultProvider.reset(secondSerieMoSet, Collections.<ManagedObject>emptyList());
            resultProvider.reset(firstSerieMoSet, Collections.<ManagedObject>emptyList());
        }
    }

    @Override
    protected void createLayout() {
        setLayout(new BorderLayout());

        seriesTabbed = new JTabbedPane();

        // Tables A and KIID A are both bound to set A, and B and KIID B to set B; each table is
        // built for one object type and shows only rows of that type.
        final JMoTable serieATable = createTotalReturnElementaryResultTable(firstSerieMoSet);
        final JMoTable serieBTable = createTotalReturnElementaryResultTable(secondSerieMoSet);

        // Names are set on the table components and are separate from the tab titles below.
        serieATable.setName("Serie A");
        serieBTable.setName("Serie B");

        final JMoTable serieKIIDATable = createKIIDElementaryResultTable(firstSerieMoSet);
        final JMoTable serieKIIDBTable = createKIIDElementaryResultTable(secondSerieMoSet);

        serieKIIDATable.setName("Serie KIID A");
        serieKIIDBTable.setName("Serie KIID B");

        // All four tables share one precision action, so changing precision refreshes every table.
        precisionAction.setRefreshFunctor(() -> {
            serieATable.refresh();
            serieBTable.refresh();
            serieKIIDATable.refresh();
            serieKIIDBTable.refresh();
        });

        // Every tab starts with the raw label; updateTitle later switches tabs 0 and 1 to the log
        // or arithmetic label.
        seriesTabbed.add(ATRResource.getString("series.raw") + SERIE_NAME[0], new JScrollPane(serieATable));
        seriesTabbed.add(ATRResource.getString("series.raw") + SERIE_NAME[1], new JScrollPane(serieBTable));
        seriesTabbed.add(ATRResource.getString("series.raw") + SERIE_NAME[2], new JScrollPane(serieKIIDATable));
        seriesTabbed.add(ATRResource.getString("series.raw") + SERIE_NAME[3], new JScrollPane(serieKIIDBTable));

        // All tabs start disabled until a selection loads rows into them.
        seriesTabbed.setEnabledAt(0, false);
        seriesTabbed.setEnabledAt(1, false);
        seriesTabbed.setEnabledAt(2, false);
        seriesTabbed.setEnabledAt(3, false);

        add(seriesTabbed, BorderLayout.CENTER);
    }

    /**
     * Only the total-return tabs get a log or arithmetic title; the KIID tabs keep the raw label
     * set in createLayout.
     */
    private void updateTabbedPaneTitle() {
        updateTitle(0, firstSerieMoSet);
        updateTitle(1, secondSerieMoSet);
    }

    /**
     * The title shows whether the series is logarithmic or arithmetic, based on the first row; an
     * empty set restores the plain title. The flag is unboxed, so a row without it fails.
     */
    private void updateTitle(final int index, final MoSet moSet) {
        MoList seriesMos = moSet.getAll(TotalReturnElementaryResultType.INSTANCE);
        if (seriesMos == null || seriesMos.isEmpty()) {
            seriesTabbed.setTitleAt(index, ATRResource.getString("series.raw") + SERIE_NAME[index]);
            return;
        }

        // Example: if the first row of set B has IS_LOGARITHMIC true, tab 1 becomes the log label
        // followed by " B".
        ManagedObject serieMo = seriesMos.get(0);
        boolean isLogarithmic = serieMo.get(TotalReturnElementaryResultType.IS_LOGARITHMIC);
        if (isLogarithmic) {
            seriesTabbed.setTitleAt(index, ATRResource.getString("series.raw.log") + SERIE_NAME[index]);
        } else {
            seriesTabbed.setTitleAt(index, ATRResource.getString("series.raw.arithm") + SERIE_NAME[index]);
        }
    }

    /**
     * Builds a table of total-return rows from the given set, with its own private selection
     * handler. PTF_PERF and REF_PERF are rendered through PrecisionStringifier, so the shared
     * precisionAction controls their digits, while dates and valuation type use the default
     * stringifiers.
     */
    private JMoTable createTotalReturnElementaryResultTable(MoSet moSet) {
        JMoTableBuilder jMoTableBuilder = JMoTableBuilder.init(
                TotalReturnElementaryResultType.INSTANCE,
                moSet,
                new MoSelectionHandler(), descriptionHandler, MoStatusProvider.NULL, false)
                .setSelectionMultiple(true)
                .sortOnNextColumn()

                .addColumn(TotalReturnElementaryResultType.BEGIN_DATE)
                .addColumn(TotalReturnElementaryResultType.END_DATE)
                .addColumn(descriptionHandler.getName(TotalReturnElementaryResultType.PTF_PERF), new PrecisionStringifier(TotalReturnElementaryResultType.PTF_PERF, precisionAction))
                .addColumn(descriptionHandler.getName(TotalReturnElementaryResultType.REF_PERF), new PrecisionStringifier(TotalReturnElementaryResultType.REF_PERF, precisionAction))
                .addColumn(TotalReturnElementaryResultType.VALUATION_TYPE_ID);

        // The popup menu offers the default table actions, Excel export of this table's set, and
        // the precision action after a separator.
        JMoTable table = jMoTableBuilder.getTable();
        JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(table);
        ExcelSupportBuilder.addExcelSupportToJMo(table, popupMenu, moSet);
        popupMenu.addSeparator();
        popupMenu.add(precisionAction);
        table.setPopupMenu(popupMenu);

        return table;
    }

    /**
     * Built like the total-return table, but the last column shows the proxy through
     * ProxyStringifier instead of the valuation type.
     */
    private JMoTable createKIIDElementaryResultTable(MoSet moSet) {
        JMoTableBuilder jMoTableBuilder = JMoTableBuilder.init(KIIDElementaryResultType.INSTANCE,
                moSet,
                new MoSelectionHandler(),
                descriptionHandler,
                MoStatusProvider.NULL,
                false)
                .setSelectionMultiple(true)
                .sortOnNextColumn()

                .addColumn(KIIDElementaryResultType.BEGIN_DATE)
                .addColumn(KIIDElementaryResultType.END_DATE)

                .addColumn(descriptionHandler.getName(KIIDElementaryResultType.PTF_PERF), new PrecisionStringifier(KIIDElementaryResultType.PTF_PERF, precisionAction))
                .addColumn(descriptionHandler.getName(KIIDElementaryResultType.REF_PERF), new PrecisionStringifier(KIIDElementaryResultType.REF_PERF, precisionAction))
                .addColumn(descriptionHandler.getName(KIIDElementaryResultType.PROXY_ID), new ProxyStringifier(descriptionHandler));

        JMoTable table = jMoTableBuilder.getTable();

        JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(table);
        ExcelSupportBuilder.addExcelSupportToJMo(table, popupMenu, moSet);
        popupMenu.addSeparator();
        popupMenu.add(precisionAction);
        table.setPopupMenu(popupMenu);
        return table;
    }

    @Override
    protected void loadData() {
        // Each set gets typology lookups from the cache, benchmark, composite index and share
        // class names from three queries, and the valuation types. Stringifiers and proxy lookups
        // resolve ids against these rows.
        firstSerieMoSet = MoSetBuilder.init(moAccess.getLocale())

                .addAll(moAccess.getFromCache(
                                        TNavPriceAssocType.INSTANCE,
                                        TNavPriceAssocLgType.INSTANCE,
                                        TSourceHoldingType.INSTANCE,
                                        TSourceHoldingLgType.INSTANCE,
                                        TNavTypeType.INSTANCE,
                                        TNavTypeLgType.INSTANCE,
                                        TFrequencyType.INSTANCE,
                                        TFrequencyLgType.INSTANCE,
                                        TEntityTypeType.INSTANCE,
                                        TEntityTypeLgType.INSTANCE,
                                        TValuationPointType.INSTANCE,
                                        TCurrencyType.INSTANCE,
                                        TCurrencyLgType.INSTANCE,
                                        TPortfConfigType.INSTANCE,
                                        TPortfConfigLgType.INSTANCE))

                .addAll(moAccess.runQueries(
                                        moAccess.startQuery(BenchmarkType.INSTANCE)
                                                .select(BenchmarkType.BENCH_ID)
                                                .select(BenchmarkType.BENCH_NAME),
                                        moAccess.startQuery(CompositeIndexType.INSTANCE)
                                                .select(CompositeIndexType.ID)
                                                .select(CompositeIndexType.INDEX_NAME),
                                        moAccess.startQuery(PortfolioShareClassType.INSTANCE)
                                                .select(PortfolioShareClassType.PORTF_SHARE_ID)
                                                .select(PortfolioShareClassType.NAME)))

                .addAll(TPerfSettingValuationTypeType.INSTANCE.getInitialMos())
                .getMoSet();

        // Same reference data as the first set, share classes included, so share-class proxies
        // are resolved against either set.
        secondSerieMoSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(
                        TNavPriceAssocType.INSTANCE,
                        TNavPriceAssocLgType.INSTANCE,
                        TSourceHoldingType.INSTANCE,
                        TSourceHoldingLgType.INSTANCE,
                        TNavTypeType.INSTANCE,
                        TNavTypeLgType.INSTANCE,
                        TFrequencyType.INSTANCE,
                        TFrequencyLgType.INSTANCE,
                        TEntityTypeType.INSTANCE,
                        TEntityTypeLgType.INSTANCE,
                        TValuationPointType.INSTANCE,
                        TCurrencyType.INSTANCE,
                        TCurrencyLgType.INSTANCE,
                        TPortfConfigType.INSTANCE,
                        TPortfConfigLgType.INSTANCE))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(BenchmarkType.INSTANCE)
                                .select(BenchmarkType.BENCH_ID)
                                .select(BenchmarkType.BENCH_NAME),
                        moAccess.startQuery(CompositeIndexType.INSTANCE)
                                .select(CompositeIndexType.ID)
                                .select(CompositeIndexType.INDEX_NAME),
                        moAccess.startQuery(PortfolioShareClassType.INSTANCE)
                                .select(PortfolioShareClassType.PORTF_SHARE_ID)
                                .select(PortfolioShareClassType.NAME)))
                .addAll(TPerfSettingValuationTypeType.INSTANCE.getInitialMos())
                .getMoSet();
    }

    /**
     * Runs one query for objectType, bounded by the constraint built from the selected result and
     * the two date fields that name its window. A null constraint, which comes from an absent
     * date, yields an empty list without any query.
     */
    private List<ManagedObject> loadSpecificData(final ManagedObject selectedResultMo,
                                                 final ObjectType objectType,
                                                 final DateField beginDateField,
                                                 final DateField endDateField) {
        final List<ManagedObject> mos = new ArrayList<>();

        Constraint constraint = getElementaryResultConstraints(selectedResultMo, objectType, beginDateField, endDateField);
        if (constraint != null) {
            mos.addAll(moAccess.startQuery(objectType, constraint).selectAll().execute());
        }

        // An empty result is returned as the shared immutable empty list; callers only read it.
        if (mos.isEmpty()) {
            return Collections.emptyList();
        }

        return mos;
    }

    /**
     * Only objectType is named in the reset, so each call replaces the rows of that one type. The
     * providers and the null-selection branch both go through here.
     */
    private void resetMoSet(final ObjectType objectType,
                            final MoSet moSet,
                            final List<ManagedObject> mos) {
        moSet.reset(new ObjectType[]{objectType}, mos);
    }

    /**
     * Renvoie une contrainte en fonction de la mo de main/portf sélectionnée, ainsi que le type de résultat élémentaire souhaité
     *
     * @param selectedResultMo    mo main/portf.
     * @param objectType          type de résultat élémentaire (pour les ids de tables)
     * @param beginDateField      date de début
     * @param endDateField        date de fin
     * @return la contrainte. null s'il manque une information de la mo main/portf.
     */
    private Constraint getElementaryResultConstraints(ManagedObject selectedResultMo,
                                                      ObjectType objectType,
                                                      final DateField beginDateField,
                                                      final DateField endDateField) {
        // The result type carries a TotalReturnResult that maps each logical column to that type's
        // own field, so the same constraint code serves both total-return and KIID rows.
        final TotalReturnResult elementaryResult = objectType.getAdditionalData(TotalReturnResult.ID);

        Date indicBeginDate = selectedResultMo.get(beginDateField);
        Date indicEndDate = selectedResultMo.get(endDateField);

        // Without both dates there is no window to bound the query; null makes loadSpecificData
        // return an empty list instead of running an unbounded query.
        if (indicEndDate == null || indicBeginDate == null) {
            return null;
        }

        final Constraint navConstraints = Constraints.and(
                Constraints.equal(elementaryResult.getNavPriceAssocField(),
                        selectedResultMo.get(TotalReturnResultsTableType.NAV_PRICE_ASSOC_ID)),
                Constraints.equal(elementaryResult.getNavTypeField(),
                        selectedResultMo.get(TotalReturnResultsTableType.NAV_TYPE_ID)));

        final Constraint refConstraints = Constraints.and(
                Constraints.equal(elementaryResult.getRefEntityTypeField(),
                        selectedResultMo.get(TotalReturnResultsTableType.REF_ENTITY_TYPE_ID)),
                Constraints.equal(elementaryResult.getRefField(),
                        selectedResultMo.get(TotalReturnResultsTableType.REF_ID)));

        // An elementary period is kept only if it lies inside the indicator window: begin >=
        // indicBegin and begin < indicEnd, end > indicBegin and end <= indicEnd. Example: window
        // Jan 1 to Mar 31 keeps Jan 1 to Jan 31 and Mar 1 to Mar 31, but not Mar 31 to Apr 30.
        final Constraint dateConstraints =

                Constraints.and(
                                Constraints.and(
                                        Constraints.greaterThan(new ValueOperand(indicBeginDate, elementaryResult.getBeginDateField())),
                                        Constraints.strictlyLesserThan(new ValueOperand(indicEndDate, elementaryResult.getBeginDateField()))
                                ),
                                Constraints.and(
                                        Constraints.strictlyGreaterThan(new ValueOperand(indicBeginDate, elementaryResult.getEndDateField())),
                                        Constraints.lesserThan(new ValueOperand(indicEndDate, elementaryResult.getEndDateField()))
                                )
                        );

        // Some result types have no valuation-type column; in that case no valuation condition is
        // added.
        Constraint valuationTypeConstraint = Constraint.NULL_CONSTRAINT;
        if (elementaryResult.getValuationTypeField() != null) {
            valuationTypeConstraint = Constraints.equal(elementaryResult.getValuationTypeField(),
                    selectedResultMo.get(TotalReturnResultsTableType.VALUATION_TYPE_ID));
        }

        // All conditions are joined with AND: every key column must equal the selected result's
        // value, the date window must hold, and the valuation type must match where that column
        // exists.
        return Constraints.and(Constraints.equal(elementaryResult.getEntityIdField(),
                        selectedResultMo.get(TotalReturnResultsTableType.ENTITY_ID)),
                Constraints.equal(elementaryResult.getEntityTypeIdField(),
                        selectedResultMo.get(TotalReturnResultsTableType.ENTITY_TYPE_ID)),
                refConstraints,
                navConstraints,
                dateConstraints,
                Constraints.equal(elementaryResult.getBackfillUsedField(),
                        selectedResultMo.get(TotalReturnResultsTableType.BACKFILL_USED)),
                Constraints.equal(elementaryResult.getBToAUsedField(),
                        selectedResultMo.get(TotalReturnResultsTableType.B_TO_A_USED)),
                Constraints.equal(elementaryResult.getSourceHoldingField(),
                        selectedResultMo.get(TotalReturnResultsTableType.SOURCE_HOLDING_ID)),
                Constraints.equal(elementaryResult.getPerfCurrencyField(),
                        selectedResultMo.get(TotalReturnResultsTableType.PERF_CURRENCY_ID)),
                Constraints.equal(elementaryResult.getPerfFrequencyField(),
                        selectedResultMo.get(TotalReturnResultsTableType.PERF_FREQUENCY_ID)),
                valuationTypeConstraint);
    }

    /**
     * Renvoie un filtre sur les résultats élémentaires en fonction de la mo de main/portf sélectionnée
     *
     * @param selectedResultMo    mo main/portf.
     * @param beginDate          date de début
     * @param endDate         date de fin
     * @return le filtre
     */
    public static MoFilter getElementaryResultFilter(final ManagedObject selectedResultMo, final Date beginDate, final Date endDate) {
        // Works on rows already in memory and always targets TotalReturnElementaryResultType
        // fields. Unlike the query constraint, absent dates here keep every row rather than none.
        if (beginDate == null || endDate == null) {
            return MoFilter.ALL;
        }

        final MoFieldFilter entityIdFilter =
                new MoFieldFilter(TotalReturnElementaryResultType.ENTITY_ID, selectedResultMo.get(TotalReturnResultsTableType.ENTITY_ID));

        final MoFieldFilter entityTypeFilter =
                new MoFieldFilter(TotalReturnElementaryResultType.ENTITY_TYPE_ID, selectedResultMo.get(TotalReturnResultsTableType.ENTITY_TYPE_ID));

        final MoFieldFilter sourceHoldingFilter =
                new MoFieldFilter(TotalReturnElementaryResultType.SOURCE_HOLDING_ID, selectedResultMo.get(TotalReturnResultsTableType.SOURCE_HOLDING_ID));

        final MoFieldFilter currencyFilter =
                new MoFieldFilter(TotalReturnElementaryResultType.PERF_CURRENCY_ID, selectedResultMo.get(TotalReturnResultsTableType.PERF_CURRENCY_ID));

        final MoFieldFilter frequencyFilter =
                new MoFieldFilter(TotalReturnElementaryResultType.FREQUENCY_ID, selectedResultMo.get(TotalReturnResultsTableType.PERF_FREQUENCY_ID));

        final MoFilter navFilter = new AndFilter(new MoFilter[]{
                new MoFieldFilter(TotalReturnElementaryResultType.NAV_PRICE_ASSOC_ID, selectedResultMo.get(TotalReturnResultsTableType.NAV_PRICE_ASSOC_ID)),
                new MoFieldFilter(TotalReturnElementaryResultType.NAV_TYPE_ID, selectedResultMo.get(TotalReturnResultsTableType.NAV_TYPE_ID))});

        final MoFilter referenceFilter = new AndFilter(new MoFilter[]{
                new MoFieldFilter(TotalReturnElementaryResultType.REF_ENTITY_TYPE_ID, selectedResultMo.get(TotalReturnResultsTableType.REF_ENTITY_TYPE_ID)),
                new MoFieldFilter(TotalReturnElementaryResultType.REF_ID, selectedResultMo.get(TotalReturnResultsTableType.REF_ID))});

        // Same bounds as the query in getElementaryResultConstraints (begin inclusive below, end
        // inclusive above), so in-memory filtering and database loading select the same periods.
        final MoFilter dateFilter = new AndFilter(new MoFilter[]{
                new AndFilter(new MoFilter[]{
                        new GreaterThanFilter(TotalReturnElementaryResultType.BEGIN_DATE, beginDate),
                        new StrictlyLesserThanFilter(TotalReturnElementaryResultType.BEGIN_DATE, endDate)}),
                new AndFilter(new MoFilter[]{
                        new StrictlyGreaterThanFilter(TotalReturnElementaryResultType.END_DATE, beginDate),
                        new LesserThanFilter(TotalReturnElementaryResultType.END_DATE, endDate)})});

        // Example: a selected result with entity 5 and window Jan 1 to Mar 31. A row for entity 5
        // running Feb 1 to Feb 28, with the same other keys, passes; the same row for entity 6
        // fails entityIdFilter and so the whole filter.
        return new AndFilter(new MoFilter[]{
                entityIdFilter,
                entityTypeFilter,
                sourceHoldingFilter,
                currencyFilter,
                frequencyFilter,
                navFilter,
                referenceFilter,
                dateFilter,
                new MoFieldFilter(TotalReturnElementaryResultType.BACKFILL_USED, selectedResultMo.get(TotalReturnResultsTableType.BACKFILL_USED)),
                new MoFieldFilter(TotalReturnElementaryResultType.B_TO_A_USED, selectedResultMo.get(TotalReturnResultsTableType.B_TO_A_USED)),
                new MoFieldFilter(TotalReturnElementaryResultType.VALUATION_TYPE_ID, selectedResultMo.get(TotalReturnResultsTableType.VALUATION_TYPE_ID))});
    }

    /**
     * The panel only displays rows, so it never reports pending changes.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    /**
     * Nothing is written; it returns false without taking any action.
     */
    @Override
    public boolean commit() {
        return false;
    }

    /**
     * Plots REF_PERF and PTF_PERF of each total-return row from set A, with set B as a second
     * series, and labels the series through IS_LOGARITHMIC.
     */
    private JComponent createGfxScatterPerfPanel() {
        return JMoScatterChartBuilder
                .init(TotalReturnElementaryResultType.INSTANCE,
                        TotalReturnElementaryResultType.REF_PERF, TotalReturnElementaryResultType.PTF_PERF,
                        firstSerieMoSet, descriptionHandler)
                .setSerieName("Serie A")
                .setSecondaryMoSet(secondSerieMoSet, "Serie B")
                .setStringifierDescriptionField(TotalReturnElementaryResultType.IS_LOGARITHMIC)
                .setExplanation(new ExplanationProvider() {
                    public String getExplanation() {
                        // The explanation reads the last selection: one result shows alpha and
                        // beta, two results show the key fields where they differ.
                        ManagedObject[] resultMo = selectionHandler.getLastSelectedMos(TotalReturnResultsTableType.INSTANCE);
                        if (resultMo == null) {
                            return null;
                        }

                        if (resultMo.length == 1) {
                            // Each non-empty field adds one "name:value" line; this text is not
                            // trimmed, unlike the histogram's.
                            StringBuffer buffer = new StringBuffer();
                            detail(buffer, resultMo[0], TotalReturnResultsTableType.ALPHA);
                            detail(buffer, resultMo[0], TotalReturnResultsTableType.BETA);
                            return buffer.toString();
                        }

                        // Two results give the key-field comparison; any other count, including an
                        // empty array, gives null.
                        return displaySerieDifferences(resultMo);
                    }
                }).getChart();
    }

    private JComponent createGfxDistributionPerfPanel() {
        // Histograms of PTF_PERF and REF_PERF over the total-return rows of set A and set B.
        return JMoHistoChartBuilder
                .init(TotalReturnElementaryResultType.INSTANCE, firstSerieMoSet, descriptionHandler)
                .useDefaultBackgroundColor()
                .addSerieField(TotalReturnElementaryResultType.PTF_PERF, new Color(153, 83, 196))
                .addSerieField(TotalReturnElementaryResultType.REF_PERF, new Color(153, 153, 255))
                .setStringifierSerieField(TotalReturnElementaryResultType.IS_LOGARITHMIC)
                .setPrimaryMoSetName("Serie A").setSecondaryMoSet(secondSerieMoSet, "Serie B")
                .setExplanation(new ExplanationProvider() {
                    public String getExplanation() {
                        ManagedObject[] resultMo = selectionHandler.getLastSelectedMos(TotalReturnResultsTableType.INSTANCE);
                        if (resultMo == null) {
                            return null;
                        }

                        if (resultMo.length == 1) {
                            StringBuffer buffer = new StringBuffer();
                            detail(buffer, resultMo[0], TotalReturnResultsTableType.PTF_AVG_RETURN);
                            detail(buffer, resultMo[0], TotalReturnResultsTableType.PTF_VOLATILITY);
                            detail(buffer, resultMo[0], TotalReturnResultsTableType.PTF_SKEWNESS);
                            detail(buffer, resultMo[0], TotalReturnResultsTableType.PTF_KURTOSIS);

                            detail(buffer, resultMo[0], TotalReturnResultsTableType.REF_AVG_RETURN);
                            detail(buffer, resultMo[0], TotalReturnResultsTableType.REF_VOLATILITY);
                            detail(buffer, resultMo[0], TotalReturnResultsTableType.REF_SKEWNESS);
                            detail(buffer, resultMo[0], TotalReturnResultsTableType.REF_KURTOSIS);

                            // Trimming drops the newline after the last entry.
                            return buffer.toString().trim();
                        }

                        return displaySerieDifferences(resultMo);
                    }
                }).setVertical().getChart();
    }

    /**
     * Only init calls this, so a panel built by the constructor alone never recomputes cumulated
     * perfs, and each call attaches one more listener.
     */
    private JComponent createGfxCumulPerfPanel() {

        // The listener sits only on the first set, so cumulated perfs for both sets are recomputed
        // when the first set is reset; every caller resets the second set before the first.
        firstSerieMoSet.addResetChangeListener(TotalReturnElementaryResultType.INSTANCE, new MoResetListener() {
            @Override
            public void moSetReset(final Collection modifiedType) {
                // The collection of modified types is not read, so any reset of total-return rows
                // in set A recomputes both sets, B first.
                GfxDataHelper.computeCumulatedPerfs(secondSerieMoSet);
                GfxDataHelper.computeCumulatedPerfs(firstSerieMoSet);
            }
        });

        // The line chart reads TotalReturnCumulType fields against END_DATE, not the elementary
        // rows, and draws set A and set B as two series.
        return JMoLineChartBuilder.init(TotalReturnCumulType.END_DATE, firstSerieMoSet, "", "", descriptionHandler)
                .useDefaultBackgroundColor()
                .addLineSerieField(TotalReturnCumulType.PTF_PERF, new Color(153, 83, 196), true, false, MoFilter.ALL, null)
                .addLineSerieField(TotalReturnCumulType.REF_PERF, new Color(153, 153, 255), true, false, MoFilter.ALL, null)
                .setStringifierSerieDescriptionField(TotalReturnCumulType.IS_LOGARITHMIC)
                .setPrimaryMoSetName("Serie A").setSecondaryMoSet(secondSerieMoSet, "Serie B", null)
                .setExplanation(new ExplanationProvider() {
                    public String getExplanation() {
                        ManagedObject[] resultMo = selectionHandler.getLastSelectedMos(TotalReturnResultsTableType.INSTANCE);
                        if (resultMo == null) {
                            return null;
                        }

                        // One result lists max loss and drawdown figures for the portfolio, then
                        // the same figures for the reference.
                        if (resultMo.length == 1) {
                            StringBuffer buffer = new StringBuffer();

                            detail(buffer, resultMo[0], TotalReturnResultsTableType.PTF_MAX_LOSS);
                            detail(buffer, resultMo[0], TotalReturnResultsTableType.PTF_MAX_DRAWDOWN);
                            detail(buffer, resultMo[0], TotalReturnResultsTableType.PTF_DRAWDOWN);

                            detail(buffer, resultMo[0], TotalReturnResultsTableType.REF_MAX_LOSS);
                            detail(buffer, resultMo[0], TotalReturnResultsTableType.REF_MAX_DRAWDOWN);
                            detail(buffer, resultMo[0], TotalReturnResultsTableType.REF_DRAWDOWN);

                            return buffer.toString();
                        }

                        return displaySerieDifferences(resultMo);
                    }
                }).addMarkerProvider(TotalReturnCumulType.PTF_PERF, new MarkerProvider() {

                    // Label of the portfolio marker group in the chart.
                    public String getName() {
                        return descriptionHandler.getName(TotalReturnResultsTableType.PTF_DRAWDOWN);
                    }

                    public void createMarkers(final MarkerBuilder builder) {
                        ManagedObject[] resultMos = selectionHandler.getLastSelectedMos(TotalReturnResultsTableType.INSTANCE);
                        if (resultMos == null) {
                            return;
                        }

                        // Drawdown markers are drawn only for a single selected result; a
                        // comparison of two has no single set of dates.
                        if (resultMos.length != 1) {
                            return;
                        }

                        ManagedObject resultMo = resultMos[0];

                        // Portfolio max drawdown dates: start to end is drawn as the drawdown
                        // delay band, and end to recovery as the recovery band.
                        Date start = resultMo.get(TotalReturnResultsTableType.PTF_MAX_DD_START);
                        Date end = resultMo.get(TotalReturnResultsTableType.PTF_MAX_DD_END);
                        Date recovery = resultMo.get(TotalReturnResultsTableType.PTF_MAX_DD_RECOVERY);

                        builder.addIntervalMarker(start, end,
                                descriptionHandler.getName(TotalReturnResultsTableType.PTF_DRAWDOWN_DELAY),
                                Color.black, ColorUtils.lighter(new Color(150, 150, 255)), true);
                        builder.addIntervalMarker(end, recovery,
                                descriptionHandler.getName(TotalReturnResultsTableType.PTF_RECOVERY_DELAY),
                                Color.black, ColorUtils.lighter(new Color(180, 255, 180)), false);

                        // Start and end are reused for two more bands: the window start to the max
                        // loss date, then the drawdown date to the window end.
                        start = resultMo.get(TotalReturnResultsTableType.INDIC_BEGIN_DATE);
                        end = resultMo.get(TotalReturnResultsTableType.PTF_MAX_LOSS_DATE);

                        builder.addIntervalMarker(start, end,
                                descriptionHandler.getName(TotalReturnResultsTableType.PTF_MAX_LOSS_DATE), Color.black,
                                ColorUtils.lighter(new Color(180, 255, 180)), false);

                        start = resultMo.get(TotalReturnResultsTableType.PTF_DRAWDOWN_DATE);
                        end = resultMo.get(TotalReturnResultsTableType.INDIC_END_DATE);

                        builder.addIntervalMarker(start, end,
                                descriptionHandler.getName(TotalReturnResultsTableType.PTF_DRAWDOWN_DATE), Color.black,
                                ColorUtils.lighter(new Color(180, 255, 180)), true);
                    }
                }).addMarkerProvider(TotalReturnCumulType.REF_PERF, new MarkerProvider() {

                    public String getName() {
                        return descriptionHandler.getName(TotalReturnResultsTableType.REF_DRAWDOWN);
                    }

                    // Same band layout as the portfolio markers, but built from the BENCH_ dates,
                    // drawn in red tints and labelled with REF_ names.
                    public void createMarkers(final MarkerBuilder builder) {
                        ManagedObject[] resultMos = selectionHandler.getLastSelectedMos(TotalReturnResultsTableType.INSTANCE);
                        if (resultMos == null) {
                            return;
                        }

                        if (resultMos.length != 1) {
                            return;
                        }

                        ManagedObject resultMo = resultMos[0];

                        Date start = resultMo.get(TotalReturnResultsTableType.BENCH_MAX_DD_START);
                        Date end = resultMo.get(TotalReturnResultsTableType.BENCH_MAX_DD_END);
                        Date recovery = resultMo.get(TotalReturnResultsTableType.BENCH_MAX_DD_RECOVERY);

                        builder.addIntervalMarker(start, end,
                                descriptionHandler.getName(TotalReturnResultsTableType.REF_DRAWDOWN_DELAY),
                                Color.black, ColorUtils.lighter(new Color(255, 150, 150)), true);
                        builder.addIntervalMarker(end, recovery,
                                descriptionHandler.getName(TotalReturnResultsTableType.REF_RECOVERY_DELAY),
                                Color.black, ColorUtils.lighter(new Color(255, 180, 180)), false);

                        start = resultMo.get(TotalReturnResultsTableType.INDIC_BEGIN_DATE);
                        end = resultMo.get(TotalReturnResultsTableType.BENCH_MAX_LOSS_DATE);

                        builder.addIntervalMarker(start, end,
                                descriptionHandler.getName(TotalReturnResultsTableType.BENCH_MAX_LOSS_DATE),
                                Color.black, ColorUtils.lighter(new Color(255, 180, 180)), false);

                        start = resultMo.get(TotalReturnResultsTableType.BENCH_DRAWDOWN_DATE);
                        end = resultMo.get(TotalReturnResultsTableType.INDIC_END_DATE);

                        builder.addIntervalMarker(start, end,
                                descriptionHandler.getName(TotalReturnResultsTableType.BENCH_DRAWDOWN_DATE), Color.black,
                                ColorUtils.lighter(new Color(255, 180, 180)), true);
                    }
                }).getChart();
    }

    /**
     * Example: two results equal on every key field except CALCUL_DATE. The text is "!Serie A",
     * the first result's CALCUL_DATE line, "!Serie B", then the second result's line. If all key
     * fields are equal, only the headers remain.
     */
    private String displaySerieDifferences(ManagedObject[] resultMo) {
        if (resultMo.length != 2) {
            return null;
        }

        // The lines beginning with "!" act as section headers in the explanation text; the B
        // section is added only when the second series holds rows.
        StringBuffer buffer = new StringBuffer("!Serie A\n");
        for (Field field : keyFields) {
            // The same fields are selected for both sections: those that differ between the two
            // results.
            if (!Utils.equals(resultMo[0].get(field), resultMo[1].get(field))) {
                detail(buffer, resultMo[0], field);
            }
        }

        // Only total-return rows in set B count here; KIID rows in set B do not add the B section.
        if (secondSerieMoSet.hasObjects(TotalReturnElementaryResultType.INSTANCE)) {
            buffer.append("!Serie B\n");
            for (Field field : keyFields) {
                if (!Utils.equals(resultMo[0].get(field), resultMo[1].get(field))) {
                    detail(buffer, resultMo[1], field);
                }
            }
        }
        return buffer.toString().trim();
    }

    /**
     * Appends the field name, a colon, the value and a newline; a null mo or an empty value adds
     * nothing.
     */
    private void detail(StringBuffer buffer, ManagedObject mo, final Field field) {
        // Empty stringified values are skipped so the explanation holds only fields that have a
        // value.
        if (mo == null) {
            return;
        }
        MoStringifier stringifier = descriptionHandler.getStringifier(field);
        // Values are resolved against set A for either result; both sets carry the same reference
        // data from loadData.
        String s = stringifier.toString(mo, firstSerieMoSet);
        if (StringUtils.isEmptyString(s)) {
            return;
        }
        // Newlines in field names are replaced because each entry must stay on one line of the
        // explanation.
        buffer.append(descriptionHandler.getName(field).replace('\n', ' '));
        buffer.append(":").append(s).append("\n");
    }

    /**
     * Renders the KIID proxy column as "proxy type - proxy name", looking the proxy up in the
     * MoSet passed with the row.
     */
    private static class ProxyStringifier implements MoStringifier {

        private final MoStringifier moStringifierForShare, moStringifierForBench, moStringifierForIndex, moProxyTypeStringifier;

        /**
         * The stringifiers are fetched once here and reused for every cell.
         */
        private ProxyStringifier(final MoDescriptionHandler descriptionHandler) {
            moStringifierForShare = descriptionHandler.getStringifier(PortfolioShareClassType.INSTANCE);
            moStringifierForBench = descriptionHandler.getStringifier(BenchmarkType.INSTANCE);
            moStringifierForIndex = descriptionHandler.getStringifier(CompositeIndexType.INSTANCE);
            moProxyTypeStringifier = descriptionHandler.getStringifier(KIIDElementaryResultType.PROXY_TYPE_ID);
        }

        @Override
        public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
            if (mo == null) {
                return "";
            }
            // Proxy type codes 11, 2 and 4 pick the share-class, benchmark and composite-index
            // lookup; any other code, or no code, renders as an empty string. The looked-up rows
            // come from the queries in loadData, so both series' sets hold share classes.
            if (Integer.valueOf(11).equals(mo.get(KIIDElementaryResultType.PROXY_TYPE_ID))) {
                return moProxyTypeStringifier.toString(mo, moSet)
                        + " - "
                        + moStringifierForShare.toString(getProxyShareMo(mo, moSet), moSet);
            } else if (Integer.valueOf(2).equals(mo.get(KIIDElementaryResultType.PROXY_TYPE_ID))) {
                return moProxyTypeStringifier.toString(mo, moSet)
                        + " - "
                        + moStringifierForBench.toString(getProxyBenchmarkMo(mo, moSet), moSet);
            } else if (Integer.valueOf(4).equals(mo.get(KIIDElementaryResultType.PROXY_TYPE_ID))) {
                return moProxyTypeStringifier.toString(mo, moSet)
                        + " - "
                        + moStringifierForIndex.toString(getProxyIndexMo(mo, moSet), moSet);
            }

            return "";
        }

        /**
         * Builds a single-field key of the target type from PROXY_ID and looks it up in the given
         * set; the three lookups differ only in the type.
         */
        private ManagedObject getProxyIndexMo(final ManagedObject mo, final ReadOnlyMoSet moSet) {
            return moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, mo.get(KIIDElementaryResultType.PROXY_ID)));
        }

        private ManagedObject getProxyBenchmarkMo(final ManagedObject mo, final ReadOnlyMoSet moSet) {
            return moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, mo.get(KIIDElementaryResultType.PROXY_ID)));
        }

        private ManagedObject getProxyShareMo(final ManagedObject mo, final ReadOnlyMoSet moSet) {
            return moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, mo.get(KIIDElementaryResultType.PROXY_ID)));
        }
    }

    /**
     * Bounded by the indicator window dates; owns tabs 0 and 1.
     */
    private class ProviderForTotalReturn implements ElementaryResultProvider {
        public List<ManagedObject> load(final ManagedObject mo) {
            return loadSpecificData(mo, TotalReturnElementaryResultType.INSTANCE, TotalReturnResultsTableType.INDIC_BEGIN_DATE, TotalReturnResultsTableType.INDIC_END_DATE);
        }

        public void reset(final MoSet moSet, final List<ManagedObject> managedObjects) {
            resetMoSet(TotalReturnElementaryResultType.INSTANCE, moSet, managedObjects);
        }

        public int getFirstTabIndex() {
            return 0;
        }
    }

    /**
     * Bounded by the KIID window dates instead of the indicator window; owns tabs 2 and 3.
     */
    private class ProviderForKIID implements ElementaryResultProvider {
        public List<ManagedObject> load(final ManagedObject mo) {
            return loadSpecificData(mo, KIIDElementaryResultType.INSTANCE, TotalReturnResultsTableType.KIID_BEGIN_DATE, TotalReturnResultsTableType.KIID_END_DATE);
        }

        public void reset(final MoSet moSet, final List<ManagedObject> managedObjects) {
            resetMoSet(KIIDElementaryResultType.INSTANCE, moSet, managedObjects);
        }

        public int getFirstTabIndex() {
            return 2;
        }
    }
}
