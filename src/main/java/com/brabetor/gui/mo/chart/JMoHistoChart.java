/*
 * Draws a relative-frequency histogram of numeric field values taken from the managed objects of
 * one type. It can add series from a second object set and overlays a fitted normal curve on each
 * series. Each build runs createChartPanel, which fills seriesByName and fieldsBySerieName from
 * the primary set and then the secondary one, and computes shared min/max bounds. The dataset, the
 * colours and the curve overlays are all built from these. The band count lives in
 * desiredBandCount: the toolbar and popup actions change it and call refresh, which discards the
 * panel and rebuilds it from current data. A reset of the primary set for the object type also
 * triggers refresh.
 */
package com.brabetor.gui.mo.chart;

import com.brabetor.LocaleManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.GUIResource;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.function.Function2D;
import org.jfree.data.function.NormalDistributionFunction2D;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.statistics.HistogramType;
import org.jfree.data.xy.XYDataset;

public class JMoHistoChart extends JMoAbstractChart {

    /**
     * Initial band count and upper cap of the automatic count. The increment action and the user
     * dialog are not bounded by it.
     */
    private static final int MAX_BAND = 40;
    /**
     * Lower floor applied by the decrement action and by the automatic count.
     */
    private static final int MIN_BAND = 10;

    private final MoSet secondaryMoSet;
    private final String primaryDatasetName;
    private final String secondaryDatasetName;
    private final ExplanationProvider explanationProvider;
    private final Field stringifierSerieField;
    private final boolean isVertical;
    /**
     * Raw values per series name, rebuilt on every build. It is linked so that iteration follows
     * insertion order, which becomes the series order in the dataset.
     */
    private final Map<String, double[]> seriesByName = new LinkedHashMap<>();
    /**
     * Maps each series name back to its source field, so initSeriesColors can look up the colour
     * registered for that field.
     */
    private final Map<String, Field> fieldsBySerieName = new HashMap<>();
    /**
     * Keyed by field as supplied by the builder; fields without an entry keep the renderer's
     * default paint.
     */
    private final Map colorsBySerieField;
    /**
     * Number of histogram bins. It is read both when the dataset is built and when the normal
     * curve is scaled, so both always use the same value within one build.
     */
    private int desiredBandCount = MAX_BAND;
    /**
     * Null when there is no primary set or no object passes the filter; the toolbar is only added
     * when it is non-null.
     */
    private HistogramDataset dataSet;
    /**
     * Smallest and largest value across all series, used as the common bin range so that bars of
     * different series line up.
     */
    private double min;
    private double max;
    /**
     * Explanation overlay of the current build, or null when there is no provider or its text is
     * empty. The toolbar's show-annotation button reads it.
     */
    private XYTopRightTextAnnotation annotation;

    JMoHistoChart(ObjectType objectType, List<Field> serieFields, MoSet moSet, MoSet secondaryMoSet, MoFilter moFilter,
        MoDescriptionHandler descriptionHandler, String title, boolean showLegend, Color background,
        Map<AbstractField, Color> colorsBySerieField, boolean useGradient, boolean isVertical,
        List<Action> popupActions, String primaryDatasetName, String secondaryDatasetName,
        ExplanationProvider explanationProvider, Field stringifierSerieField, String chartName) {
        super(new BorderLayout(), serieFields, chartName, title, objectType, moSet, moFilter, descriptionHandler, showLegend, background);
        this.secondaryMoSet = secondaryMoSet;
        this.primaryDatasetName = primaryDatasetName;
        this.secondaryDatasetName = secondaryDatasetName;
        this.explanationProvider = explanationProvider;
        this.stringifierSerieField = stringifierSerieField;
        this.popupActions = popupActions;
        this.useGradient = useGradient;
        this.serieFields = serieFields;
        this.colorsBySerieField = colorsBySerieField;
        this.isVertical = isVertical;
        // Both interval actions are appended to the list the caller passed, after any actions it
        // already holds, before the first chart panel is built.
        popupActions.add(new UserChangeIntervalAction());
        popupActions.add(new AutomaticIntervalAction());

        add(createChartPanel(), BorderLayout.CENTER);
        if (dataSet != null) {
            add(createToolbar(), BorderLayout.EAST);
        }
        // Registered after the first build, so only later resets of this type in the primary set
        // rebuild the chart.
        this.moSet.addResetChangeListener(objectType, modifiedType -> refresh());
    }

