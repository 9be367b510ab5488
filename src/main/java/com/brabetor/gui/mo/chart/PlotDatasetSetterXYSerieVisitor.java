/*
 * Puts one dataset on an XYPlot at a given index and chooses its range axis by series kind,
 * through double dispatch. A line series uses the default axis unless it asks for the right axis
 * and has data. A bar series always wraps the data in an XYBarDataset, maps to the right axis
 * (index 1) and gets a grey marker at zero. The right axis is created at most once per visitor
 * instance.
 */
package com.brabetor.gui.mo.chart;

import java.awt.Color;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.ui.Layer;

class PlotDatasetSetterXYSerieVisitor implements XYSerieVisitor {
    private final XYPlot plot;
    private final int currentCount;
    private final XYMoDataset dataset;
    private NumberAxis rightAxis;

    PlotDatasetSetterXYSerieVisitor(XYPlot plot, int currentCount, XYMoDataset dataset) {
        this.plot = plot;
        this.currentCount = currentCount;
        this.dataset = dataset;
    }

    public void visit(LineXYSerie lineXYSerie) {
        // An empty dataset creates no right axis, so no axis appears with nothing plotted on it.
        if (lineXYSerie.isRequiresRightAxis() && !dataset.isEmpty()) {
            initRightAxisIfNecessary();
        }
        plot.setDataset(currentCount, dataset);
        if (lineXYSerie.isRequiresRightAxis() && !dataset.isEmpty()) {
            // This runs after initRightAxisIfNecessary, so axis index 1 already exists when the
            // dataset is mapped to it.
            plot.mapDatasetToRangeAxis(currentCount, 1);
        }
    }

    public void visit(BarXYSerie barXYSerie) {
        initRightAxisIfNecessary();
        final XYBarDataset barDataset = new XYBarDataset(dataset,10000000);
        plot.setDataset(currentCount, barDataset);
        plot.mapDatasetToRangeAxis(currentCount, 1);
        
        ValueMarker marker = new ValueMarker(0);
        marker.setPaint(Color.GRAY);
        plot.addRangeMarker(currentCount, marker, Layer.FOREGROUND);
    }

    private void initRightAxisIfNecessary() {
        // Later series that need the right axis reuse the first NumberAxis instead of replacing
        // it.
        if(rightAxis !=null) return;
        rightAxis = new NumberAxis();
        plot.setRangeAxis(1, rightAxis);
    }
}
