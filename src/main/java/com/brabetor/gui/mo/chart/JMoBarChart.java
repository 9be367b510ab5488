/*
 * Builds a Swing panel that holds a JFreeChart bar chart of managed objects of one type, plus a
 * vertical toolbar of colored toggle buttons that show or hide each series. The dataset is built
 * first. The filtered objects are sorted if a comparable provider is set, and each serie field is
 * visited per object to add one number under a row key (the legend) and a column key (the category
 * text). The fields that opened new rows are recorded so that colors can be set by row index. The
 * chart, renderer and toolbar are then built from that dataset. refresh repeats the whole build,
 * and it runs whenever the object set is reset for this type.
 */
package com.brabetor.gui.mo.chart;

import com.brabetor.LocaleManager;
import com.brabetor.core.exception.InvalidCodeException;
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
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.SortedMoList;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class JMoBarChart extends JMoAbstractChart {
	private final boolean ascending;
	private final boolean isVertical;
	private final MoComparableProvider comparableProvider;

	/**
	 * Colors looked up by serie field object. The constructor replaces this empty map with the
	 * caller's map, and fields with no entry keep the renderer's automatic paint.
	 */
	private Map colorsBySerieField = new HashMap();
	/**
	 * Serie fields that added a dataset row, in row order.
	 */
	private final List<Field> rowSerieFields = new ArrayList<>();
	private final MoStringifier categoryFieldStringifier;
	/**
	 * Rebuilt by every createChartPanel call. It is null when there is no object set or no
	 * matching object, and then no toolbar is added.
	 */
	private CategoryDataset dataSet;
	private final boolean forceIntegerFormat;
	private final boolean useOperations;
	private final JMoBarChartBuilder.LegendProvider legendProvider;
	/**
	 * Kept so that each rebuilt chart applies the same setting to its category axis.
	 */
	private boolean tickLabelsVisible;

	/**
	 * Stores the flag for later rebuilds and applies it at once to the current chart, if one has
	 * been built.
	 */
	public void setTickLabelsVisible(boolean tickLabelsVisible) {
		this.tickLabelsVisible = tickLabelsVisible;
		if (chart != null) {
			chart.getCategoryPlot().getDomainAxis().setTickLabelsVisible(tickLabelsVisible);
		}
	}

	JMoBarChart(ObjectType objectType,
			MoStringifier categoryFieldStringifier,
			List<Field> serieFields,
			MoSet moSet,
			MoFilter moFilter,
			MoDescriptionHandler descriptionHandler,
			String title,
			boolean showLegend,
			Color backgroundColor,
			Map colorsBySerieField,
			boolean useGradient,
			boolean isPercentFormat,
			boolean forceIntegerFormat,
			boolean ascendingSorted,
			boolean isVertical,
			MoComparableProvider comparableProvider,
			List<Action> popupActions,
			String chartName,
			JMoBarChartBuilder.LegendProvider legendProvider, boolean useOperations, boolean tickLabelsVisible) {

		super(new BorderLayout(),
				serieFields,
				chartName,
				title,
				objectType,
				moSet,
				moFilter,
				descriptionHandler,
				showLegend,
				backgroundColor
				);

		this.categoryFieldStringifier = categoryFieldStringifier;
		this.forceIntegerFormat = forceIntegerFormat;
		this.useOperations = useOperations;
		this.tickLabelsVisible = tickLabelsVisible;

		this.popupActions = popupActions;
		this.useGradient = useGradient;
		this.colorsBySerieField = colorsBySerieField;
		this.isPercentFormat = isPercentFormat;
		this.ascending = ascendingSorted;
		this.isVertical = isVertical;
		this.comparableProvider = comparableProvider;
		this.legendProvider = legendProvider;

		// All assignments above must come first, because building the panel reads the stringifier,
		// the operations flag, the sort settings, the legend provider and the colors.
		this.add(createChartPanel(), BorderLayout.CENTER);
		if (dataSet != null) {
			this.add(createToolbar(), BorderLayout.EAST);
		}
		// Each reset of objects of this type rebuilds the whole chart and toolbar from the current
		// contents.
		moSet.addResetChangeListener(objectType, modifiedType -> refresh());
	}

	/**
	 * Drops the old chart panel and toolbar and rebuilds them by re-reading the objects, so series
	 * hidden through the toolbar are shown again. revalidate makes Swing lay out the new children.
	 */
	public void refresh() {
		removeAll();
		this.add(createChartPanel(), BorderLayout.CENTER);
		if (dataSet != null) {
			this.add(createToolbar(), BorderLayout.EAST);
		}
		revalidate();
	}

	private JToolBar createToolbar() {
		JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);
		if (chart == null || dataSet == null) {
			return toolBar;
		}
		toolBar.addSeparator();
		CategoryPlot plot = this.chart.getCategoryPlot();
		// Renderer 0 is the CustomizedRenderer installed by createChartPanel, so hiding a series
		// there suppresses its bars.
		CategoryItemRenderer serieRenderer = plot.getRenderer(0);

		// Adds one button per dataset row. Row keys are the legend strings from getLegend, which
		// is what makes the String cast hold.
		for (int j = 0; j < dataSet.getRowCount(); ++j) {
			toolBar.add(createColoredButton(serieRenderer, j, (String) dataSet.getRowKey(j), true, null));
		}
		return toolBar;
	}

	/**
	 * Makes a toggle button with a 16x16 icon in the color of series serie, and its state drives
	 * that series' visibility. fill picks a filled square; otherwise the given shape, or a
	 * two-pixel line, is drawn.
	 */
	private JToggleButton createColoredButton(CategoryItemRenderer renderer, final int serie, String name, boolean fill, Shape shape) {
		Paint seriesPaint = renderer.getSeriesPaint(serie);
		// When no paint was set explicitly, the renderer's automatic paint is looked up and
		// pinned, so the icon and the bars keep the same color.
		if (seriesPaint == null) {
			AbstractRenderer abstractRenderer = (AbstractRenderer) renderer;
			seriesPaint = abstractRenderer.lookupSeriesPaint(serie);
			renderer.setSeriesPaint(serie, seriesPaint);
		}
		// creates image.
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2D = image.createGraphics();
		if (fill) {
			g2D.setPaint(seriesPaint);
			// The square is inset one pixel inside a gray border: the fill covers pixels 1 to 14
			// and the border 0 to 15.
			g2D.fillRect(1, 1, 14, 14);
			g2D.setColor(Color.GRAY);
			g2D.drawRect(0, 0, 15, 15);
		} else {
			g2D.setPaint(seriesPaint);
			if (shape != null) {
				// Shapes are taken as centered on the origin, so moving them by (8, 8) centers
				// them in the icon.
				shape = AffineTransform.getTranslateInstance(8.0, 8.0).createTransformedShape(shape);
				g2D.draw(shape);
			} else {
				g2D.drawLine(1, 7, 14, 7);
				g2D.drawLine(1, 8, 14, 8);
				g2D.setColor(Color.GRAY);
				g2D.drawRect(0, 0, 15, 15);
			}
		}
		g2D.dispose();

		final JToggleButton colorButton = new JToggleButton(new ImageIcon(image));
		colorButton.setSelected(true);
		colorButton.setEnabled(true);

		// Starts visible so that the renderer agrees with the selected button.
		renderer.setSeriesVisible(serie, true);

		// Selecting the button shows the series and deselecting it hides it; CustomizedRenderer
		// then skips that series' bars.
		colorButton.addActionListener(e -> renderer.setSeriesVisible(serie, colorButton.isSelected()));
		colorButton.setToolTipText(name);
		return colorButton;
	}

	/**
	 * Rebuilds the dataset, then builds a bar chart around it with the configured colors, fonts
	 * and number format. It returns an empty panel when there is nothing to chart.
	 */
	private JPanel createChartPanel() {
		dataSet = createDataSet(moSet);
		if (dataSet == null) {
			return new JPanel();
		}
		PlotOrientation orientation = this.isVertical ? PlotOrientation.VERTICAL : PlotOrientation.HORIZONTAL;

		// The axis labels are empty, the legend follows showLegend, and tooltips and URL
		// generation are enabled.
		chart = ChartFactory.createBarChart(
				title,
				"",
				"",
				dataSet,
				orientation,
				showLegend,
				true,
				true);

		chart.setBackgroundPaint(backgroundColor);
		final CategoryPlot plot = chart.getCategoryPlot();

		plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

		plot.setBackgroundPaint(backgroundColor);

		// Replaces the default renderer so that series toggled off in the toolbar are not drawn.
		final BarRenderer barRenderer = new CustomizedRenderer();
		plot.setRenderer(barRenderer);

		// A bar takes at most 25% of the axis length, and the bars in one category touch with no
		// gap.
		barRenderer.setMaximumBarWidth(0.25);
		barRenderer.setItemMargin(0.0);

		// Must run after setRenderer, since the paints are set on this renderer by row index.
		initSeriesColors(barRenderer);
		NumberAxis rangeAxis = ((NumberAxis) plot.getRangeAxis());
		rangeAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits(LocaleManager.getInstance().getCurrentLocal()));

		// Percent labels show fractions as percentages, so 0.25 appears as 25%, with
		// getPrecision() fraction digits. forceIntegerFormat keeps the default format instead.
		if (isPercent() && !forceIntegerFormat) {
			NumberFormat percentInstance = NumberFormat.getPercentInstance(LocaleManager.getInstance().getCurrentLocal());
			percentInstance.setMaximumFractionDigits(getPrecision());
			rangeAxis.setNumberFormatOverride(percentInstance);
		}

		// Long category names wrap to at most three lines and are drawn rotated 45 degrees upward.
		plot.getDomainAxis().setMaximumCategoryLabelLines(3);
		plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		plot.getDomainAxis().setTickLabelsVisible(this.tickLabelsVisible);

		ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setName(chartName);

		addPopupMenus(chartPanel);

		chart.getTitle().setFont(chart.getTitle().getFont().deriveFont(12.0f).deriveFont(Font.PLAIN));
		// The chart has no legend when showLegend is false, so the legend font is only set when a
		// legend exists.
		if (showLegend) {
			chart.getLegend().setItemFont(chart.getLegend().getItemFont().deriveFont(10.0f).deriveFont(Font.PLAIN));
		}
		return chartPanel;
	}

	/**
	 * Series index i is the position of the field in rowSerieFields, which follows the dataset row
	 * order.
	 */
	private void initSeriesColors(AbstractRenderer barRenderer) {
		int count = this.rowSerieFields.size();
		for (int i = 0; i < count; i++) {
			Field simpleField = this.rowSerieFields.get(i);
			// Example: fields A and B, where only B has a color, fill rows 0 and 1. Row 1 gets B's
			// color and row 0 keeps the automatic paint.
			Color color = (Color) this.colorsBySerieField.get(simpleField);
			if (color != null) {
				if (this.useGradient) {
					// With useGradient, the color is paired with light gray in a GradientPaint
					// instead of being used as a plain color.
					GradientPaint gradientPaint = new GradientPaint(0, 0, color, 0, 0, Color.lightGray);
					barRenderer.setSeriesPaint(i, gradientPaint);
				} else {
					barRenderer.setSeriesPaint(i, color);
				}
			}
		}
	}

	/**
	 * Returns null when there is no object set or the filter leaves no object, which makes
	 * createChartPanel show an empty panel.
	 */
	private DefaultCategoryDataset createDataSet(MoSet moSet) {
		if (moSet == null) {
			return null;
		}
		List<ManagedObject> mosToDisplay = moSet.getAll(this.objectType, moFilter);
		if (mosToDisplay.isEmpty()) {
			return null;
		}

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		addAllDataFromMoSet(moSet, dataset);
		return dataset;
	}

	private void addAllDataFromMoSet(MoSet moSet, DefaultCategoryDataset dataset) {
		Iterator mosToDisplayIterator;
		// Cleared because each rebuild starts a new dataset whose row indexes start again at zero.
		rowSerieFields.clear();
		List<ManagedObject> mosToDisplay = moSet.getAll(objectType, moFilter);

		// With a comparable provider, the objects are sorted in the requested direction.
		// Categories are added in first-seen order, so this sorting sets the bar order.
		if (this.comparableProvider != null) {
			SortedMoList sortedMosToDisplay = new SortedMoList(mosToDisplay, this.comparableProvider, descriptionHandler, this.ascending, moSet);
			mosToDisplayIterator = sortedMosToDisplay.iterator();
		} else {
			mosToDisplayIterator = mosToDisplay.iterator();
		}
		// One visitor is reused for all objects, so update must give it the current object before
		// each visit.
		SerieFieldDataSetCreationVisitor creationVisitor = new SerieFieldDataSetCreationVisitor(dataset);
		while (mosToDisplayIterator.hasNext()) {
			ManagedObject mo = (ManagedObject) mosToDisplayIterator.next();
			for (Field field : serieFields) {
				creationVisitor.update(mo);
				// A field is recorded only when its visit opened a new row. Example: fields A
				// (double, legend "Cost") and S (string). The first object adds row 0 for A, S
				// adds nothing, and later objects reuse row 0, so rowSerieFields is [A] and each
				// list index matches its row index.
				int rowCount = dataset.getRowCount();
				field.safeVisitField(creationVisitor);
				if (dataset.getRowCount() > rowCount) {
					rowSerieFields.add(field);
				}
			}
		}
	}

	/**
	 * Adds one dataset value per visited numeric field, for the object last given to update.
	 */
	private class SerieFieldDataSetCreationVisitor implements FieldVisitor {
		private final DefaultCategoryDataset dataset;
		private ManagedObject mo;

		private SerieFieldDataSetCreationVisitor(DefaultCategoryDataset dataset) {
			this.dataset = dataset;
		}

		void update(ManagedObject mo) {
			this.mo = mo;
		}

		/**
		 * Date, boolean, short, string and link fields add nothing, so they never produce a row.
		 * Only integer, float, double and long fields are charted.
		 */
		public void visitDate(DateField field) throws Exception {
		}

		public void visitBoolean(BooleanField field) throws Exception {
		}

		public void visitInteger(IntegerField field) throws Exception {
			setValue(field);
		}

		public void visitShort(ShortField field) throws Exception {
		}

		public void visitString(StringField field) throws Exception {
		}

		public void visitFloat(FloatField field) throws Exception {
			setValue(field);
		}

		public void visitDouble(DoubleField field) throws Exception {
			setValue(field);
		}

		public void visitLink(LinkField field) throws Exception {
		}

		public void visitLong(LongField field) throws Exception {
			setValue(field);
		}

		public void visitLongLink(LongLinkField field) throws Exception {

		}

		/**
		 * Without operations, or when the field has no accessor, the raw field value is charted.
		 * Otherwise the accessor decides how the value is computed.
		 */
		private void setValue(Field field) {
			if (!JMoBarChart.this.useOperations) {
				addValue((Number) mo.get(field), field);
				return;
			}

			TableModels.Accessor accessor = TableModels.getAccessor(field);
			if (accessor == null) {
				addValue((Number) mo.get(field), field);
			} else {
				handleOperations(field, accessor);
			}
		}

		/**
		 * Supported accessors give a number either from a distant field or from an operation
		 * evaluated on the object within the whole object set. Link and dynamic accessors raise
		 * InvalidCodeException.
		 */
		private void handleOperations(final Field field, TableModels.Accessor accessor) {
			accessor.safeVisit(new TableModels.AccessorVisitor() {
				public void acceptSimple(SimpleAccessor simpleAccessor) {
					// Both the value and the legend come from the distant field, while
					// rowSerieFields still records the serie field.
					Object value = mo.get(simpleAccessor.getDistantField());
					addValue((Number) value, simpleAccessor.getDistantField());
				}

				public void acceptSimpleLinkWithDefaultStringifier(SimpleLinkDefaultNameAccessor simpleAccessor) {
					throw new InvalidCodeException("Not supported");
				}

				public void acceptSimpleLink(SimpleLinkAccessor simpleLinkAccessor) {
					throw new InvalidCodeException("Not supported");
				}

				public void acceptJoinedSimpleKey(JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {
					addValue((Number) joinedSimpleKeyAccessor.getOperation().eval(mo, moSet), field);
				}

				public void acceptJoinedMultipleKey(JoinedMultipleKeyAccessor multipleKeyAccessor) {
					addValue((Number) multipleKeyAccessor.getOperation().eval(mo, moSet), field);
				}

				public void acceptOperator(OperatorAccessor operatorAccessor) {
					addValue((Number) operatorAccessor.getOperation().eval(mo, moSet), field);
				}

				public void acceptProviderBasedAccessor(ProviderBasedAccessor providerBasedAccessor) {
					addValue((Number) providerBasedAccessor.getOperation().eval(mo, moSet), field);
				}

				public void acceptDynamic(DynamicAccessor dynamicAccessor) {
					throw new InvalidCodeException("Not supported");
				}

			});
		}

		/**
		 * The category is the object's stringified text, with null becoming an empty string, and a
		 * null value is charted as 0.0.
		 */
		private void addValue(Number fieldValue, Field field) {
			String category = categoryFieldStringifier.toString(mo, moSet);
			if (category == null) {
				category = "";
			}
			if (fieldValue == null) {
				fieldValue = Double.valueOf(0.0D);
			}
			// The row key is the legend and the column key is the category. A later object with
			// the same category and legend replaces the earlier value.
			dataset.addValue(fieldValue, getLegend(field), category);
		}

		/**
		 * Takes the legend text from the provider, with null becoming an empty string and line
		 * breaks turned into spaces, so a two-line name "Net" / "Total" becomes "Net Total".
		 */
		private String getLegend(Field field) {
			String name = legendProvider.getLegend(field, descriptionHandler, moSet);
			if (name == null) {
				name = "";
			}
			return name.replace('\n', ' ');
		}
	}

	/**
	 * Draws an item only when its row's series is visible, which is how the toolbar's toggle
	 * buttons hide bars.
	 */
	private static class CustomizedRenderer extends BarRenderer {
		@Override
		public void drawItem(Graphics2D g2, CategoryItemRendererState state, Rectangle2D dataArea, CategoryPlot plot, CategoryAxis domainAxis, ValueAxis rangeAxis,
				CategoryDataset dataset, int row, int column, int pass) {
			if (isSeriesVisible(row)) {
				super.drawItem(g2, state, dataArea, plot, domainAxis, rangeAxis, dataset, row, column, pass);
			}
		}
	}
}