    /**
     * Rebuilds from scratch. The old panel and toolbar are removed, data and bins are recomputed
     * with the current desiredBandCount, and revalidate lays out the new children.
     */
    public void refresh() {
        removeAll();
        add(createChartPanel(), BorderLayout.CENTER);
        if (dataSet != null) {
            add(createToolbar(), BorderLayout.EAST);
        }
        revalidate();
    }

    /**
     * Besides the fixed band-count buttons, adds one coloured button per series: first the
     * histogram series drawn by renderer 0, then one per normal-curve dataset.
     */
    private JToolBar createToolbar() {
        JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);
        if (explanationProvider != null) {
            toolBar.add(createShowAnnotation(annotation, chart));
        }
        toolBar.add(new IncrementAction());
        toolBar.add(new DecrementAction());
        toolBar.add(new AutomaticIntervalAction());
        if ((chart != null) && (dataSet != null)) {
            toolBar.addSeparator();
            XYPlot xyPlot = chart.getXYPlot();
            XYItemRenderer serieRenderer = xyPlot.getRenderer(0);
            for (int j = 0; j < dataSet.getSeriesCount(); j++) {
                toolBar.add(createColoredButton(serieRenderer, j, (String) dataSet.getSeriesKey(j), true, null, true, true));
            }
            // Index 0 holds the histogram. Every later dataset is a normal curve added by
            // addDistribution, with its own renderer and a single series.
            for (int j = 1; j < xyPlot.getDatasetCount(); j++) {
                serieRenderer = xyPlot.getRenderer(j);
                XYDataset dataset = xyPlot.getDataset(j);
                toolBar.add(createColoredButton(serieRenderer, 0, (String) dataset.getSeriesKey(0), false, null, true, true));
            }
            return toolBar;
        }
        return toolBar;
    }


    /**
     * Must run before createToolbar, since it sets dataSet, chart and annotation, which the
     * toolbar reads.
     */
    private JPanel createChartPanel() {
        // Cleared first because createDataSet only adds entries; otherwise stale series from a
        // previous build would reappear.
        seriesByName.clear();
        fieldsBySerieName.clear();
        dataSet = createDataSet(moSet, secondaryMoSet);
        if (dataSet == null) {
            return new JPanel();
        }
        PlotOrientation orientation = isVertical ? PlotOrientation.VERTICAL : PlotOrientation.HORIZONTAL;
        // The arguments after the dataset request orientation, legend, tooltips and URLs; both
        // axis labels are left empty.
        chart = ChartFactory.createHistogram(title, "", "", dataSet, orientation, showLegend, true, true);
        XYPlot plot = chart.getXYPlot();
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        if (backgroundColor != null) {
            chart.setBackgroundPaint(backgroundColor);
            plot.setBackgroundPaint(backgroundColor);
        }

        // Partial transparency lets overlapping bars of several series show through each other.
        plot.setForegroundAlpha(0.7f);
        XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
        renderer.setDrawBarOutline(false);
        // Runs after createDataSet because it relies on fieldsBySerieName, which is filled there.
        initSeriesColors(renderer);

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits(LocaleManager.getInstance().getCurrentLocal()));
        // Relative-frequency values are fractions, so a bin holding a quarter of the values (0.25)
        // is shown as 25.00%.
        rangeAxis.setNumberFormatOverride(NumberFormat.getPercentInstance(LocaleManager.getInstance().getCurrentLocal()));
        rangeAxis.getNumberFormatOverride().setMinimumFractionDigits(2);

        NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
        // For percentage fields, domain ticks use percent format with getPrecision() fraction
        // digits; otherwise they use plain locale numbers.
        if (isPercent()) {
            int precision = getPrecision();
            NumberFormat percentInstance = NumberFormat.getPercentInstance(LocaleManager.getInstance().getCurrentLocal());
            percentInstance.setMaximumFractionDigits(precision);
            domainAxis.setNumberFormatOverride(percentInstance);
        } else {
            NumberFormat numberInstance = NumberFormat.getNumberInstance(LocaleManager.getInstance().getCurrentLocal());
            domainAxis.setNumberFormatOverride(numberInstance);
        }
        // {1} is the x value and {2} the y value, so the formats are passed in domain-then-range
        // order. Keep this order in mind if the formats change.
        renderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator("{0}: ({1}, {2})", domainAxis.getNumberFormatOverride(), rangeAxis
            .getNumberFormatOverride()));

        ChartPanel chartPanel = new ChartPanel(chart);
        addPopupMenus(chartPanel);

        // The curves are added after the histogram, so they take dataset indexes from 1 upward.
        addDistribution(plot);

        annotation = null;
        if (explanationProvider != null) {
            String explanation = explanationProvider.getExplanation();
            if (!StringUtils.isEmptyString(explanation)) {
                annotation = new XYTopRightTextAnnotation(explanation);
                plot.addAnnotation(annotation);
            }
        }
        // There is no legend when showLegend is false.
        if (chart.getLegend() != null) {
            chart.getLegend().setItemFont(chart.getLegend().getItemFont().deriveFont(10f));
        }
        chartPanel.setName(chartName);
        return chartPanel;
    }

    /**
     * Paints series i with the colour of the field its name came from. With useGradient, the paint
     * is a gradient from that colour toward light grey.
     */
    private void initSeriesColors(AbstractRenderer barRenderer) {
        int count = dataSet.getSeriesCount();
        for (int i = 0; i < count; i++) {
            // Each series is matched to the field it was computed from through its name.
            Color color = (Color) colorsBySerieField.get(fieldsBySerieName.get(dataSet.getSeriesKey(i)));
            // When no colour is registered for the field, or no field matches the name, the series
            // keeps the renderer's default paint.
            if (color != null) {
                if (useGradient) {
                    GradientPaint gradientPaint = new GradientPaint(0.0f, 0.0f, color, 0.0f, 0.0f, Color.lightGray);
                    barRenderer.setSeriesPaint(i, gradientPaint);
                } else {
                    barRenderer.setSeriesPaint(i, color);
                }
            }
        }
    }

    /**
     * For each histogram series, overlays a normal curve with that series' mean and population
     * standard deviation, sampled at 400 points across the shared [min, max] range.
     */
    private void addDistribution(XYPlot plot) {
        for (int i = 0; i < dataSet.getSeriesCount(); i++) {
            Comparable seriesKey = dataSet.getSeriesKey(i);
            double[] firstSerie = seriesByName.get(seriesKey);

            double mean = mean(firstSerie);
            double sigma = sigma(firstSerie, mean);
            // A sigma of 0 (all values equal, or an empty series) gives no curve. Such a series is
            // skipped and gets no curve dataset or toolbar button.
            if (sigma <= 0) {
                continue;
            }
            Function2D normal = new IntegratedFunction(mean, sigma);

            XYDataset normalFunctionDataset = DatasetUtilities.sampleFunction2D(normal, min, max, 400, "Normale " + seriesKey);

            int datasetCount = plot.getDatasetCount();
            // getDatasetCount() is the next free index, so each curve is appended after the
            // previous ones.
            plot.setDataset(datasetCount, normalFunctionDataset);

            XYLineAndShapeRenderer secondRenderer = new XYLineAndShapeRenderer(true, false);
            secondRenderer.setBaseSeriesVisibleInLegend(false);
            plot.setRenderer(datasetCount, secondRenderer);

            // Mapping to range axis 0 puts the curve on the same percentage scale as the bars.
            plot.mapDatasetToRangeAxis(datasetCount, 0);
        }
    }

    /**
     * Returns null, and so an empty panel, when there is no primary set or no object of the type
     * passes the filter. The secondary set is not checked; it only adds series.
     */
    private HistogramDataset createDataSet(MoSet moSet, MoSet secondaryMoSet) {
        if (moSet == null) {
            return null;
        }
        List<ManagedObject> mosToDisplay = moSet.getAll(objectType, moFilter);
        if (mosToDisplay.isEmpty()) {
            return null;
        }

        HistogramDataset dataset = new HistogramDataset();
        dataset.setType(HistogramType.RELATIVE_FREQUENCY);
        computeSeriesFromMoSet(moSet, primaryDatasetName);
        // Same-named series overwrite earlier ones. If primary and secondary names collide, the
        // secondary values replace the primary ones but keep the primary position in the map.
        computeSeriesFromMoSet(secondaryMoSet, secondaryDatasetName);

        // Start values for the fold below. If no field yields a value, no series is added and
        // these extremes are left as they are.
        min = Double.MAX_VALUE;
        max = -Double.MAX_VALUE;

        for (Map.Entry<String, double[]> entry : seriesByName.entrySet()) {
            double[] serie = entry.getValue();
            min = min(min, serie);
            max = max(max, serie);
        }

        // Every series is binned into desiredBandCount equal bands over the same range; for
        // example, min 0, max 100 and 40 bands give bands 2.5 wide.
        for (Map.Entry<String, double[]> entry : seriesByName.entrySet()) {
            String name = entry.getKey();
            double[] serie = entry.getValue();
            // Insertion order decides series order, and with it the toolbar order: primary fields
            // in serieFields order, then secondary ones.
            dataset.addSeries(name, serie, desiredBandCount, min, max);
        }
        return dataset;
    }

    /**
     * Folds the series into the running minimum passed in; an empty series returns it unchanged.
     */
    private double min(double min, double[] serie) {
        for (double aSerie : serie) {
            min = Math.min(min, aSerie);

        }
        return min;
    }

    /**
     * Same fold as min, keeping the larger value.
     */
    private double max(double max, double[] serie) {
        for (double aSerie : serie) {
            max = Math.max(max, aSerie);
        }
        return max;
    }

    /**
     * Population standard deviation, dividing by n rather than n - 1. For 2, 4, 4, 4, 5, 5, 7, 9
     * with mean 5, the squared deviations sum to 32, and 32 / 8 = 4 gives 2. Returns 0 for an
     * empty series.
     */
    private double sigma(double[] serie, double mean) {
        double sum = 0.0;
        if (serie.length == 0) {
            return 0.0;
        }
        for (double aSerie : serie) {
            sum += (aSerie - mean) * (aSerie - mean);
        }
        return Math.sqrt(sum / serie.length);
    }

    /**
     * Arithmetic mean, or 0 for an empty series.
     */
    private double mean(double[] serie) {
        double sum = 0.0;
        if (serie.length == 0) {
            return 0.0;
        }
        for (double aSerie : serie) {
            sum += aSerie;
        }
        return sum / serie.length;
    }

    /**
     * Adds one series per serie field that has at least one non-null value among the filtered
     * objects. A null set is skipped, which is how an absent secondary set is ignored.
     */
    private void computeSeriesFromMoSet(MoSet moSet, String name) {
        if (moSet == null) {
            return;
        }
        List<ManagedObject> mosToDisplay = moSet.getAll(objectType, moFilter);
        for (Field field : serieFields) {
            List values = MoUtils.getValues(mosToDisplay, field);
            if (!values.isEmpty()) {
                double[] valuesSerie = getValueSerie(values);
                if (valuesSerie.length == 0) {
                    continue;
                }
                // The description is recomputed for each field, from the first filtered object
                // only.
                String serieName = getSerieName(field, name, getDataDescription(mosToDisplay, moSet));
                seriesByName.put(serieName, valuesSerie);
                fieldsBySerieName.put(serieName, field);
            }
        }
    }

    /**
     * Returns the first object's value of stringifierSerieField as text, or null when no such
     * field is set. getSerieName treats null as no description.
     */
    private String getDataDescription(List<ManagedObject> mosToDisplay, MoSet moSet) {
        if (stringifierSerieField != null) {
            MoStringifier stringifier = FieldStringifiers.getStringifier(stringifierSerieField);
            return stringifier.toString(mosToDisplay.get(0), moSet);
        }
        return null;
    }

    /**
     * Drops null values, so objects without a value count in neither the frequencies nor the mean
     * or sigma. An all-null list yields an empty array, which the caller skips.
     */
    private double[] getValueSerie(List<Number> values) {
        List<Number> tmp = new ArrayList<>();
        for (Number number : values) {
            if (number != null) {
                tmp.add(number);
            }
        }

        int count = 0;
        double[] doubles = new double[tmp.size()];
        for (Number number : tmp) {
            doubles[count++] = number.doubleValue();
        }
        return doubles;
    }

    /**
     * For field name Price, dataset name Reference and description X, the result is "Price
     * (Reference X)"; without a description it is "Price (Reference)".
     */
    private String getSerieName(Field field, String name, String dataDescription) {
        String result = descriptionHandler.getName(field);
        // Without a dataset name the field name alone is used. With a name, the description is
        // appended when there is one.
        if (!StringUtils.isEmptyString(name)) {
            result += " (" + name + (dataDescription != null ? " " + dataDescription : "") + ")";
        }
        return result;
    }

    private class UserChangeIntervalAction extends AbstractAction {

        private UserChangeIntervalAction() {
            super(GUIResource.getGuiString("series.distribution.change"));
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("zoom.in"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            int bandCount = askForBandCount(JMoHistoChart.this, GUIResource.getGuiString("series.distribution.change"), desiredBandCount);
            // -1 marks cancel or a closed dialog and keeps the current count. Any accepted value
            // is raised to at least 2, with no upper bound. The chart is rebuilt in both cases.
            if (bandCount != -1) {
                desiredBandCount = Math.max(2, bandCount);
            }
            refresh();
        }

        /**
         * Shows an OK/Cancel dialog with a numeric field preset to the current count. The entered
         * value is truncated to an int, so 12.7 gives 12. A typed -1 cannot be told apart from
         * cancel.
         */
        int askForBandCount(Component parentComponent, String label, int currentValue) {
            GUINumericField textField = new GUINumericField();
            textField.setValue(currentValue);
            textField.setType(2);
            JOptionPane opt = new JOptionPane(textField, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            JDialog dialog = opt.createDialog(parentComponent, label);
            opt.selectInitialValue();
            textField.requestFocus();

            // setVisible blocks until the modal dialog closes, so dispose and the value check run
            // after the user answers.
            dialog.setVisible(true);
            dialog.dispose();

            // getValue holds the pressed button's Integer; closing the window leaves some other
            // value, which falls through to -1.
            if (Integer.valueOf(JOptionPane.OK_OPTION).equals(opt.getValue())) {
                return (new Double(textField.getValue())).intValue();
            }
            return -1;
        }
    }

    private class AutomaticIntervalAction extends AbstractAction {

        private AutomaticIntervalAction() {
            super(GUIResource.getGuiString("series.distribution.auto"));
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("refresh.icon"));
            putValue(Action.SHORT_DESCRIPTION, GUIResource.getGuiString("series.distribution.auto"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            desiredBandCount = computeOptimalDistribution();
            refresh();
        }

        /**
         * Counts sigma-sized steps from the mean of the first series down to min and up to max,
         * then clamps to [MIN_BAND, MAX_BAND]. For mean 50, sigma 10, min 0 and max 100, it takes
         * 5 steps down and 5 up, giving 10. With sigma 2, the walk reaches the cap of 40.
         */
        private int computeOptimalDistribution() {
            if (seriesByName.isEmpty()) {
                return MIN_BAND;
            }
            // Only the first series decides the count, even when several are shown.
            Comparable seriesKey = dataSet.getSeriesKey(0);
            double[] firstSerie = seriesByName.get(seriesKey);

            double mean = mean(firstSerie);
            double sigma = sigma(firstSerie, mean);

            int count = 0;
            double tmp = mean;
            // The count cap also ends the walk when sigma is 0 and the mean lies away from the
            // bound, since tmp would never move.
            while (tmp > min && count < MAX_BAND) {
                tmp -= sigma;
                count++;
            }

            tmp = mean;
            while (tmp < max && count < MAX_BAND) {
                tmp += sigma;
                count++;
            }
            count = Math.max(Math.min(MAX_BAND, count), MIN_BAND);
            return count;
        }
    }

    // Normal density scaled by the band width so it matches the relative frequencies of the histogram.
    private class IntegratedFunction implements Function2D {
        private final NormalDistributionFunction2D normalDistributionFunction2D;

        private IntegratedFunction(double mean, double sigma) {
            normalDistributionFunction2D = new NormalDistributionFunction2D(mean, sigma);
        }

        @Override
        public double getValue(double x) {
            // Bin width at sampling time. For min 0, max 100 and 40 bands it is 2.5, so with sigma
            // 10 the peak density of about 0.0399 becomes about 0.0997, close to a 10% bar.
            double step = (max - min) / desiredBandCount;
            return normalDistributionFunction2D.getValue(x) * step;
        }
    }

    private class IncrementAction extends AbstractAction {

        private IncrementAction() {
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("zoom.in"));
            putValue(Action.SHORT_DESCRIPTION, GUIResource.getGuiString("series.distribution.plus"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // No upper bound: each click adds 10 bands.
            desiredBandCount += 10;
            refresh();
        }
    }

    private class DecrementAction extends AbstractAction {
        private DecrementAction() {
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("zoom.out"));
            putValue(Action.SHORT_DESCRIPTION, GUIResource.getGuiString("series.distribution.minus"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            desiredBandCount -= 10;
            // Lowered by 10 but never below MIN_BAND, so 15 becomes 10 rather than 5.
            desiredBandCount = Math.max(MIN_BAND, desiredBandCount);
            refresh();
        }
    }
}
