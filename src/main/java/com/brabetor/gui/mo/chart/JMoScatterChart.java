/*
 * Draws a scatter plot of the objects of one object type in a MoSet, taking x and y from two
 * numeric fields, optionally split into one series per value of a grouping field. createDataset
 * turns a set into a pair of data sets, the points and an optional least-squares line, which
 * createLinePanel places in plot slots 0 and 1 for the primary set and 2 and 3 for the secondary
 * set. createLinePanel sets chart, annotation and empty, which createToolbar then reads, so
 * createLayout must build the panel before the toolbar. A reset of the MoSet for the object type
 * triggers refresh, which discards and rebuilds both components.
 */
package com.brabetor.gui.mo.chart;

import com.brabetor.LocaleManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.MultiLineToolTip;
import com.brabetor.gui.mo.utils.ColorUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.function.Function2D;
import org.jfree.data.function.LineFunction2D;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.statistics.Regression;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class JMoScatterChart extends JMoAbstractChart {

	private final Field xField;

	private final Field yField;

	private final String primaryDatasetName;

	private final ExplanationProvider explanationProvider;

	private final Field stringifierDescriptionField;

	private final MoSet secondaryMoSet;

	private final String secondaryDatasetName;

	private final boolean regressionVisible;

	private final Field groupByField;

	private final MoToolTipProvider toolTipProvider;

	private XYTopRightTextAnnotation annotation;

	private boolean empty;

	JMoScatterChart(ObjectType objectType, Field xField, Field yField, MoSet moSet, MoFilter moFilter,
			MoDescriptionHandler descriptionHandler, String title, String serieName, List<Action> popupActions,
			ExplanationProvider explanation, Field stringifierDescriptionField, MoSet secondaryMoSet,
			String secondaryDatasetName, boolean regressionVisible, Field groupByField,
			MoToolTipProvider toolTipProvider, String chartName) {
		// The superclass receives the shared values, and the inherited fields are assigned again
		// here before createLayout reads them through createDataset and the toolbar.
		super(new BorderLayout(), new ArrayList<>(), chartName, title, objectType, moSet, moFilter, descriptionHandler,
				false, null);
		this.objectType = objectType;
		this.xField = xField;
		this.yField = yField;
		this.primaryDatasetName = serieName;
		this.explanationProvider = explanation;
		this.stringifierDescriptionField = stringifierDescriptionField;
		this.secondaryMoSet = secondaryMoSet;
		this.secondaryDatasetName = secondaryDatasetName;
		this.regressionVisible = regressionVisible;
		this.groupByField = groupByField;
		this.toolTipProvider = toolTipProvider;
		this.descriptionHandler = descriptionHandler;
		this.chartName = chartName;
		this.popupActions = popupActions;
		this.moSet = moSet;
		this.moFilter = moFilter;
		this.title = title;
		createLayout();
		listenToMoSetReset(objectType, moSet);
	}

	/**
	 * An empty chart gets a blank panel and no toolbar, since there is neither chart nor series to
	 * show buttons for.
	 */
	private void createLayout() {
		add(createLinePanel(), BorderLayout.CENTER);
		if (!empty) {
			add(createToolbar(), BorderLayout.EAST);
		}
	}

	/**
	 * Without a MoSet nothing can be reset, so no listener is registered.
	 */
	private void listenToMoSetReset(ObjectType objectType, MoSet moSet) {
		if (moSet == null) {
			return;
		}
		moSet.addResetChangeListener(objectType, modifiedType -> refresh());
	}

	/**
	 * Drops both components and rebuilds them from the current MoSet contents; revalidate makes
	 * the container lay out the new components.
	 */
	public void refresh() {
		removeAll();
		createLayout();
		revalidate();
	}

	/**
	 * The explanation button comes first when a provider is set, then one colored button per
	 * series of every occupied plot slot, in slot order.
	 */
	private JToolBar createToolbar() {
		JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);
		if (explanationProvider != null) {
			toolBar.add(createShowAnnotation(annotation, chart));
			toolBar.addSeparator();
		}
		XYPlot xyPlot = chart.getXYPlot();
		for (int j = 0; j < xyPlot.getDatasetCount(); j++) {
			XYItemRenderer serieRenderer = xyPlot.getRenderer(j);
			XYDataset dataset = xyPlot.getDataset(j);
			// dataset slots may be unused, e.g. when the regression line is hidden
			if (dataset == null) {
				continue;
			}
			for (int i = 0; i < dataset.getSeriesCount(); i++) {
				// Series keys are the String names given to each series in createDataset and by
				// the regression sampling, which makes the cast hold.
				toolBar.add(createColoredButton(serieRenderer, i, (String) dataset.getSeriesKey(i), false, null, true,
						true));
			}
		}
		return toolBar;
	}

	/**
	 * Slot 0 holds primary points and slot 1 their regression line; slot 2 holds secondary points
	 * and slot 3 their line.
	 */
	private Component createLinePanel() {
		XYDataset[] dataset = createDataset(moSet, primaryDatasetName);
		if (dataset[0] == null) {
			empty = true;
			return new JPanel();
		}
		empty = false;
		NumberAxis xAxis = new NumberAxis(descriptionHandler.getName(xField));
		// Axes do not stretch to zero, and a range of at least 0.001 keeps points with all-equal
		// values visible.
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAutoRangeMinimumSize(0.001);
		NumberAxis yAxis = new NumberAxis(descriptionHandler.getName(yField));
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAutoRangeMinimumSize(0.001);
		formatAxis(xAxis, xField);
		formatAxis(yAxis, yField);

		// Shapes only, no connecting lines, so points stay separate.
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
		// Ungrouped points use a 1x1 rectangle; grouped series keep the renderer's default shapes,
		// and only series 0 gets the light blue paint.
		if (groupByField == null) {
			renderer.setSeriesShape(0, new Rectangle(1, 1));
		}
		renderer.setSeriesPaint(0, ColorUtils.lighter(Color.blue, 0.4f));
		// Tooltips go on the primary renderer only; the secondary renderer built below gets none.
		addToolTipIfNeeded(renderer);
		XYPlot plot = new XYPlot(dataset[0], xAxis, yAxis, renderer);
		if (regressionVisible && dataset[1] != null) {
			plot.setDataset(1, dataset[1]);
			XYLineAndShapeRenderer rendererRegression = new XYLineAndShapeRenderer(true, false);
			rendererRegression.setSeriesPaint(0, Color.blue);
			plot.setRenderer(1, rendererRegression);
		}
		// The secondary set is drawn in red, with its own regression line when one is computed and
		// regression is shown.
		if (secondaryMoSet != null) {
			dataset = createDataset(secondaryMoSet, secondaryDatasetName);
			if (dataset[0] != null) {
				plot.setDataset(2, dataset[0]);
				renderer = new XYLineAndShapeRenderer(false, true);
				renderer.setSeriesShape(0, new Rectangle(1, 1));
				renderer.setSeriesPaint(0, ColorUtils.lighter(Color.red, 0.4f));
				plot.setRenderer(2, renderer);
				if (regressionVisible && dataset[1] != null) {
					plot.setDataset(3, dataset[1]);
					XYLineAndShapeRenderer rendererRegression = new XYLineAndShapeRenderer(true, false);
					rendererRegression.setSeriesPaint(0, Color.red);
					plot.setRenderer(3, rendererRegression);
				}
			}
		}
		chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		// Slots are drawn in index order, so a higher slot paints over the lower ones.
		plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		// Reset on every rebuild so that an explanation which has become empty leaves no stale
		// annotation behind.
		annotation = null;
		if (explanationProvider != null) {
			String explanation = explanationProvider.getExplanation();
			if (!StringUtils.isEmptyString(explanation)) {
				annotation = new XYTopRightTextAnnotation(explanation);
				plot.addAnnotation(annotation);
			}
		}
		chart.getLegend().setItemFont(chart.getLegend().getItemFont().deriveFont(10.0F));
		// The multi-line tooltip lets text from the tooltip provider span several lines.
		ChartPanel chartPanel = new ChartPanel(chart, false) {
			@Override
			public JToolTip createToolTip() {
				MultiLineToolTip tip = new MultiLineToolTip();
				tip.setComponent(this);
				return tip;
			}
		};
		chartPanel.setName(chartName);
		return chartPanel;
	}

	/**
	 * Maps the hovered series and item back to its object through MoXYSeries.mos and asks the
	 * provider for its text; without a provider the renderer keeps no tooltips.
	 */
	private void addToolTipIfNeeded(XYItemRenderer renderer) {
		if (toolTipProvider != null) {
			renderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator() {

				// Every series is filled through the three-argument add, so serie.mos holds the
				// object of each item.
				public String generateLabelString(XYDataset dataset, int series, int item) {
					if (dataset instanceof XYSeriesCollection seriesCollection) {
						MoXYSeries serie = (MoXYSeries) seriesCollection.getSeries(series);
						ManagedObject mo = serie.mos.get(item);
						return toolTipProvider.getToolTip(mo);
					}
					// Data sets of any other kind, such as a regression line, get an empty
					// tooltip.
					return "";
				}

			});
		}
	}

	/**
	 * Only percent fields get a format: the locale's percent style, at most the field's precision
	 * and at least two fraction digits, so with precision 3 the value 0.12345 shows as 12.345% and
	 * 0.5 as 50.00%. A precision below 2 is raised to 2, since NumberFormat lifts the maximum to
	 * meet the minimum.
	 */
	private void formatAxis(NumberAxis axis, Field field) {
		boolean xPercent = isPercent(field);
		if (xPercent) {
			NumberFormat percentInstance = NumberFormat.getPercentInstance(LocaleManager.getInstance().getCurrentLocal());
			int precision = getPrecision(field);
			percentInstance.setMaximumFractionDigits(precision);
			percentInstance.setMinimumFractionDigits(2);
			axis.setNumberFormatOverride(percentInstance);
		}
	}

	/**
	 * Returns {points, regression}; a null first entry means nothing to plot. min and max follow
	 * the x values so the regression line spans exactly the plotted x range.
	 */
	private XYDataset[] createDataset(MoSet moSet, String dataSetName) {
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		List<ManagedObject> mos = moSet.getAll(objectType, moFilter);
		String description = "";
		// The first object's text under the description field is appended to each series name, so
		// a set named Sales whose first object reads North becomes Sales North.
		if (stringifierDescriptionField != null && !mos.isEmpty()) {
			MoStringifier stringifier = FieldStringifiers.getStringifier(stringifierDescriptionField);
			description = " " + stringifier.toString(mos.get(0), moSet);
		}

		// if list is empty, there is no point in creating a regression graph, since there
		// is nothing to draw
		XYSeriesCollection xySeriesCollection = new XYSeriesCollection();
		if (mos.isEmpty()) {
			return new XYDataset[] { null, null };
		}
		// check if we need to group the data
		if (groupByField != null) {
			// One series per distinct value, in HashSet iteration order. Each name joins the data
			// set name, the description, the grouping field's name with line breaks turned to
			// spaces, a colon and the value text, as in Sales North Region:East. Grouped data
			// never gets a regression line.
			List values = MoUtils.getValues(mos, groupByField);
			HashSet differentValues = new HashSet(values);
			for (Object groupByValue : differentValues) {
				List<ManagedObject> list = MoUtils.filter(mos, groupByField, groupByValue);
				MoStringifier stringifier = descriptionHandler.getStringifier(groupByField);
				String name = descriptionHandler.getName(groupByField).replace('\n', ' ');
				String serieName = dataSetName + description + " " + name + ":"
						+ stringifier.toString(list.get(0), moSet);
				MoXYSeries series = new MoXYSeries(serieName);
				for (ManagedObject mo : list) {
					Number xValue = getValue(mo, xField);
					Number yValue = getValue(mo, yField);
					// Objects lacking either value are left out of the plot.
					if (xValue != null && yValue != null) {
						max = Math.max(max, xValue.doubleValue());
						min = Math.min(min, xValue.doubleValue());
						series.add(xValue, yValue, mo);
					}
				}
				// A group whose objects all lack a value adds no series.
				if (series.getItemCount() == 0) {
					continue;
				}
				xySeriesCollection.addSeries(series);
			}
			if (xySeriesCollection.getSeriesCount() != 0) {
				return new XYDataset[] { xySeriesCollection, null };
			} else {
				return new XYDataset[] { null, null };
			}
		}
		MoXYSeries series = new MoXYSeries(dataSetName + description);
		for (ManagedObject mo : mos) {
			Number xValue = getValue(mo, xField);
			Number yValue = getValue(mo, yField);
			if (xValue != null && yValue != null) {
				max = Math.max(max, xValue.doubleValue());
				min = Math.min(min, xValue.doubleValue());
				series.add(xValue, yValue, mo);
			}
		}
		if (series.getItemCount() == 0) {
			return new XYDataset[] { null, null };
		} else {
			xySeriesCollection.addSeries(series);
			// A line needs two distinct x values, so a single point or points sharing one x get
			// no regression.
			if (min == max) {
				return new XYDataset[] { xySeriesCollection, null };
			}
			// Ordinary least squares on series 0 gives intercept and slope, and LineFunction2D
			// draws y = intercept + slope * x; for points (1,2) and (3,6) that is intercept 0 and
			// slope 2, sampled at 100 points from x 1 to x 3.
			double[] coefficients = Regression.getOLSRegression(xySeriesCollection, 0);
			Function2D curve = new LineFunction2D(coefficients[0], coefficients[1]);
			XYDataset regressionData = DatasetUtilities.sampleFunction2D(curve, min, max, 100,
					GUIResource.getGuiString("series.regression") + " " + dataSetName);
			return new XYDataset[] { xySeriesCollection, regressionData };
		}
	}

	/**
	 * The field must hold a Number, or the cast throws ClassCastException.
	 */
	private Number getValue(ManagedObject mo, Field field) {
		return (Number) mo.get(field);
	}

	/**
	 * Keeps the object behind each point in a list parallel to the series items, for the tooltips.
	 */
	private static class MoXYSeries extends XYSeries {

		private final List<ManagedObject> mos = new ArrayList<>();

		private MoXYSeries(String name) {
			// Auto-sort is off, so item i stays the i-th point added and matches mos entry i;
			// duplicate x values are allowed, so points sharing an x are all kept.
			super(name, false, true);
		}

		/**
		 * Appends the point and its object together, keeping both lists the same length.
		 */
		public void add(Number xValue, Number yValue, ManagedObject mo) {
			super.add(xValue, yValue);
			mos.add(mo);
		}

	}

}
