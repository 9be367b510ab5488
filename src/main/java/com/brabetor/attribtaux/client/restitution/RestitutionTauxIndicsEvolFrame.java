/*
 * Shows how two chosen performance indicators evolve over time for one portfolio and its
 * benchmark, as a table above a time-series chart, inside an internal frame. The constructor loads
 * the supporting managed objects, builds the table model and the layout, then binds an effect
 * calculator into a BeanShell interpreter. loadPerfEffects or the refresh button fetches effects
 * from the provider for the chosen dates, periodicity, group and configuration, and stores them in
 * a shared field. Each indicator is a pair of formulas, one for the portfolio and one for the
 * benchmark, that the interpreter evaluates per effect to plot the chart series. Changing either
 * indicator combo rebuilds the table's column renderers and then redraws the whole chart.
 */
package com.brabetor.attribtaux.client.restitution;

import bsh.EvalError;
import bsh.Interpreter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRKeyComboBox;
import com.brabetor.client.components.ATRRubricPanel;
import com.brabetor.client.components.deprecated.table.ATRPopUpTable;
import com.brabetor.client.components.deprecated.table.ATRTable;
import com.brabetor.client.datamgt.typology.manager.TypologiesManager;
import com.brabetor.client.datamgt.typology.manager.TypologyKey;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.tablemodels.deprecated.AttrField;
import com.brabetor.client.tablemodels.deprecated.AttxTableCellRenderer;
import com.brabetor.client.tablemodels.deprecated.EffectCalculator;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.format.DecimalFormat;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.gui.table.excel.ExcelTablePolicyForSwing;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.model.attr.AttxPerfEffects;
import com.brabetor.model.drim.Portfolio;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.DefaultXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleEdge;

