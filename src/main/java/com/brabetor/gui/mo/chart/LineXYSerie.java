/*
 * Holds the fixed settings for one line series of an XY chart: the x and y fields, colour,
 * selection flag, legend source, whether it needs the right axis, and the object filter. create()
 * supplies a JFreeChart line renderer, and visit() sends the visitor down its line-series branch,
 * so callers can handle line and bar series alike through XYSerie.
 */
package com.brabetor.gui.mo.chart;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.MoFilter;

import java.awt.Color;

import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

public class LineXYSerie implements XYSerie {
    private final Color color;
    private final Field yField;
    private final boolean isSelected;
    private final Field xField;
    private final LegendProvider legendProvider;
    private final boolean requiresRightAxis;
    private final MoFilter filter;

    public LineXYSerie(Color color, Field yField, boolean isSelected, Field xField, LegendProvider legendProvider, boolean requiresRightAxis, MoFilter filter) {
        this.color = color;
        this.yField = yField;
        this.isSelected = isSelected;
        this.xField = xField;
        this.legendProvider = legendProvider;
        this.requiresRightAxis = requiresRightAxis;
        this.filter = filter;
    }

    public XYItemRenderer create() {
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        // Only series index 0 is styled, which matches XYMoDataset adding at most one series per
        // dataset.
        renderer.setSeriesShapesVisible(0, false);
        return renderer;
    }

    public MoFilter getFilter() {
        // A null filter falls back to MoFilter.ALL, so callers never receive null.
        return filter == null ? MoFilter.ALL : filter;
    }

    public Color getColor() {
        return color;
    }

    public Field getXField() {
        return xField;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public Field getYField() {
        return yField;
    }

    public String getLegend() {
        // Without a provider the legend is the empty string, which XYMoDataset treats as absent
        // and replaces with the field name.
        if (legendProvider == null) return "";
        return legendProvider.getLegend();
    }

    public boolean isRequiresRightAxis() {
        return requiresRightAxis;
    }

    public void visit(XYSerieVisitor serieVisitor) {
        serieVisitor.visit(this);
    }


}
