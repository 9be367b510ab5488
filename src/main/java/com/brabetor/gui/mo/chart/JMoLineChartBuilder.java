/*
 * Collects the settings of a line chart through chained setters, each returning this, and hands
 * them all to the JMoLineChart constructor in getChart. Each series added by the three add methods
 * is stored twice: as a LineXYSerie or BarXYSerie bound to the builder's x field, and as its y
 * field in serieFields, so both lists grow in the same order. Secondary data set, axis legends,
 * marker providers, explanation and popup actions are optional. getChart can be called at any
 * point and builds a new chart from whatever has been set so far.
 */
package com.brabetor.gui.mo.chart;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;

import java.awt.Color;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPanel;

@SuppressWarnings("PMD.CloseResource")
public class JMoLineChartBuilder extends JPanel {

	private final MoSet moSet;

	private final MoDescriptionHandler descriptionHandler;

	private final String xLabel;

	private final String yLabel;

	private final Field xField;

	private final List<Field> serieFields;

	/**
	 * Series objects in insertion order; entry i matches serieFields entry i because every add
	 * method appends to both lists.
	 */
	private final List<XYSerie> series = new ArrayList<>();

	private final List<Action> popupActions = new ArrayList<>();

	/**
	 * One marker provider per series field; calling addMarkerProvider again with the same field
	 * replaces the earlier provider.
	 */
	private final Map<Field, MarkerProvider> markerProviderBySerieField = new HashMap<>();

	/**
	 * Background passed to the chart unless changed; useDefaultBackgroundColor sets it to null and
	 * setBackgroundColor to any given color.
	 */
	private Color backgroundColor = new Color(255, 249, 238);

	private String title = "";

	private boolean showLegend = true;

	private boolean isPercentFormat = false;

	private boolean useGradient;

	private MoSet secondaryMoSet;

	private String secondaryDatasetName;

	private Shape shape;

	private String primaryDatasetName;

	private ExplanationProvider explanationProvider;

	private LegendProvider rightAxisLegendProvider;

	private LegendProvider leftAxisLegendProvider;

	private Field stringifierSerieField;

	private boolean centerLeftAxisGraph;

	private boolean centerRightAxisGraph;

	private boolean drawDeltaArea;

	private String chartName = "";

	/**
	 * Private so that builders come only from the init overloads, which restrict the x field to a
	 * decimal or a date field.
	 */
	private JMoLineChartBuilder(Field xField, MoSet moSet, String xLabel, String yLabel,
			MoDescriptionHandler descriptionHandler) {
		this.descriptionHandler = descriptionHandler;
		this.xField = xField;
		this.moSet = moSet;
		this.xLabel = xLabel;
		this.yLabel = yLabel;
		this.serieFields = new ArrayList<>();
	}

	public static JMoLineChartBuilder init(AbstractDecimalField xField, MoSet moSet, String xLabel, String yLabel,
			MoDescriptionHandler descriptionHandler) {
		return new JMoLineChartBuilder(xField, moSet, xLabel, yLabel, descriptionHandler);
	}

	public static JMoLineChartBuilder init(DateField xField, MoSet moSet, String xLabel, String yLabel,
			MoDescriptionHandler descriptionHandler) {
		return new JMoLineChartBuilder(xField, moSet, xLabel, yLabel, descriptionHandler);
	}

	public JMoLineChartBuilder setPrimaryMoSetName(String primaryDatasetName) {
		this.primaryDatasetName = primaryDatasetName;
		return this;
	}

	public JMoLineChartBuilder setSecondaryMoSet(MoSet secondaryMoSet, String secondaryDatasetName, Shape shape) {
		this.secondaryMoSet = secondaryMoSet;
		this.secondaryDatasetName = secondaryDatasetName;
		this.shape = shape;
		return this;
	}

	/**
	 * The legend text comes from the given provider, so it is fetched through getLegend rather
	 * than fixed when the series is added.
	 */
	public JMoLineChartBuilder addLineSerieField(AbstractDecimalField yField, Color color, boolean isSelected,
			boolean useRightAxis, MoFilter filter, LegendProvider legendProvider) {
		series.add(new LineXYSerie(color, yField, isSelected, xField, legendProvider, useRightAxis, filter));
		this.serieFields.add(yField);
		return this;

	}
	