public class RestitutionTauxIndicsEvolFrame extends JInternalFrame
    implements AttxRestitutionFrame, ActionListener {

private static final Log LOG = LogFactory.getLog(RestitutionTauxIndicsEvolFrame.class);
/**
 * The dark colour pair paints the portfolio and benchmark series on the left axis; the light pair
 * below paints the same two series on the secondary axis.
 */
private static final Color PORTF_COLOR = new Color(85, 99, 135);
private static final Color BENCH_COLOR = new Color(209, 157, 33);
private static final Color PORTF_COLOR2 = new Color(155, 169, 205);
private static final Color BENCH_COLOR2 = new Color(255, 207, 83);

private JButton btClose;
/**
 * First indicator; its series use dataset 0 and the left range axis, and its portfolio field's
 * format drives that axis.
 */
private final JComboBox cmIndicator = new JComboBox();
/**
 * These are replaced by fresh collections on every redraw, so the chart never holds series from an
 * earlier indicator choice.
 */
private TimeSeriesCollection indicDataset = new TimeSeriesCollection();
private TimeSeriesCollection indic2Dataset = new TimeSeriesCollection();
/**
 * This placeholder chart is only shown until initGraph swaps in a new chart on the same panel.
 */
private JFreeChart chart = ChartFactory.createTimeSeriesChart("", null, null, indicDataset, true,
    true, true);
/**
 * Effects are stored unsorted as the provider returned them; the table and the chart each sort
 * their own copy.
 */
private List<AttxPerfEffects> effects;
/**
 * One interpreter serves every formula: "c" is bound once in the constructor and "e" is rebound
 * before each evaluation, so it must not be used by two evaluations at once.
 */
private final Interpreter interpreter = new Interpreter();
private final ChartPanel pnChart =
    new ChartPanel(chart, 150, 100, 75, 50, 800, 600, false, true, true, true, true, true);
private final ATRTable tlIndicsEvol = new ATRTable();
/**
 * Built in init rather than at declaration because its aggregator reads the provider, which is
 * only assigned in the constructor.
 */
private IndicsTableModel tmIndicsEvol;
private final JComboBox cmIndicator2 = new JComboBox();
private final ATRKeyComboBox cmPeriodicity = new ATRKeyComboBox();
private GUIDateComboBox tfDateDebut;
private GUIDateComboBox tfDateFin;
private JButton btRefresh;
private JButton btPoche;
private JTextField tfPoche;

/**
 * Only set by loadPerfEffects; refreshPerfEffects reads its id, so effects can only be fetched
 * once a load has happened.
 */
private Portfolio portfolio;
private Integer udSegmentId;
private Integer udGroupId;

private final AttxEffectsProvider rtProvider;
private final ManagedObject resultMo;
private final MoAccess moAccess;
/**
 * Passed unchanged to the provider as the portfolio configuration filter.
 */
private Integer configId;
/**
 * Built once by loadData and then read by the editor factory of the portfolio panel.
 */
private MoSet moSet;
private final AttrResult result;

/**
 * Shared with the portfolio panel's editors; the constructor selects the result object in it once
 * the layout exists.
 */
private final MoSelectionHandler selectionHandler;

/**
 * Order matters here: loadData must fill moSet before createLayout builds the editors, and init
 * must create the table model before createLayout sets the combo selections, because those
 * selections fire action events that reach indicatorChanged. Failures during setup are logged and
 * shown in a dialog, leaving a frame that may be partly built.
 */
public RestitutionTauxIndicsEvolFrame(AttxEffectsProvider rtProvider,
                                      ManagedObject resultMo, MoAccess moAccess) {
    this.rtProvider = rtProvider;
    this.resultMo = resultMo;
    this.result = resultMo.getObjectType().getAdditionalData(AttrResult.ID);
    this.moAccess = moAccess;
    this.selectionHandler = new MoSelectionHandler();
    this.loadData();
    try {
        this.init();
        this.createLayout();

        // "c" is bound after the layout, which is fine because effects are still null at that
        // point, so no formula has been evaluated yet.
        final EffectCalculator effectCalculator = new EffectCalculator();
        this.interpreter.set("c", effectCalculator);
        this.selectionHandler.select(resultMo);
    } catch (final Exception e) {
        LOG.error(e);
        ExceptionDialog.showException(e);
    }
}

@Override
public void loadPerfEffects(AttxPerfEffects perfEffects) {
    LOG.debug("loadPerfEffects");
    this.portfolio = perfEffects.getPortfolio();
    this.tfDateDebut.setDate(perfEffects.getBeginDate());
    this.tfDateFin.setDate(perfEffects.getEndDate());
    this.cmPeriodicity.setSelectedKey(this.portfolio.getFrequencyId());
    this.configId = perfEffects.getPortfConfigId();
    this.setSegmentId(perfEffects.getUserDefinedGroupId());
    // Segment and group start from the same user-defined group id; only the group id is sent to
    // the provider.
    this.setGroupId(this.getSegmentId());
    this.refreshPerfEffects();

}

/**
 * Reads the current dates and periodicity from the controls, so whatever the user typed since the
 * last load is used. Any missing value ends the refresh silently and keeps the previous table and
 * chart; any exception is only logged.
 */
void refreshPerfEffects() {
    try {
        final Date debut = this.tfDateDebut.getDate();
        final Date fin = this.tfDateFin.getDate();
        final Integer freqId = (Integer) this.cmPeriodicity.getSelectedKey();
        if (debut == null || fin == null || freqId == null) {
            return;
        }
        this.effects =
            this.rtProvider.getPortfolioPerfEffects(this.portfolio.getId(), debut, fin, freqId,
                this.getGroupId(), this.configId);

        // A TreeSet keeps just one of any entries the comparator calls equal, so the table can
        // show fewer rows than the provider returned.
        final Set<AttxPerfEffects> sortedEffects = new TreeSet<>(new AttxEffectsComparator());
        sortedEffects.addAll(this.effects);

        this.tmIndicsEvol.setEffects(new ArrayList<>(sortedEffects));
        // The chart is rebuilt from the same stored effects, keeping both views on the same data.
        this.refreshGraph();
    } catch (final Exception e) {
        LOG.error(e);
    }
}

Integer getSegmentId() {
    return this.udSegmentId;
}

/**
 * Only the package-private getter reads the segment id, and it is handed to the poche selector as
 * is.
 */
void setSegmentId(Integer segmentId) {
    this.udSegmentId = segmentId;
}

Integer getGroupId() {
    return this.udGroupId;
}

/**
 * The group id is only read by refreshPerfEffects and the poche selector, so a new value shows in
 * the data at the next refresh.
 */
public void setGroupId(Integer groupId) {
    this.udGroupId = groupId;
}

/**
 * Gathers into one MoSet everything the portfolio panel's editors show: the cached configuration
 * types, the portfolio, every segment with labels in the user's language, the benchmark, and the
 * result object itself. Portfolio and benchmark ids come from the fields that the AttrResult
 * metadata names on the result object.
 */
private void loadData() {
    Integer portfId = this.resultMo.get(this.result.getPortfolioField());
    Integer benchId = this.resultMo.get(this.result.getBenchmarkField());

    this.moSet =
        MoSetBuilder
            .init(moAccess.getLocale())
            .addAll(
                moAccess.getFromCache(new ObjectType[] { TPortfConfigType.INSTANCE,
                    TPortfConfigLgType.INSTANCE }))
            .addAll(
                moAccess.runQueries(new MoQuery[] {
                    moAccess.startQuery(PortfolioType.INSTANCE,
                        Constraints.equal(PortfolioType.ID, portfId)).select(PortfolioType.NAME)
                        .select(PortfolioType.APPROVAL_TO_DATE),
                    moAccess.startQuery(UdSegmentType.INSTANCE).selectAll(),
                    moAccess
                        .startQuery(
                            UdSegmentLgType.INSTANCE,
                            Constraints.equal(UdSegmentLgType.LANGUAGE_ISO_CODE, moAccess
                                .getLocale().getLanguage())).selectAll(),
                    moAccess.startQuery(PortfolioType.INSTANCE,
                        Constraints.equal(PortfolioType.ID, portfId)).select(PortfolioType.NAME),
                    moAccess.startQuery(BenchmarkType.INSTANCE,
                        Constraints.equal(BenchmarkType.BENCH_ID, benchId)).select(
                        BenchmarkType.BENCH_NAME) })).add(this.resultMo).getMoSet();
}

/**
 * A typology load failure is shown to the user but does not stop the rest of the setup, which
 * leaves the periodicity combo without data.
 */
void init() {
    try {
        final TypologiesManager typologiesCache = new TypologiesManager(moAccess);
        this.cmPeriodicity.setDataModel(typologiesCache
            .getOrLoadTypology(TypologyKey.TYPOLOGY_ATTRIB_PERIOD));
    } catch (final Exception e) {
        ExceptionDialog.showException(e);
    }

    // The table model asks this aggregator whether an indicator is the provider's aggregated shift
    // indicator, compared with Utils.equals, so one answer is shared by the table and the chart.
    final IndicsTableModel.IndicAggregator indicAggregator =
        new IndicsTableModel.IndicAggregator() {

            @Override
            public boolean isActive(IndicatorWrapper indicatorWrapper) {
                return Utils.equals(rtProvider.getAggregatedShiftIndicator(), indicatorWrapper);
            }
        };
    this.tmIndicsEvol = new IndicsTableModel(indicAggregator);
    this.tlIndicsEvol.setSortable(true);
    this.tlIndicsEvol.setModel(this.tmIndicsEvol);
    ATRPopUpTable popupMenu = ATRPopUpTable.init(tlIndicsEvol);
    final ExcelTablePolicyForSwing policy =
        ExcelSupportBuilder.addExcelSupportForSwing(this.tlIndicsEvol, popupMenu);

    // Excel export writes each Double with exactly eight decimals, so 0.0125 becomes 0.01250000
    // regardless of the on-screen column format.
    final DecimalFormat format = new DecimalFormat();
    format.setMinimumFractionDigits(8);
    format.setMaximumFractionDigits(8);
    policy.registerFormatForClass(Double.class, format);

    // Only the 40-pixel height matters in practice; the large width is narrowed to fit the table.
    this.tlIndicsEvol.getTableHeader().setPreferredSize(new Dimension(10000, 40));

    // When this runs the combos have no model yet, so both indicators are null and the chart
    // starts empty.
    this.indicatorChanged();
}

/**
 * Rebuilds the chart from scratch, then fills one portfolio and one benchmark series per selected
 * indicator, one point per effect at its end date. Ordinary indicators plot each period's value;
 * the aggregated shift indicator plots a running total instead, for example period values 0.01,
 * 0.02 and -0.005 give 0.01, 0.03 and 0.025.
 */
void refreshGraph() {
    final IndicatorWrapper indic = (IndicatorWrapper) this.cmIndicator.getSelectedItem();
    final IndicatorWrapper indic2 = (IndicatorWrapper) this.cmIndicator2.getSelectedItem();

    // Must come first: it replaces both datasets, and the series below are added to the new ones.
    this.initGraph(indic, indic2);

    // Empty names still give series names such as " Portfolio", but those series are only added
    // when their indicator is set.
    final String indic1Name = (indic != null) ? indic.name : "";
    final String indic2Name = (indic2 != null) ? indic2.name : "";

    final TimeSeries portfSerie1 = new TimeSeries(indic1Name + " "
        + ATRResource.getString("RestitutionTauxIndicsEvolFrame.Portfolio"));
    final TimeSeries benchSerie1 = new TimeSeries(indic1Name + " "
        + ATRResource.getString("RestitutionTauxIndicsEvolFrame.Benchmark"));
    final TimeSeries portfSerie2 = new TimeSeries(indic2Name + " "
        + ATRResource.getString("RestitutionTauxIndicsEvolFrame.Portfolio"));
    final TimeSeries benchSerie2 = new TimeSeries(indic2Name + " "
        + ATRResource.getString("RestitutionTauxIndicsEvolFrame.Benchmark"));

    // One running total per side is shared by both indicators, so when both combos hold the
    // aggregated shift indicator they show the same curve.
    double portfShiftCumul = 0.0;
    double benchShiftCumul = 0.0;

    if (this.effects != null) {
        final Set<AttxPerfEffects> sortedEffects = new TreeSet<>(new AttxEffectsComparator());
        sortedEffects.addAll(this.effects);

        for (final AttxPerfEffects effect : sortedEffects) {
            // Series are keyed by day, which assumes each sorted effect ends on a different day.
            final Day day = new Day(effect.getEndDate());
            if (indic != null) {

                // A null value from a failed formula goes into the series as a point without a
                // value.
                final Double portfValue1 = (Double) this.evaluate(effect, indic.portfFieldContrib);
                final Double benchValue1 = (Double) this.evaluate(effect, indic.benchFieldContrib);

                if (!Utils.equals(indic, this.rtProvider.getAggregatedShiftIndicator())) {
                    portfSerie1.add(day, portfValue1);
                    benchSerie1.add(day, benchValue1);
                } else {
                    portfShiftCumul = portfShiftCumul + DoubleUtils.getDouble(portfValue1);
                    benchShiftCumul = benchShiftCumul + DoubleUtils.getDouble(benchValue1);
                    portfSerie1.add(day, portfShiftCumul);
                    benchSerie1.add(day, benchShiftCumul);
                }

            }
            if (indic2 != null) {
                final Double portfValue2 = (Double) this.evaluate(effect, indic2.portfFieldContrib);
                final Double benchValue2 = (Double) this.evaluate(effect, indic2.benchFieldContrib);

                if (!Utils.equals(indic2, this.rtProvider.getAggregatedShiftIndicator())) {
                    portfSerie2.add(day, portfValue2);
                    benchSerie2.add(day, benchValue2);
                } else {
                    // The second indicator only adds to the totals when the first one is set and
                    // not the aggregated indicator; if both are the aggregated indicator, the
                    // first branch has already added this period's values, so adding again would
                    // count them twice.
                    if (indic != null && !indic.equals(this.rtProvider.getAggregatedShiftIndicator())) {
                        portfShiftCumul = portfShiftCumul + DoubleUtils.getDouble(portfValue2);
                        benchShiftCumul = benchShiftCumul + DoubleUtils.getDouble(benchValue2);
                    }
                    portfSerie2.add(day, portfShiftCumul);
                    benchSerie2.add(day, benchShiftCumul);
                }
            }
        }
    }
    // on ne prend en compte que les indicateurs non null
    if (indic != null) {
        // Adding the series after the chart is bound to this dataset makes the chart update
        // through the dataset's change events.
        this.indicDataset.addSeries(portfSerie1);
        this.indicDataset.addSeries(benchSerie1);
    }
    if (indic2 != null) {
        this.indic2Dataset.addSeries(portfSerie2);
        this.indic2Dataset.addSeries(benchSerie2);
    }
}

/**
 * Binds the effect as "e" and runs the field's formula, so formulas can use both "e" and the
 * calculator bound as "c". A failed binding is only logged; the evaluation still runs with
 * whatever "e" held before. A failed evaluation is logged and gives null.
 */
private Object evaluate(AttxPerfEffects effects, AttrField field) {

    Object value;
    try {
        this.interpreter.set("e", effects);
    } catch (final EvalError e1) {
        RestitutionTauxIndicsEvolFrame.LOG.error(e1);
    }
    try {
        value = this.interpreter.eval(field.getFormula());
    } catch (final EvalError e) {
        RestitutionTauxIndicsEvolFrame.LOG.error(e.getMessage(), e);
        value = null;
    }
    return value;
}

/**
 * Builds a new chart on the shared chart panel with the first indicator on the left axis and, when
 * set, the second on its own right-hand axis. Both datasets are recreated here so refreshGraph
 * always fills empty collections.
 */
private void initGraph(IndicatorWrapper indic, IndicatorWrapper indic2) {
    this.indicDataset = new TimeSeriesCollection();
    this.indic2Dataset = new TimeSeriesCollection();

    final String axis1Name = (indic != null) ? indic.name : "";
    final String axis2Name = (indic2 != null) ? indic2.name : "";

    final String chartTitle =
        MessageFormat.format(ATRResource.getString("RestitutionTauxIndicsEvolFrame.ChartTitle"),
            axis1Name, axis2Name);

    this.chart =
        ChartFactory.createTimeSeriesChart(chartTitle, null, axis1Name, this.indicDataset, true,
            true, true);
    this.pnChart.setChart(this.chart);
    // Zoom is enabled only along the time axis.
    this.pnChart.setMouseZoomable(true, false);

    this.chart.setBackgroundPaint(null);
    final TextTitle title = this.chart.getTitle();
    title.setFont(new Font("SansSerif", Font.PLAIN, 12));

    final LegendTitle legend = this.chart.getLegend();
    legend.setPosition(RectangleEdge.BOTTOM);

    final XYPlot plot = this.chart.getXYPlot();
    final XYItemRenderer renderer = plot.getRenderer();
    // Series 0 and 1 match the order in which refreshGraph adds the portfolio series and then the
    // benchmark series.
    renderer.setSeriesPaint(0, RestitutionTauxIndicsEvolFrame.PORTF_COLOR);
    renderer.setSeriesPaint(1, RestitutionTauxIndicsEvolFrame.BENCH_COLOR);

    // With no first indicator the format stays empty, which still yields a valid, if bare, number
    // format; a null format from the field leaves the axis defaults in place.
    String format = "";
    if (indic != null) {
        format = indic.portfFieldContrib.getDecimalFormat();
    }

    if (format != null) {
        final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setNumberFormatOverride(new java.text.DecimalFormat(format));
        // Tooltips show the series name, the day as day/month/year and the value in the
        // indicator's own format.
        renderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator("{0}: ({1}, {2})",
            new SimpleDateFormat("dd/MM/yyyy"), new java.text.DecimalFormat(format)));
    }

    // Dataset 1 is attached even when the second indicator is null; it then stays empty and has no
    // axis or renderer of its own.
    plot.setDataset(1, this.indic2Dataset);

    if (indic2 != null) {
        final NumberAxis rangeAxis2 = new NumberAxis(indic2.name);

        final String format2 = indic2.portfFieldContrib.getDecimalFormat();
        rangeAxis2.setNumberFormatOverride(new java.text.DecimalFormat(format2));
        // Unlike the default left axis, the right axis may leave out zero, so a second indicator
        // with a narrow range is not flattened.
        rangeAxis2.setAutoRangeIncludesZero(false);
        plot.setRangeAxis(1, rangeAxis2);
        // Without this mapping the second dataset would be drawn against the left axis and its
        // scale.
        plot.mapDatasetToRangeAxis(1, 1);

        XYItemRenderer renderer2 = new DefaultXYItemRenderer();
        renderer2.setSeriesPaint(0, RestitutionTauxIndicsEvolFrame.PORTF_COLOR2);
        renderer2.setSeriesPaint(1, RestitutionTauxIndicsEvolFrame.BENCH_COLOR2);
        renderer2.setBaseToolTipGenerator(new StandardXYToolTipGenerator("{0}: ({1}, {2})",
            new SimpleDateFormat("dd/MM/yyyy"), new java.text.DecimalFormat(format2)));
        plot.setRenderer(1, renderer2);
    }
}

