/*
 * Collects the settings of a histogram chart through chained calls and hands them all to the
 * JMoHistoChart constructor in getChart. Only the object type, the primary set and the description
 * handler are required. Every other setting has a default: all objects, a fixed background colour,
 * an empty title, legend shown, horizontal bars and no gradient. Series appear in the order
 * addSerieField is called.
 */
package com.brabetor.gui.mo.chart;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

public class JMoHistoChartBuilder {

    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final ObjectType objectType;
    private final List<Field> serieFields;
    private final Map<AbstractField, Color> colorsBySerieField;
    /**
     * Passed as is to the chart, which appends its own two interval actions to this same list.
     */
    private final List<Action> popupActions = new ArrayList<>();
    private MoFilter moFilter = MoFilter.ALL;
    /**
     * Replaced by setBackgroundColor. useDefaultBackgroundColor sets it to null, so the chart
     * skips its background calls.
     */
    private Color backgroundColor = new Color(0xFFF9EE);
    private String title = "";
    private boolean showLegend = true;
    private boolean isVertical = false;
    private boolean useGradient;
    private String primaryDatasetName;
    private MoSet secondaryMoSet;
    private String secondaryDatasetName;
    private ExplanationProvider explanationProvider;
    private Field stringifierSerieField;
    private String chartName = "";

    private JMoHistoChartBuilder(ObjectType objectType, MoSet moSet, MoDescriptionHandler descriptionHandler) {
        this.moSet = moSet;
        this.objectType = objectType;
        serieFields = new ArrayList<>();
        this.descriptionHandler = descriptionHandler;
        colorsBySerieField = new HashMap<>();
    }

    public static JMoHistoChartBuilder init(ObjectType objectType, MoSet moSet, MoDescriptionHandler descriptionHandler) {
        return new JMoHistoChartBuilder(objectType, moSet, descriptionHandler);
    }

    /**
     * The overloads accept only decimal and integer fields, whose values the chart reads as
     * numbers.
     */
    public JMoHistoChartBuilder addSerieField(AbstractDecimalField field) {
        serieFields.add(field);
        return this;
    }

    public JMoHistoChartBuilder addSerieField(IntegerField field) {
        serieFields.add(field);
        return this;
    }

    /**
     * Records the colour keyed by the field before adding it. Adding the same field twice keeps
     * the last colour, and the chart then builds a single series for it, since both entries get
     * the same name.
     */
    public JMoHistoChartBuilder addSerieField(AbstractDecimalField field, Color color) {
        colorsBySerieField.put(field, color);
        return addSerieField(field);
    }

    public JMoHistoChartBuilder addSerieField(IntegerField field, Color color) {
        colorsBySerieField.put(field, color);
        return addSerieField(field);
    }

    public JMoHistoChartBuilder setPrimaryMoSetName(String primaryDatasetName) {
        this.primaryDatasetName = primaryDatasetName;
        return this;
    }

    /**
     * The secondary set only adds series. Unless the two sets have distinct non-empty names,
     * series of the same field in both sets get the same name and the secondary one replaces the
     * primary.
     */
    public JMoHistoChartBuilder setSecondaryMoSet(MoSet secondaryMoSet, String secondaryDatasetName) {
        this.secondaryMoSet = secondaryMoSet;
        this.secondaryDatasetName = secondaryDatasetName;
        return this;
    }

    /**
     * The text is fixed here, but the provider is still queried on every rebuild; an empty text
     * shows no annotation.
     */
    public JMoHistoChartBuilder setExplanation(final String explanation) {
        this.explanationProvider = () -> explanation;
        return this;
    }

    public JMoHistoChartBuilder setExplanation(ExplanationProvider explanationProvider) {
        this.explanationProvider = explanationProvider;
        return this;
    }

    public JMoHistoChartBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public JMoHistoChartBuilder useGradient() {
        this.useGradient = true;
        return this;
    }

    public JMoHistoChartBuilder setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public JMoHistoChartBuilder useDefaultBackgroundColor() {
        this.backgroundColor = null;
        return this;
    }

    public JMoHistoChartBuilder setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
        return this;
    }

    public JMoHistoChartBuilder setMoFilter(MoFilter moFilter) {
        this.moFilter = moFilter;
        return this;
    }

    /**
     * Each call builds a new chart that shares this builder's lists and colour map rather than
     * copies, and each one appends two more interval actions to the shared popup list.
     */
    public JMoHistoChart getChart() {
        return new JMoHistoChart(objectType, serieFields, moSet, secondaryMoSet, moFilter, descriptionHandler, title, showLegend,
            backgroundColor, colorsBySerieField, useGradient, isVertical, popupActions, primaryDatasetName, secondaryDatasetName,
            explanationProvider, stringifierSerieField, chartName);
    }

    public JMoHistoChartBuilder setVertical() {
        this.isVertical = true;
        return this;
    }

    public JMoHistoChartBuilder addPopupAction(Action action) {
        popupActions.add(action);
        return this;
    }

    /**
     * When set, a series from a named set gets this field's text for the first filtered object of
     * that set after the set name.
     */
    public JMoHistoChartBuilder setStringifierSerieField(Field stringifierSerieField) {
        this.stringifierSerieField = stringifierSerieField;
        return this;

    }

    /**
     * Used as the component name of the chart panel.
     */
    public JMoHistoChartBuilder setName(String name) {
        this.chartName = name;
        return this;
    }
}