	/**
	 * Wraps the fixed legend text in a provider lambda that returns the same string each time.
	 */
	public JMoLineChartBuilder addLineSerieField(AbstractDecimalField yField, Color color, boolean isSelected, String legend,
			boolean useRightAxis, MoFilter filter) {
		series.add(new LineXYSerie(color, yField, isSelected, xField, () -> legend, useRightAxis, filter));
		this.serieFields.add(yField);
		return this;

	}

	/**
	 * Bar series take no right-axis flag, and BarXYSerie is built without one.
	 */
	public JMoLineChartBuilder addBarSerieField(AbstractDecimalField yField, Color color, boolean isSelected, String legend,
			MoFilter filter) {
		series.add(new BarXYSerie(color, yField, isSelected, xField, () -> legend, filter));
		this.serieFields.add(yField);
		return this;
	}

	/**
	 * The flag picks which of the two axis providers is set; a second call for the same side
	 * replaces the first.
	 */
	public JMoLineChartBuilder setAxisLegendProvider(boolean rightAxis, LegendProvider axisLegendProvider) {
		if (rightAxis) {
			rightAxisLegendProvider = axisLegendProvider;
		} else {
			leftAxisLegendProvider = axisLegendProvider;
		}
		return this;
	}

	public JMoLineChartBuilder useGradient() {
		useGradient = true;
		return this;
	}

	/**
	 * Wraps the fixed text in an ExplanationProvider lambda, replacing any provider set before.
	 */
	public JMoLineChartBuilder setExplanation(String explanation) {
		explanationProvider = () -> explanation;
		return this;
	}

	public JMoLineChartBuilder setExplanation(ExplanationProvider explanationProvider) {
		this.explanationProvider = explanationProvider;
		return this;
	}

	public JMoLineChartBuilder addMarkerProvider(Field serieField, MarkerProvider markerProvider) {
		markerProviderBySerieField.put(serieField, markerProvider);
		return this;
	}

	public JMoLineChartBuilder addPopupAction(Action action) {
		popupActions.add(action);
		return this;
	}

	public JMoLineChartBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public JMoLineChartBuilder setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	/**
	 * Clears the fixed color, so getChart passes null as the background.
	 */
	public JMoLineChartBuilder useDefaultBackgroundColor() {
		this.backgroundColor = null;
		return this;
	}

	public JMoLineChartBuilder setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
		return this;
	}

	public JMoLineChartBuilder setPercentFormat(boolean isPercentFormat) {
		this.isPercentFormat = isPercentFormat;
		return this;
	}

	public JMoLineChartBuilder setStringifierSerieDescriptionField(Field stringifierSerieField) {
		this.stringifierSerieField = stringifierSerieField;
		return this;
	}

	public JMoLineChartBuilder useSymetricLeftAxis(boolean centerGraph) {
		this.centerLeftAxisGraph = centerGraph;
		return this;
	}

	public JMoLineChartBuilder useSymetricRightAxis(boolean centerGraph) {
		this.centerRightAxisGraph = centerGraph;
		return this;
	}

	public JMoLineChartBuilder drawDeltaArea(boolean drawDeltaArea) {
		this.drawDeltaArea = drawDeltaArea;
		return this;
	}

	public JMoLineChartBuilder setChartName(String chartName) {
		this.chartName = chartName;
		return this;
	}

	/**
	 * Passes the builder's lists and map themselves, together with every setting, to the chart
	 * constructor.
	 */
	public JMoLineChart getChart() {
		return new JMoLineChart(xField, serieFields, moSet, secondaryMoSet, title, showLegend, backgroundColor, useGradient, isPercentFormat, xLabel, yLabel,
				descriptionHandler, popupActions, primaryDatasetName, secondaryDatasetName, explanationProvider, stringifierSerieField, markerProviderBySerieField, shape, centerLeftAxisGraph, centerRightAxisGraph, drawDeltaArea, series, chartName, rightAxisLegendProvider, leftAxisLegendProvider);
	}

}