/**
 * Stacks five rows in one grid: portfolio details, dates, indicator choice, the table and chart,
 * then buttons. Only the table-and-chart row has vertical weight, so it takes all extra height
 * when the frame grows.
 */
private void createLayout() throws Exception {
    this.setResizable(true);
    this.setMaximizable(true);
    this.setIconifiable(true);
    this.setClosable(true);

    this.setPreferredSize(new Dimension(900, 600));
    this.setMinimumSize(new Dimension(900, 600));

    this.setTitle(ATRResource.getString("RestitutionTauxIndicsEvolFrame.title"));
    this.setFrameIcon(IconsResource.getImageIcon("action.restitution-taux"));

    final JPanel pnPrincipal = new JPanel(new GridBagLayout());

    pnPrincipal.add(this.createPortfolioCharacPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    pnPrincipal.add(this.createDatePanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    pnPrincipal.add(this.createStatisticsPanel(), new GridBagConstraints(0, 2, 2, 1, 1.0, 0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    pnPrincipal.add(this.createRestitutionPanel(), new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    pnPrincipal.add(this.createButtonsPanel(), new GridBagConstraints(0, 4, 3, 1, 1.0, 0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    this.getContentPane().add(pnPrincipal, BorderLayout.CENTER);
}

/**
 * The table sits above the chart in a vertical split with the divider 150 pixels from the top;
 * both parts scroll on their own.
 */
private ATRRubricPanel createRestitutionPanel() {

    final JSplitPane stIndicsEvols = new JSplitPane();
    stIndicsEvols.setOrientation(JSplitPane.VERTICAL_SPLIT);
    stIndicsEvols.setOneTouchExpandable(true);
    stIndicsEvols.add(new JScrollPane(this.pnChart), JSplitPane.BOTTOM);
    stIndicsEvols.add(new JScrollPane(this.tlIndicsEvol), JSplitPane.TOP);
    stIndicsEvols.setDividerLocation(150);

    final ATRRubricPanel pnRestitution = new ATRRubricPanel(new GridBagLayout());
    pnRestitution.add(stIndicsEvols, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    pnRestitution.setTitle(ATRResource.getString("Restitution.Synthese"));

    return pnRestitution;
}

private JPanel createButtonsPanel() {
    this.btClose =
        new JButton(ATRResource.getString("button.Close"), IconsResource
            .getImageIcon("cancelButton"));
    this.btClose.addActionListener(this);

    final JPanel pnButtons = new JPanel(new GridBagLayout());
    pnButtons.add(this.btClose, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHEAST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    return pnButtons;
}

/**
 * Builds read-only editors for portfolio, configuration, benchmark and segment, two per row, from
 * the fields named in the result metadata and the objects gathered in moSet.
 */
private JPanel createPortfolioCharacPanel() {

    JMoEditorFactory editorFactory =
        new JMoEditorFactory(this.moSet, this.selectionHandler,
            this.moAccess.getDescriptionHandler(), false);
    JPanel portfolioPanel =
        GUIGridPanelBuilder.init()
            .add(editorFactory, this.result.getPortfolioField(), false, true)
            .add(editorFactory, this.result.getConfigurationField(), false, true).newRow()
            .add(editorFactory, this.result.getBenchmarkField(), false, true)
            .add(editorFactory, this.result.getUdSegmentField(), false, true).getFilledPanel();

    portfolioPanel.setBorder(BorderFactory.createTitledBorder(ATRResource
        .getString("portfolio.charac")));

    return portfolioPanel;
}

/**
 * Registers this frame as listener on both combos before filling them, so setting their selections
 * already runs indicatorChanged. The first combo starts on the second indicator, so the provider
 * must supply at least two. The second starts on the aggregated shift indicator when the provider
 * has one, otherwise on the first entry.
 */
private ATRRubricPanel createStatisticsPanel() {
    final ATRRubricPanel statisticsPanel = new ATRRubricPanel(new GridBagLayout());

    this.cmIndicator.setMinimumSize(new Dimension(150, 20));
    this.cmIndicator.setPreferredSize(new Dimension(200, 20));

    this.cmIndicator.addActionListener(this);
    this.cmIndicator2.addActionListener(this);
    this.cmIndicator2.setMinimumSize(new Dimension(150, 20));
    this.cmIndicator2.setPreferredSize(new Dimension(200, 20));

    final IndicatorWrapper[] indicatorsForMovement = this.rtProvider.getIndicatorsForMovement();
    this.cmIndicator.setModel(new DefaultComboBoxModel(indicatorsForMovement));
    this.cmIndicator.setSelectedItem(indicatorsForMovement[1]);
    this.cmIndicator2.setModel(new DefaultComboBoxModel(indicatorsForMovement));

    if (this.rtProvider.getAggregatedShiftIndicator() != null) {
        this.cmIndicator2.setSelectedItem(this.rtProvider.getAggregatedShiftIndicator());
    } else {
        this.cmIndicator2.setSelectedIndex(0);
    }

    statisticsPanel.add(this.cmIndicator, new GridBagConstraints(0, 1, 1, 1, 1.0, 0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 3, 3, 3), 0, 0));

    statisticsPanel.add(this.cmIndicator2, new GridBagConstraints(1, 1, 1, 1, 1.0, 0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 3, 3, 3), 0, 0));
    statisticsPanel.add(new JLabel(ATRResource
        .getString("RestitutionTauxIndicsEvolFrame.lbIndicateur")), new GridBagConstraints(0, 0, 1, 1, 0,
        0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0));
    statisticsPanel.add(new JLabel(ATRResource
        .getString("RestitutionTauxIndicsEvolFrame.lbIndicateur2")), new GridBagConstraints(1, 0, 1, 1, 0,
        0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0));
    statisticsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource
        .getString("RestitutionTauxIndicsEvolFrame.IndicatorsToCompare")));
    return statisticsPanel;
}

/**
 * Lays out start date, end date, periodicity, the read-only poche name with its chooser button,
 * and the refresh button on a single row. Changing dates or periodicity has no effect until
 * refresh is pressed.
 */
private ATRRubricPanel createDatePanel() {
    final ATRRubricPanel pnDates = new ATRRubricPanel(new GridBagLayout());

    this.btRefresh =
        new JButton(ATRResource.getString("RestitutionTauxIndicsEvolFrame.btRefresh"));
    this.btRefresh.addActionListener(this);

    this.btPoche = new JButton(ATRResource.getString("RestitutionTauxIndicsEvolFrame.btPoche"));
    this.btPoche.addActionListener(this);

    this.cmPeriodicity.setPreferredSize(new Dimension(150, 20));
    this.tfDateDebut = new GUIDateComboBox();
    this.tfDateFin = new GUIDateComboBox();
    this.tfDateFin.setPreferredSize(new Dimension(100, 20));
    this.tfDateDebut.setPreferredSize(new Dimension(100, 20));

    this.tfPoche = new JTextField(ATRResource.getString("RestitutionTauxIndicsEvolFrame.tfPoche"));
    this.tfPoche.setEditable(false);
    this.tfPoche.setPreferredSize(new Dimension(200, 20));
    this.tfPoche.setMinimumSize(new Dimension(200, 20));
    pnDates.add(new JLabel(ATRResource.getString("RestitutionTauxIndicsEvolFrame.lbDebut")),
        new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(3, 3, 3, 3), 0, 0));
    pnDates.add(this.tfDateDebut, new GridBagConstraints(1, 0, 1, 1, 0, 0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
    pnDates.add(new JLabel(ATRResource.getString("RestitutionTauxIndicsEvolFrame.lbFin")),
        new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(3, 10, 3, 3), 0, 0));
    pnDates.add(this.tfDateFin, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
    pnDates
        .add(
            new JLabel(ATRResource.getString("RestitutionTauxIndicsEvolFrame.lbPeriodicity")),
            new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 10, 3, 3), 0, 0));
    pnDates.add(this.cmPeriodicity, new GridBagConstraints(5, 0, 1, 1, 1.0, 0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
    pnDates.add(this.tfPoche, new GridBagConstraints(6, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(3, 10, 3, 3), 0, 0));
    pnDates.add(this.btPoche, new GridBagConstraints(7, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(3, 0, 3, 3), 0, 0));

    pnDates.add(this.btRefresh, new GridBagConstraints(8, 0, 1, 1, 1.0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(3, 0, 3, 3), 0, 0));

    pnDates.setBorder(BorderFactory.createTitledBorder(ATRResource
        .getString("RestitutionTauxIndicsEvolFrame.Dates")));
    return pnDates;
}

/**
 * Hands both indicators to the table model, then reapplies renderers because the model's columns
 * can change with the indicators. The first two columns are dates; columns two and three use the
 * first indicator's format and columns four and five the second's, each pair only when the table
 * has enough columns.
 */
void indicatorChanged() {

    final IndicatorWrapper indic = (IndicatorWrapper) this.cmIndicator.getSelectedItem();
    final IndicatorWrapper indic2 = (IndicatorWrapper) this.cmIndicator2.getSelectedItem();

    this.tmIndicsEvol.setIndicators(indic, indic2);
    // Keeps the header on the column model the table currently uses.
    this.tlIndicsEvol.getTableHeader().setColumnModel(this.tlIndicsEvol.getColumnModel());

    final TableColumnModel colModel = this.tlIndicsEvol.getColumnModel();
    colModel.getColumn(0).setCellRenderer(AttxTableCellRenderer.DATE);
    colModel.getColumn(1).setCellRenderer(AttxTableCellRenderer.DATE);

    if (indic != null) {

        final AttrField field = indic.portfFieldContrib;

        final AttxTableCellRenderer cellRenderer1 =
            new AttxTableCellRenderer(new java.text.DecimalFormat(field.getDecimalFormat()));

        if (colModel.getColumnCount() > 2) {
            colModel.getColumn(2).setCellRenderer(cellRenderer1);
            colModel.getColumn(3).setCellRenderer(cellRenderer1);
        }
    }

    if (indic2 != null) {

        final AttrField field2 = indic2.portfFieldContrib;

        final AttxTableCellRenderer cellRenderer2 =
            new AttxTableCellRenderer(new java.text.DecimalFormat(field2.getDecimalFormat()));

        if (colModel.getColumnCount() > 4) {
            colModel.getColumn(4).setCellRenderer(cellRenderer2);
            colModel.getColumn(5).setCellRenderer(cellRenderer2);
        }
    }

    // The chart is always redrawn, even when no indicator is set, so it never shows a stale
    // choice.
    this.refreshGraph();
}

@Override
public void actionPerformed(final ActionEvent e) {

    if (e.getSource() == this.btRefresh) {
        this.refreshPerfEffects();
    }
    if (e.getSource() == this.cmIndicator || e.getSource() == this.cmIndicator2) {
        this.indicatorChanged();
    }
    if (e.getSource() == this.btClose) {
        this.dispose();
    }
    if (e.getSource() == this.btPoche) {
        final Window window = SwingUtilities.getWindowAncestor(this);
        AttxPocheSelecter sel;
        // The selector is owned by the enclosing dialog or frame when there is one, and is created
        // without an owner otherwise; it gets the current segment and group ids and this frame.
        if (window instanceof Dialog) {
            sel = new AttxPocheSelecter((Dialog) window, this.getSegmentId(), this.getGroupId(), this);
        } else if (window instanceof Frame) {
            sel = new AttxPocheSelecter((Frame) window, this.getSegmentId(), this.getGroupId(), this);
        } else {
            sel = new AttxPocheSelecter(this.getSegmentId(), this.getGroupId(), this);
        }
        sel.pack();
        // The selector is centred on the enclosing window before it is shown.
        GUIUtils.centerWindow(window, sel);
        sel.setVisible(true);
    }
}

/**
 * Only updates the displayed name; the group id used for fetching is set separately through
 * setGroupId.
 */
public void setPocheName(String pocheName) {
    this.tfPoche.setText(pocheName);
}

}
