/*
 * Base Swing panel for charts over a set of model objects; chart and popupActions are not assigned
 * here, so getChart and addPopupMenus rely on a subclass setting them first. The format helpers
 * run a field visitor over the series fields, and only float and double fields contribute percent,
 * integer or precision settings. The button helpers build 16-pixel toggles that show or hide a
 * renderer series, and a toggle that adds or removes a text annotation on the chart's XY plot.
 */
package com.brabetor.gui.mo.chart;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIResource;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;

public abstract class JMoAbstractChart extends JPanel {

	protected List<Field> serieFields;
	/**
	 * isPercentFormat forces percent formatting in both isPercent methods, whatever the fields
	 * say.
	 */
	protected boolean isPercentFormat, useGradient;
	protected List<Action> popupActions;
	protected List callbacks;
	protected JFreeChart chart;
	protected String chartName;
	protected Color backgroundColor;
	protected String title;
	protected boolean showLegend;
	protected ObjectType objectType;
	protected MoSet moSet;
	protected MoFilter moFilter;
	protected MoDescriptionHandler descriptionHandler;

	protected JMoAbstractChart(LayoutManager layoutManager, List<Field> serieFields, String chartName, String title, ObjectType objectType, MoSet moSet, MoFilter moFilter, MoDescriptionHandler descriptionHandler, boolean showLegend, Color backgroundColor) {
		super(layoutManager);
		this.serieFields = serieFields;
		this.chartName = chartName;
		this.objectType = objectType;
		this.moSet = moSet;
		this.moFilter = moFilter;
		this.descriptionHandler = descriptionHandler;
		this.title = title;
		this.showLegend = showLegend;
		this.backgroundColor = backgroundColor;
	}

	protected JFreeChart getChart() {
		return chart;
	}

	/**
	 * Percent only if every series field reports percent or isPercentFormat is set; an empty list
	 * gives true because the loop never clears the start value, and any non-floating field makes
	 * it false.
	 */
	protected boolean isPercent() {
		boolean tmpIsPercentFormat = true;
		for (Field field : serieFields) {
			SerieFieldIsPercentFormatVisitor percentFormatVisitor = new SerieFieldIsPercentFormatVisitor();
			field.safeVisitField(percentFormatVisitor);
			tmpIsPercentFormat = tmpIsPercentFormat && percentFormatVisitor.isPercent();
		}
		return isPercentFormat || tmpIsPercentFormat;
	}

	/**
	 * True only when every series field is a float or double with an integer format; an empty list
	 * yields true, and isPercentFormat plays no part.
	 */
	protected boolean isInteger() {
		boolean tmpIsIntegerFormat = true;
		for (Field field : serieFields) {
			SerieFieldIsPercentFormatVisitor percentFormatVisitor = new SerieFieldIsPercentFormatVisitor();
			field.safeVisitField(percentFormatVisitor);
			tmpIsIntegerFormat = tmpIsIntegerFormat && percentFormatVisitor.isInteger();
		}
		return tmpIsIntegerFormat;
	}

	protected boolean isPercent(final Field field) {
		SerieFieldIsPercentFormatVisitor percentFormatVisitor = new SerieFieldIsPercentFormatVisitor();
		field.safeVisitField(percentFormatVisitor);
		return isPercentFormat || percentFormatVisitor.isPercent();
	}

	/**
	 * Largest visitor precision across the series starting from 0, e.g. format precisions 4 and 3
	 * give max(2, 1) = 2; with no floating fields the result is 0.
	 */
	protected int getPrecision() {
		int precision = 0;
		for (Field field : serieFields) {
			SerieFieldIsPercentFormatVisitor percentFormatVisitor = new SerieFieldIsPercentFormatVisitor();
			field.safeVisitField(percentFormatVisitor);
			precision = Math.max(precision, percentFormatVisitor.precision);
		}
		return precision;
	}

	/**
	 * Gives 0 for fields other than float or double, since the visitor's precision keeps its
	 * default.
	 */
	protected int getPrecision(final Field field) {
		SerieFieldIsPercentFormatVisitor percentFormatVisitor = new SerieFieldIsPercentFormatVisitor();
		field.safeVisitField(percentFormatVisitor);
		return Math.max(0, percentFormatVisitor.precision);
	}

	/**
	 * Records format settings only in visitFloat and visitDouble; every other field kind leaves
	 * percent and integer false and precision 0.
	 */
	private static class SerieFieldIsPercentFormatVisitor implements FieldVisitor {
		private boolean percent = false;
		private boolean isInteger = false;
		private int precision;

		boolean isPercent() {
			return percent;
		}

		boolean isInteger() {
			return isInteger;
		}

		public void visitDate(final DateField field) throws Exception {
		}

