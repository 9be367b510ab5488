/*
 * Builds a Swing panel holding a JFreeChart line chart drawn from MoSet data, with one dataset and
 * renderer per XYSerie, optional datasets from a secondary MoSet, interval markers, an explanation
 * annotation and a vertical toolbar of toggle buttons. createLinePanel rebuilds everything from
 * scratch in a fixed order: primary datasets, the optional difference renderer, axis formats,
 * secondary datasets, annotation, markers and finally axis centering. The datasets list, the
 * renderer map, the marker map and the annotation are shared between building the chart and
 * building the toolbar, so the toolbar is always made after the panel. Reset, update, creation and
 * deletion events on the primary MoSet trigger refresh, which throws both away and rebuilds them.
 */
package com.brabetor.gui.mo.chart;

import com.brabetor.LocaleManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.mo.utils.ColorUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.XYDifferenceRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.Range;
import org.jfree.ui.Layer;
import org.jfree.ui.LengthAdjustmentType;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public class JMoLineChart extends JMoAbstractChart {

	private final Field xField;
	private final MoSet secondaryMoSet;
	private final String primaryDatasetName;
	private final String secondaryDatasetName;
	private final ExplanationProvider explanationProvider;
	private final Field stringifierSerieField;
	/**
	 * Keyed by serie y field; a provider's markers are only built when the secondary set produced
	 * data.
	 */
	private final Map<Field, MarkerProvider> markerProviders;
	private final Shape shape;
	/**
	 * When true, the left range axis includes zero and is made symmetric around it after the chart
	 * is built; the right-axis flag does the same for axis 1.
	 */
	private final boolean centerLeftAxisGraph;
	private final boolean centerRightAxisGraph;
	private final boolean drawDeltaArea;
	private final List<XYSerie> series;
	private final LegendProvider rightAxisLegendProvider;
	private final LegendProvider leftAxisLegendProvider;
	private final String xLabel;
	private final String yLabel;
	/**
	 * Outline stroke for interval markers: 2-pixel dashes and 2-pixel gaps, 1 pixel wide.
	 */
	private final BasicStroke dashed;
	/**
	 * Markers built by createMarkers, grouped by serie field; they are kept here and only put on
	 * the plot when the matching toolbar toggle is selected.
	 */
	private final MultiValuesHashMap<Field, IntervalMarker> markersBySerieField = new MultiValuesHashMap<>();
	/**
	 * Renderer per dataset serie id, used by the toolbar to colour its buttons; entries are
	 * overwritten, not cleared, on each rebuild.
	 */
	private final Map<Integer, XYItemRenderer> rendererBySerieId = new HashMap<>();
    /**
     * Only non-empty datasets, primary ones first, then secondary ones; cleared at the start of
     * every createLinePanel.
     */
    private final List<XYMoDataset> datasets = new ArrayList<>();
	/**
	 * Set by setAnnotation on each build, null when there is no non-empty explanation.
	 */
	private XYTopRightTextAnnotation annotation;

	JMoLineChart(
		Field xField, List<Field> serieFields, MoSet moSet, MoSet secondaryMoSet,
		String title, boolean showLegend, Color backgroundColor, boolean useGradient, boolean percentFormat,
		String xLabel, String yLabel, MoDescriptionHandler descriptionHandler, List<Action> popupActions,
		String primaryDatasetName, String secondaryDatasetName,
		ExplanationProvider explanationProvider, Field stringifierSerieField,
		Map<Field, MarkerProvider> markerProviders, Shape shape, boolean centerLeftAxisGraph,
		boolean centerRightAxisGraph, boolean drawDeltaArea, List<XYSerie> series, String chartName,
		LegendProvider rightAxisLegendProvider, LegendProvider leftAxisLegendProvider
	) {
		// Superclass fields assigned below (gradient, handler, popup actions, percent format) are
		// read while building the chart, so they must be set before createLinePanel runs.
		super(new BorderLayout(), serieFields, chartName, title, null, moSet, null, descriptionHandler, showLegend, backgroundColor);
		this.xField = xField;
		this.secondaryMoSet = secondaryMoSet;
		this.primaryDatasetName = primaryDatasetName;
		this.secondaryDatasetName = secondaryDatasetName;
		this.explanationProvider = explanationProvider;
		this.stringifierSerieField = stringifierSerieField;
		this.markerProviders = markerProviders;
		this.shape = shape;
		this.centerLeftAxisGraph = centerLeftAxisGraph;
		this.centerRightAxisGraph = centerRightAxisGraph;
		this.drawDeltaArea = drawDeltaArea;
		this.series = series;
		this.rightAxisLegendProvider = rightAxisLegendProvider;
		this.leftAxisLegendProvider = leftAxisLegendProvider;
		this.useGradient = useGradient;
		this.descriptionHandler = descriptionHandler;
		this.popupActions = popupActions;
		this.isPercentFormat = percentFormat;
		this.xLabel =  xLabel;
		this.yLabel =  yLabel;

		float[] dash1 = { 2.0f };
		dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);

		add(createLinePanel(), BorderLayout.CENTER);
		// The toolbar is added only when at least one dataset holds data.
		if (!datasets.isEmpty()) {
			add(createToolbar(), BorderLayout.EAST);
		}
		// Listeners are added once per distinct object type among the y fields, and only on the
		// primary moSet.
		Set<ObjectType> objectTypesOfSeries = getObjectTypesOfSeries();
		for (ObjectType objectTypesOfSerie : objectTypesOfSeries) {
			listenToMoSetReset(objectTypesOfSerie, moSet);
		}

	}

	/**
	 * Rebuilds the chart and toolbar completely, so markers hidden or shown through the toolbar
	 * start hidden again.
	 */
	public void refresh() {
		removeAll();
		add(createLinePanel(), BorderLayout.CENTER);
		if (!datasets.isEmpty()) {
			add(createToolbar(), BorderLayout.EAST);
		}
		this.revalidate();
	}

	private Set<ObjectType> getObjectTypesOfSeries() {
		Set<ObjectType> objectTypeOfSeries = new HashSet<>();
		for (XYSerie serie : this.series) {
			objectTypeOfSeries.add(serie.getYField().getObjectType());
		}
		return objectTypeOfSeries;
	}

	/**
	 * A null moSet leaves the chart static; otherwise any of the four change kinds rebuilds the
	 * whole chart.
	 */
	private void listenToMoSetReset(ObjectType objectType, MoSet moSet) {
		if (moSet == null) {
			return;
		}
		moSet.addResetChangeListener(objectType, modifiedType -> refresh());
		moSet.addUpdateChangeListener(objectType, (mo, field, value) -> refresh());
		moSet.addCreationChangeListener(objectType, mo -> refresh());
		moSet.addDeletionChangeListener(objectType, moKey -> refresh());
	}

	private Component createLinePanel() {
		// Must be cleared first: getSerieDataset appends to it, and handleSerieDifference and the
		// toolbar count on it holding only this build's datasets.
		datasets.clear();
		if (series.isEmpty()) {
			return new JPanel();
		}
		XYPlot plot = createPrimaryDatasets();
		// With no data an empty panel is returned; the chart field still holds the new chart, but
		// datasets stays empty, so no toolbar is added.
		if (!dataSetContainsData()) {
			return new JPanel();
		}
		plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
		setBackgroundColor(plot);
		// Runs while datasets holds only primary datasets, so the one-dataset test there ignores
		// secondary data.
		AbstractXYItemRenderer lineRenderer = handleSerieDifference(plot);
		initialiseAxisSettings(plot, lineRenderer);
		// Secondary datasets come after the axis settings, so their renderers keep the default
		// tooltip generator set there rather than the formatted one.
		boolean hasDataInSecondaryMoSet = createSecondaryDataSets(plot);
		ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setName(chartName);
		addPopupMenus(chartPanel);
		setAnnotation(plot);
		// Depends on the secondary result: markers are built only when the secondary set produced
		// data.
		createMarkers(hasDataInSecondaryMoSet);
		// Last step, because centering reads the axis range computed from every dataset now on the
		// plot.
		setRangeOfAxis(plot);
		return chartPanel;
	}

	private JToolBar createToolbar() {
		JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);

		if (chart == null || datasets.isEmpty()) {
			return toolBar;
		}

		// The annotation toggle appears whenever a provider exists, even when setAnnotation left
		// the annotation null.
		if (this.explanationProvider != null) {
			toolBar.add(createShowAnnotation(this.annotation, this.chart));
			toolBar.addSeparator();
		}

		List<Field> markersSeries = new ArrayList<>();
		for (Field field : markersBySerieField.keySet()) {
			markersSeries.add(field);
		}

		// Secondary datasets share their XYSerie with a primary one, so a field with data in both
		// sets gets a colour button and a marker button per dataset.
		for (XYMoDataset dataset : datasets) {

			XYSerie xySerie = getSerie(dataset);
			if (xySerie == null || dataset.getSeries().isEmpty()) {
				continue;
			}
			XYItemRenderer serieRenderer = this.rendererBySerieId.get(dataset.getSerieId());
			// The last argument to createColoredButton is false only for a dataset drawn by the
			// difference renderer.
			boolean isDeltaAreaGfx = serieRenderer instanceof XYDifferenceRenderer;
			Field field = xySerie.getYField();

			toolBar.add(createColoredButton(serieRenderer, 0, (String) dataset.getSeriesKey(0), false,
					getShape(dataset), xySerie.isSelected(), !isDeltaAreaGfx));

			if (markersSeries.contains(field)) {
				toolBar.add(this.createShowMarkersAction(field, serieRenderer));
			}
		}

		return toolBar;
	}

	private XYSerie getSerie(XYMoDataset dataset) {
		return dataset.getSerie();
	}

	/**
	 * Only secondary datasets are created with withShape set, so primary ones get no shape on
	 * their button.
	 */
	private Shape getShape(XYMoDataset dataset) {
		if (dataset.isWithShape()) {
			return this.shape;
		}
		return null;
	}

	/**
	 * Draws a 16x16 icon: a grey frame of four lines, a bar filled with the series paint and a
	 * black raised outline around it.
	 */
	protected JToggleButton createMarkerButton(XYItemRenderer renderer, int i, String name) {
		Paint seriesPaint = renderer.getSeriesPaint(i);
		// With no explicit paint, the renderer's auto-assigned paint is looked up and stored, so
		// the icon and the drawn line keep the same colour; this cast requires an
		// AbstractRenderer.
		if (seriesPaint == null) {
			AbstractRenderer abstractRenderer = (AbstractRenderer) renderer;
			seriesPaint = abstractRenderer.lookupSeriesPaint(i);
			renderer.setSeriesPaint(i, seriesPaint);
		}

		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g2D = image.createGraphics();

		g2D.setColor(Color.GRAY);
		g2D.drawLine(1, 2, 14, 2);
		g2D.drawLine(2, 1, 2, 14);
		g2D.drawLine(13, 1, 13, 14);
		g2D.drawLine(1, 13, 14, 13);

		g2D.setPaint(seriesPaint);
		g2D.fillRect(7, 5, 3, 7);

		g2D.setColor(Color.BLACK);
		g2D.draw3DRect(5, 3, 5, 9, true);
		g2D.dispose();

		JToggleButton colorButton = new JToggleButton(new ImageIcon(image));
		colorButton.setToolTipText(name);
		return colorButton;
	}

	private JToggleButton createShowMarkersAction(Field field, XYItemRenderer serieRenderer) {
		// Each renderer holds a single series, so series index 0 is used.
		int serieIndex = 0;
		// Never null here: the field comes from markersBySerieField, which is filled only from
		// markerProviders entries.
		MarkerProvider markerProvider = this.markerProviders.get(field);
		final JToggleButton jToggleButton = createMarkerButton(serieRenderer, serieIndex, markerProvider.getName());

		jToggleButton.addActionListener(e -> {
			if (jToggleButton.isSelected()) {
				// Markers go into the background layer so they are drawn behind the lines.
				for (IntervalMarker marker : this.markersBySerieField.get(field)) {
					chart.getXYPlot().addDomainMarker(marker, Layer.BACKGROUND);
				}
			} else {
				for (IntervalMarker marker : markersBySerieField.get(field)) {
					chart.getXYPlot().removeDomainMarker(marker, Layer.BACKGROUND);
				}
			}
		});

		// Starts unselected, matching the plot, which has none of these markers until the button
		// is pressed.
		jToggleButton.setSelected(false);
		jToggleButton.setEnabled(true);
		return jToggleButton;
	}

	/**
	 * Returns the position of the first serie whose y field equals the field, or series.size() if
	 * none does; with y fields A, B, C, field B gives 1 and field D gives 3.
	 */
	private int getSerieIndex(Field field) {
		int count = 0;
		for (XYSerie serie : this.series) {
			if (serie.getYField().equals(field)) {
				break;
			}
			count++;
		}
		return count;
	}

	private void setRangeOfAxis(XYPlot plot) {
		int axisCount = plot.getRangeAxisCount();

		LegendTitle legend = chart.getLegend();
		if (legend != null) {
			// Shrinks legend entries to 10 points; the legend is null when showLegend was false.
			legend.setItemFont(chart.getLegend().getItemFont().deriveFont(10f));
		}

		this.centerRangeAxis(plot, 0, this.centerLeftAxisGraph);

		// Only axes 0 and 1 are handled; any further range axis is left as computed.
		if (axisCount == 2) {
			this.centerRangeAxis(plot, 1, this.centerRightAxisGraph);
		}
	}

	private void centerRangeAxis(XYPlot plot, int i, boolean centerGraph) {
		NumberAxis valueAxis = ((NumberAxis) plot.getRangeAxis(i));
		if (centerGraph) {
			double min = valueAxis.getRange().getLowerBound();
			double max = valueAxis.getRange().getUpperBound();

			// Makes the range symmetric around zero: a range of -3 to 8 gives 8, so the axis
			// becomes -8 to 8.
			double bigger = Math.max(Math.abs(min), Math.abs(max));

			// Auto range is turned off, or the axis would recompute its bounds from the data and
			// undo the symmetric range.
			valueAxis.setAutoRange(false);
			valueAxis.setRange(new Range(-bigger, bigger));
		}
	}

	private void createMarkers(boolean hasDataInSecondaryMoSet) {
		// Cleared on every build, so markers from an earlier build are gone before the toolbar is
		// made.
		markersBySerieField.clear();
		if (!this.markerProviders.isEmpty() && hasDataInSecondaryMoSet) {
			for (Map.Entry<Field, MarkerProvider> entry : this.markerProviders.entrySet()) {
				createMarkers(entry);
			}
		}
	}

	private void createMarkers(Map.Entry<Field, MarkerProvider> entry) {
		Field serieField = entry.getKey();
		MarkerProvider markerProvider = entry.getValue();
		markerProvider.createMarkers((start, end, label, line, fill, isTopLabel) -> {
			// An interval missing either bound is dropped without a marker.
			if (start == null || end == null) {
				return;
			}
			// Bounds are stored as epoch milliseconds to match a date domain axis; fill is the
			// body paint, line the dashed outline paint, at 0.6 opacity.
			IntervalMarker intervalMarker = new IntervalMarker(start.getTime(), end.getTime(), fill,
					new BasicStroke(), line, dashed, 0.6f);
			intervalMarker.setLabel(label);
			// Marker labels use an 8-point version of the default label font.
			intervalMarker.setLabelFont(intervalMarker.getLabelFont().deriveFont(8f));
			if (isTopLabel) {
				intervalMarker.setLabelAnchor(RectangleAnchor.TOP);
				intervalMarker.setLabelTextAnchor(TextAnchor.TOP_CENTER);
			} else {
				intervalMarker.setLabelAnchor(RectangleAnchor.BOTTOM);
				intervalMarker.setLabelTextAnchor(TextAnchor.BOTTOM_CENTER);
			}
			// EXPAND lets the label offset enlarge the area the label is placed in.
			intervalMarker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
			this.markersBySerieField.add(serieField, intervalMarker);
		});
	}

	private void setAnnotation(XYPlot plot) {
		annotation = null;
		// The annotation is added only for a provider whose explanation is not empty.
		if (this.explanationProvider != null) {
			String explanation = this.explanationProvider.getExplanation();
			if (!StringUtils.isEmptyString(explanation)) {
				annotation = new XYTopRightTextAnnotation(explanation);
				plot.addAnnotation(annotation);
			}
		}
	}

	private void initialiseAxisSettings(XYPlot plot, AbstractXYItemRenderer lineRenderer) {
		int axisCount = plot.getRangeAxisCount();

		initAxeSetting(plot, lineRenderer, 0, this.centerLeftAxisGraph, this.leftAxisLegendProvider);

		// With a second range axis this runs twice, and the renderer keeps the tooltip generator
		// built with the right axis's number format.
		if (axisCount == 2) {
			initAxeSetting(plot, lineRenderer, 1, this.centerRightAxisGraph, this.rightAxisLegendProvider);
		}
	}

	private void initAxeSetting(XYPlot plot, AbstractXYItemRenderer lineRenderer, int i, boolean centerGraph,
			LegendProvider legendProvider) {
		NumberAxis rangeAxis = ((NumberAxis) plot.getRangeAxis(i));
		// A centered axis includes zero, so data from 5 to 8 gives 0 to 8, which centering then
		// turns into -8 to 8.
		rangeAxis.setAutoRangeIncludesZero(centerGraph);
		// Locale tick units are set first, because the integer branch of setFormatNumberOfYAxis
		// replaces them with integer ticks.
		rangeAxis
				.setStandardTickUnits(NumberAxis.createStandardTickUnits(LocaleManager.getInstance().getCurrentLocal()));
		setFormatNumberOfYAxis(rangeAxis);

		// Called after the number format is set, since the tooltip generator reuses the axis's
		// format override.
		setToolTipOfDomainAxis(plot, lineRenderer, rangeAxis);
		if (legendProvider != null) {
			rangeAxis.setLabel(legendProvider.getLegend());
		}
	}

	/**
	 * The three cases are exclusive, with percent checked before integer; a plain number format is
	 * the fallback.
	 */
	private void setFormatNumberOfYAxis(NumberAxis rangeAxis) {
		if (isPercent()) {
			NumberFormat percentInstance = NumberFormat.getPercentInstance(LocaleManager.getInstance().getCurrentLocal());
			// The maximum comes from getPrecision, but the minimum of 2 forces at least two
			// decimals, so 0.5 shows as 50.00%.
			percentInstance.setMaximumFractionDigits(getPrecision());
			percentInstance.setMinimumFractionDigits(2);
			rangeAxis.setNumberFormatOverride(percentInstance);
		} else if (isInteger()) {
			NumberFormat numberInstance = NumberFormat.getIntegerInstance(LocaleManager.getInstance().getCurrentLocal());
			rangeAxis.setNumberFormatOverride(numberInstance);
			TickUnitSource integerTickUnits = NumberAxis.createIntegerTickUnits();
			rangeAxis.setStandardTickUnits(integerTickUnits);
		} else {
			NumberFormat numberInstance = NumberFormat.getNumberInstance(LocaleManager.getInstance().getCurrentLocal());
			rangeAxis.setNumberFormatOverride(numberInstance);
		}
	}

	private void setToolTipOfDomainAxis(XYPlot plot, AbstractXYItemRenderer lineRenderer, NumberAxis rangeAxis) {
		ValueAxis domainAxis = plot.getDomainAxis();
		// Relies on createChart having made a DateAxis domain for a DateField x and a NumberAxis
		// otherwise.
		if (this.xField instanceof DateField) {
			DateAxis dateAxis = (DateAxis) domainAxis;
			// Uses the JVM default locale's date format, not the LocaleManager locale used for
			// numbers.
			dateAxis.setDateFormatOverride(DateFormat.getDateInstance());
			// Tooltips show series key, x and y, each formatted like its axis.
			lineRenderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator("{0}: ({1}, {2})", dateAxis.getDateFormatOverride(), rangeAxis.getNumberFormatOverride()));
		} else {
			NumberAxis numberAxis = (NumberAxis) domainAxis;
			numberAxis.setNumberFormatOverride(NumberFormat.getNumberInstance(LocaleManager.getInstance().getCurrentLocal()));
			lineRenderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator("{0}: ({1}, {2})", numberAxis.getNumberFormatOverride(), rangeAxis.getNumberFormatOverride()));
		}
	}

	private AbstractXYItemRenderer handleSerieDifference(XYPlot plot) {
		// The renderer at index 0 is returned unless the difference renderer replaces it, and is
		// then used for tooltip setup.
		AbstractXYItemRenderer renderer = (AbstractXYItemRenderer) plot.getRenderer();
		// The difference renderer replaces that dataset's renderer only when exactly one dataset holds data.
		// Gains are shaded green and losses red.
		if (this.drawDeltaArea && datasets.size() == 1) {
			renderer = new XYDifferenceRenderer();
			((XYDifferenceRenderer) renderer).setPositivePaint(ColorUtils.lighter(Color.GREEN));
			((XYDifferenceRenderer) renderer).setNegativePaint(ColorUtils.lighter(Color.RED));
			// The only dataset may not be dataset 0, so the renderer is set at its serie id rather
			// than at index 0.
			XYMoDataset moDataset = datasets.get(0);
			plot.setRenderer(moDataset.getSerieId(), renderer);

			XYSerie serie = moDataset.getSerie();
			// The difference renderer's series paint uses the lighter colour.
			initSerieColor(renderer, true, serie);
			this.rendererBySerieId.put(moDataset.getSerieId(), renderer);

		}
		return renderer;
	}

	private void setBackgroundColor(XYPlot plot) {
		if (this.backgroundColor != null) {
			chart.setBackgroundPaint(this.backgroundColor);
			plot.setBackgroundPaint(this.backgroundColor);
		}
	}

	/**
	 * Since getSerieDataset keeps only non-empty datasets, this is true when at least one primary
	 * serie produced data.
	 */
	private boolean dataSetContainsData() {
		boolean atLeastOneData = false;
        for (XYMoDataset xyDataSet : datasets) {
            if (!xyDataSet.isEmpty()) {
                atLeastOneData = true;
                break;
            }
        }
		return atLeastOneData;
	}

	private XYPlot createPrimaryDatasets() {
		// The first serie's dataset is handed to the chart factory and becomes plot dataset 0, so
		// the loop below only needs to add its renderer.
		XYMoDataset xyDataset = getSerieDataset(this.series.get(0), 0, this.moSet, this.primaryDatasetName, false);
		chart = createChart(xyDataset);

		XYPlot plot = chart.getXYPlot();

		int serieCount = 0;
		for (XYSerie serie : this.series) {
			if (serieCount == 0) {
				XYItemRenderer shapeRenderer = serie.create();
				plot.setRenderer(serieCount, shapeRenderer);
				this.rendererBySerieId.put(serieCount, shapeRenderer);
				initSerieColor(shapeRenderer, false, serie);
				serieCount++;
				continue;
			}
			// Other series get datasets at their own indices through the serie's visitor; empty
			// ones are still built but not kept in datasets.
			XYMoDataset dataset = getSerieDataset(serie, serieCount, this.moSet, this.primaryDatasetName, false);
			serie.visit(new PlotDatasetSetterXYSerieVisitor(plot, serieCount, dataset));
			// Each serie supplies its own renderer, keyed by the same id as its dataset so the
			// toolbar can find it.
			XYItemRenderer shapeRenderer = serie.create();
			plot.setRenderer(serieCount, shapeRenderer);
			this.rendererBySerieId.put(dataset.getSerieId(), shapeRenderer);
			initSerieColor(shapeRenderer, false, serie);
			serieCount++;
		}
		return plot;
	}

	private boolean createSecondaryDataSets(XYPlot plot) {
		boolean hasDataInSecondaryMoSet = false;
		// Secondary ids start after the primary ones and only advance for non-empty datasets; with
		// three series where series 0 and 2 have secondary data, they use indices 3 and 4.
		int serieId = this.series.size();
		for (XYSerie serie : this.series) {
			XYMoDataset dataSet = getSerieDataset(serie, serieId, this.secondaryMoSet, this.secondaryDatasetName, true);
			if (!dataSet.isEmpty()) {
				plot.setDataset(serieId, dataSet);
				XYItemRenderer renderer;
				// Without a shape the serie's own renderer draws it in a lighter colour; with a
				// shape the points are drawn as shapes only, without lines, in the normal colour.
				if (shape == null) {
					renderer = serie.create();
				} else {
					renderer = new XYLineAndShapeRenderer(false, true);
					renderer.setSeriesShape(0, this.shape);
				}

				initSerieColor(renderer, this.shape == null, serie);
				renderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator());
				plot.setRenderer(serieId, renderer);
				hasDataInSecondaryMoSet = true;
                this.rendererBySerieId.put(dataSet.getSerieId(), renderer);
				serieId++;

			}
		}
		return hasDataInSecondaryMoSet;
	}

	/**
	 * Returns the dataset whether or not it is empty, but only records non-empty ones in datasets.
	 */
	private XYMoDataset getSerieDataset(XYSerie serie, int serieId, MoSet moSet, String dataSetName, boolean withShape) {
		XYMoDataset dataSet = new XYMoDataset(serie, serieId, moSet, dataSetName, descriptionHandler, this.stringifierSerieField, withShape);
		if (!dataSet.isEmpty()) {
			this.datasets.add(dataSet);
		}
		return dataSet;
	}

	private JFreeChart createChart(XYMoDataset dataset) {
		// A DateField x axis gives a time series chart with a date domain axis; anything else
		// gives a vertical XY line chart. Tooltips are on and URLs off in both.
		if (this.xField instanceof DateField) {
			return ChartFactory.createTimeSeriesChart(this.title, this.xLabel,
					this.yLabel, dataset,
					this.showLegend, true, false);
		} else {
			return ChartFactory.createXYLineChart(this.title, this.xLabel,
					this.yLabel, dataset,
					PlotOrientation.VERTICAL,
					this.showLegend, true, false);
		}
	}

	private void initSerieColor(XYItemRenderer renderer, boolean lighterColor, XYSerie serie) {
		// A serie with no colour leaves the renderer's default paint untouched.
		Color color = serie.getColor();
		if (color != null) {
			if (lighterColor) {
				color = ColorUtils.lighter(color);
			}
			if (this.useGradient) {
				// Only series 0 is painted, as each renderer holds a single series.
				GradientPaint gradientPaint = new GradientPaint(0, 0, color, 0, 0, Color.lightGray);
				renderer.setSeriesPaint(0, gradientPaint);
			} else {
				renderer.setSeriesPaint(0, color);
			}
		}
	}
}
