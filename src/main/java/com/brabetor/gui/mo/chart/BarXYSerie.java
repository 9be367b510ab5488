/*
 * Holds the settings of one bar series for an XY chart: its colour, x and y fields, initial
 * selection, and optional legend and filter, and builds its JFreeChart bar renderer. Callers
 * dispatch on the series kind through visit, which hands this object to the visitor's matching
 * overload.
 */
package com.brabetor.gui.mo.chart;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.MoFilter;

import java.awt.Color;

import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;

public class BarXYSerie implements XYSerie {
	private final Color color;
	private final Field yField;
	private final boolean selected;
	private final LegendProvider legendProvider;
	private final MoFilter filter;
	private final Field xField;

	public BarXYSerie(final Color color, final Field yField, final boolean selected, final Field xField, LegendProvider legendProvider, MoFilter filter) {
		this.color = color;
		this.xField = xField;
		this.yField = yField;
		this.selected = selected;
		this.legendProvider = legendProvider;
		this.filter = filter;
	}

	public Field getXField() {
		return xField;
	}

	public XYItemRenderer create() {
		// A margin of 0 leaves no gap between bars, and an outline is drawn around each bar.
		XYBarRenderer xyBarRenderer = new XYBarRenderer(0D);
		xyBarRenderer.setDrawBarOutline(true);
		return xyBarRenderer;
	}

	public MoFilter getFilter() {
		// A null filter is replaced by MoFilter.ALL, so callers never receive null.
		return filter == null ? MoFilter.ALL : filter;
	}

	public Color getColor() {
		return color;
	}

	public boolean isSelected() {
		return selected;
	}

	public Field getYField() {
		return yField;
	}

	public String getLegend() {
		// Without a provider the legend is an empty string rather than null.
		if (legendProvider == null)
			return "";
		return legendProvider.getLegend();
	}

	public void visit(XYSerieVisitor serieVisitor) {
		serieVisitor.visit(this);
	}
}