		public void visitBoolean(final BooleanField field) throws Exception {
		}

		public void visitInteger(final IntegerField field) throws Exception {
		}

		public void visitShort(final ShortField field) throws Exception {
		}

		public void visitString(final StringField field) throws Exception {
		}

		public void visitFloat(final FloatField field) throws Exception {
			percent = field.getDoubleDisplayFormat().isPercent();
			isInteger = field.getDoubleDisplayFormat().isInteger();
			// Stores two less than the format's precision, floored at 0, e.g. 5 becomes 3 and 1
			// becomes 0.
			precision = Math.max(field.getDoubleDisplayFormat().getPrecision() - 2, 0);
		}

		public void visitDouble(final DoubleField field) throws Exception {
			percent = field.getDoubleDisplayFormat().isPercent();
			isInteger = field.getDoubleDisplayFormat().isInteger();
			precision = Math.max(field.getDoubleDisplayFormat().getPrecision() - 2, 0);
		}

		public void visitLink(final LinkField linkField) throws Exception {
		}

		public void visitLong(final LongField field) throws Exception {
		}

		public void visitLongLink(final LongLinkField longLinkField) throws Exception {
		}
	}

	/**
	 * Appends popupActions to the chart panel's existing menu, with a separator first only when
	 * there is at least one action.
	 */
	protected void addPopupMenus(ChartPanel chartPanel) {
		final JPopupMenu popupMenu = chartPanel.getPopupMenu();
		if (!popupActions.isEmpty())
			popupMenu.addSeparator();
		for (Action action : popupActions)
			popupMenu.add(action);
	}

	protected JToggleButton createColoredButton(final XYItemRenderer renderer, final int serie, final String name, final boolean fill, Shape shape, boolean isSelected, boolean isEnabled) {
		// When the renderer has no explicit paint for this series, the looked-up paint is stored
		// back so the button and the plotted series share one colour; the cast requires an
		// AbstractRenderer.
		Paint seriesPaint = renderer.getSeriesPaint(serie);
		if (seriesPaint == null) {
			AbstractRenderer abstractRenderer = (AbstractRenderer) renderer;
			seriesPaint = abstractRenderer.lookupSeriesPaint(serie);
			renderer.setSeriesPaint(serie, seriesPaint);
		}
		final BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2D = image.createGraphics();
		// Filled style: a 14-pixel colour square inside a gray 16-pixel border.
		if (fill) {
			g2D.setPaint(seriesPaint);
			g2D.fillRect(1, 1, 14, 14);
			g2D.setColor(Color.GRAY);
			g2D.drawRect(0, 0, 15, 15);
		} else {
			g2D.setPaint(seriesPaint);
			if (shape != null) {
				// Moving the shape by 8,8, the image centre, puts a shape centred on the origin in
				// the middle of the icon; this branch draws no gray border.
				shape = AffineTransform.getTranslateInstance(8D, 8D).createTransformedShape(shape);
				g2D.draw(shape);
			} else {
				// Without a shape, a two-pixel-thick horizontal line across the middle stands for
				// the series.
				g2D.drawLine(1, 7, 14, 7);
				g2D.drawLine(1, 8, 14, 8);
				g2D.setColor(Color.GRAY);
				g2D.drawRect(0, 0, 15, 15);
			}
		}
		g2D.dispose();
		final JToggleButton colorButton = new JToggleButton(new ImageIcon(image));
		colorButton.setSelected(isSelected);
		colorButton.setEnabled(isEnabled);
		// Series visibility follows the initial selection at once, and the listener keeps it in
		// step with each toggle.
		renderer.setSeriesVisible(serie, isSelected);
		colorButton.addActionListener(e -> renderer.setSeriesVisible(serie, colorButton.isSelected()));
		colorButton.setToolTipText(name);
		return colorButton;
	}

	/**
	 * Changes the plot of the chart argument, not the chart field; a null annotation yields a
	 * disabled button whose listener does nothing.
	 */
	protected JToggleButton createShowAnnotation(final XYTopRightTextAnnotation annotation, final JFreeChart chart) {
		final JToggleButton showDetailBtn = new JToggleButton(IconsResource.getImageIcon("help.icon"));
		showDetailBtn.setToolTipText(GUIResource.getGuiString("series.distribution.detail"));
		showDetailBtn.addActionListener(e -> {
			if (annotation == null)
				return;
			if (showDetailBtn.isSelected())
				chart.getXYPlot().addAnnotation(annotation);
			else
				chart.getXYPlot().removeAnnotation(annotation);
		});
		// Starts selected when there is an annotation, as the charts add it to the plot before
		// building this button, so the first click removes it.
		showDetailBtn.setSelected(annotation != null);
		showDetailBtn.setEnabled(annotation != null);
		return showDetailBtn;
	}
}
