/*
 * Gathers the settings of a scatter chart through chained setters, each returning this, and passes
 * them to the JMoScatterChart constructor in getChart. The two init overloads require both axis
 * fields to be decimal fields or both integer fields. Unset options keep their defaults: all
 * objects pass the filter, title and names are empty, the regression line is shown, and there is
 * no grouping, secondary set, explanation or tooltip. The chart builds its layout in its
 * constructor, so settings changed after getChart do not reach a chart already returned.
 */
package com.brabetor.gui.mo.chart;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

public class JMoScatterChartBuilder {

	private final Field xField;

	private final Field yField;

	private final MoSet moSet;

	private final MoDescriptionHandler descriptionHandler;

	private final ObjectType objectType;

	private final List<Action> popupActions = new ArrayList<>();

	/**
	 * MoFilter.ALL unless setMoFilter replaces it; the chart applies the filter to the primary and
	 * the secondary set alike.
	 */
	private MoFilter moFilter = MoFilter.ALL;

	private String title = "";

	private String primaryDatasetName = "";

	private ExplanationProvider explanationProvider;

	private Field stringifierDescriptionField;

	private MoSet secondaryMoSet;

	private String secondaryDatasetName;

	/**
	 * On by default; the chart still draws no line for grouped data or when all x values are
	 * equal.
	 */
	private boolean regressionVisible = true;

	private Field groupByField;

	private MoToolTipProvider toolTipProvider;

	private String chartName = "";

	private JMoScatterChartBuilder(ObjectType objectType, Field xField, Field yField, MoSet moSet,
			MoDescriptionHandler descriptionHandler) {
		this.xField = xField;
		this.yField = yField;
		this.moSet = moSet;
		this.objectType = objectType;
		this.descriptionHandler = descriptionHandler;
	}

	public static JMoScatterChartBuilder init(ObjectType objectType, AbstractDecimalField xField,
			AbstractDecimalField yField, MoSet moSet, MoDescriptionHandler descriptionHandler) {
		return new JMoScatterChartBuilder(objectType, xField, yField, moSet, descriptionHandler);
	}

	public static JMoScatterChartBuilder init(ObjectType objectType, IntegerField xField, IntegerField yField,
			MoSet moSet, MoDescriptionHandler descriptionHandler) {
		return new JMoScatterChartBuilder(objectType, xField, yField, moSet, descriptionHandler);
	}

	public JMoScatterChartBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public JMoScatterChartBuilder setSerieName(String name) {
		this.primaryDatasetName = name;
		return this;
	}

	public JMoScatterChartBuilder setMoFilter(MoFilter moFilter) {
		this.moFilter = moFilter;
		return this;
	}

	public JMoScatterChartBuilder addPopupAction(Action action) {
		popupActions.add(action);
		return this;

	}

	/**
	 * Wraps the fixed text in an ExplanationProvider lambda; an empty text makes the chart show no
	 * annotation.
	 */
	public JMoScatterChartBuilder setExplanation(String explanation) {
		this.explanationProvider = () -> explanation;
		return this;
	}

	public JMoScatterChartBuilder showRegressionLine(boolean regressionVisible) {
		this.regressionVisible = regressionVisible;
		return this;
	}

	/**
	 * Splits the points into one series per distinct value of this field.
	 */
	public JMoScatterChartBuilder groupBy(Field groupByField) {
		this.groupByField = groupByField;
		return this;
	}

	public JMoScatterChartBuilder setExplanation(ExplanationProvider explanationProvider) {
		this.explanationProvider = explanationProvider;
		return this;
	}

	public JMoScatterChartBuilder setToolTipProvider(MoToolTipProvider toolTipProvider) {
		this.toolTipProvider = toolTipProvider;
		return this;
	}

	public JMoScatterChartBuilder setName(String name) {
		this.chartName = name;
		return this;
	}

	/**
	 * Each call builds a new chart from the current settings, handing over the popup action list
	 * itself.
	 */
	public JMoScatterChart getChart() {
		return new JMoScatterChart(objectType, xField, yField, moSet, moFilter, descriptionHandler, title, primaryDatasetName,
				popupActions, explanationProvider, stringifierDescriptionField, secondaryMoSet, secondaryDatasetName, regressionVisible, groupByField, toolTipProvider, chartName);
	}

	/**
	 * The first object's text under this field is appended to each series name.
	 */
	public JMoScatterChartBuilder setStringifierDescriptionField(Field stringifierDescriptionField) {
		this.stringifierDescriptionField = stringifierDescriptionField;
		return this;
	}

	/**
	 * The secondary set is drawn in red over the primary one, with its own regression line.
	 */
	public JMoScatterChartBuilder setSecondaryMoSet(MoSet secondSerieMoSet, String name) {
		this.secondaryMoSet = secondSerieMoSet;
		this.secondaryDatasetName = name;
		return this;
	}

}
