/*
 * Collects the settings for a JMoBarChart through chained calls and creates the chart in getChart.
 * init fixes the object type, the category text, the object set and the description handler. The
 * other calls only change defaults or add serie fields, colors and popup actions, so they may come
 * in any order before getChart. Each getChart call builds a new chart from the current settings.
 */
package com.brabetor.gui.mo.chart;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.tables.headers.TableModelsColumnsHelper;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

public class JMoBarChartBuilder {
	private final MoStringifier categoryStringifier;
	private final MoSet moSet;
	/**
	 * Defaults are every object, a light cream background, an empty title, a shown legend, plain
	 * number format, no sorting, horizontal bars, visible tick labels and no operations.
	 */
	private MoFilter moFilter = MoFilter.ALL;
	private final MoDescriptionHandler descriptionHandler;
	private final ObjectType objectType;
	private final List<Field> serieFields;
	private Color backgroundColor = new Color(255, 249, 238);
	private String title = "";
	private boolean showLegend = true;
	private final Map<AbstractField, Color> colorsBySerieField;
	private boolean isPercentFormat = false;
	private boolean forceIntegerFormat = false;
	private MoComparableProvider comparableProvider;
	private boolean ascending = false;
	private boolean isVertical = false;
	private boolean useGradient;
	private String name;
	private final List<Action> popupActions = new ArrayList<>();
	private LegendProvider legendProvider = LegendProvider.DEFAULT;
	private boolean useOperations = false;
	private boolean tickLabelsVisible = true;

	/**
	 * Uses the description handler's stringifier for the field as the category text of each
	 * object.
	 */
	public static JMoBarChartBuilder init(ObjectType objectType, StringField categoryField, MoSet moSet, MoDescriptionHandler descriptionHandler) {
		return new JMoBarChartBuilder(objectType, descriptionHandler.getStringifier((Field) categoryField), moSet, descriptionHandler);
	}

	public static JMoBarChartBuilder init(ObjectType objectType, MoStringifier categoryStringified, MoSet moSet, MoDescriptionHandler descriptionHandler) {
		return new JMoBarChartBuilder(objectType, categoryStringified, moSet, descriptionHandler);
	}

	private JMoBarChartBuilder(ObjectType objectType, MoStringifier categoryStringifier, MoSet moSet, MoDescriptionHandler descriptionHandler) {
		this.categoryStringifier = categoryStringifier;
		this.moSet = moSet;
		this.objectType = objectType;
		this.serieFields = new ArrayList<Field>();
		this.descriptionHandler = descriptionHandler;
		this.colorsBySerieField = new HashMap<AbstractField, Color>();
	}

	/**
	 * Only decimal and integer fields can be added as series. A null field is ignored, so callers
	 * can pass optional fields without checking.
	 */
	public JMoBarChartBuilder addSerieField(AbstractDecimalField field) {
		if (field == null) {
			return this;
		}
		this.serieFields.add(field);
		return this;
	}

	public JMoBarChartBuilder addSerieField(IntegerField field) {
		if (field == null) {
			return this;
		}
		this.serieFields.add(field);
		return this;
	}

	/**
	 * Records the bar color before adding the field, and a null field adds neither. A second color
	 * for the same field replaces the first.
	 */
	public JMoBarChartBuilder addSerieField(AbstractDecimalField field, Color color) {
		if (field == null) {
			return this;
		}
		this.colorsBySerieField.put(field, color);
		return this.addSerieField(field);
	}

	public JMoBarChartBuilder addSerieField(IntegerField field, Color color) {
		if (field == null) {
			return this;
		}
		this.colorsBySerieField.put(field, color);
		return this.addSerieField(field);
	}

	public JMoBarChartBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public JMoBarChartBuilder useGradient() {
		this.useGradient = true;
		return this;
	}

	public JMoBarChartBuilder setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	public JMoBarChartBuilder setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
		return this;
	}

	public JMoBarChartBuilder setMoFilter(MoFilter moFilter) {
		this.moFilter = moFilter;
		return this;
	}

	public JMoBarChartBuilder setPercentFormat(boolean isPercentFormat) {
		this.isPercentFormat = isPercentFormat;
		return this;
	}

	public JMoBarChartBuilder forceIntegerFormat() {
		this.forceIntegerFormat  = true;
		return this;
	}

	/**
	 * Sorts the objects by the given field's values through MoComparableProviderImpl, and that
	 * order sets the bar order along the category axis.
	 */
	public JMoBarChartBuilder setComparableField(Field sortableField, boolean ascending) {
		this.ascending  = ascending;
		this.comparableProvider = new MoComparableProviderImpl(sortableField);
		return this;
	}

	public JMoBarChartBuilder setComparableProvider(MoComparableProvider comparableProvider, boolean ascending) {
		this.ascending = ascending;
		this.comparableProvider = comparableProvider;
		return this;
	}

	/**
	 * Only changes the direction; the objects stay unsorted unless a comparable provider has been
	 * set.
	 */
	public JMoBarChartBuilder setAscendingSort(boolean ascending) {
		this.ascending = ascending;
		return this;
	}

	public JMoBarChartBuilder setVertical() {
		this.isVertical = true;
		return this;
	}

	public JMoBarChartBuilder addPopupAction(Action action) {
		this.popupActions.add(action);
		return this;
	}

	public JMoBarChartBuilder setName(String name) {
		this.name = name;
		return this;
	}

	public JMoBarChartBuilder useOperations() {
		this.useOperations = true;
		return this;
	}

	/**
	 * Cannot be chained, since it returns nothing; call it on its own before getChart.
	 */
	public void hideTickLabels() {
		this.tickLabelsVisible = false;
	}

	/**
	 * The chart keeps this builder's color map, so colors added later through this builder are
	 * used by the chart's next rebuild.
	 */
	public JMoBarChart getChart() {
		return new JMoBarChart(this.objectType,
					this.categoryStringifier,
					this.serieFields,
					this.moSet,
					this.moFilter,
					this.descriptionHandler,
					this.title,
					this.showLegend,
					this.backgroundColor,
					this.colorsBySerieField,
					this.useGradient,
					this.isPercentFormat,
					this.forceIntegerFormat,
					this.ascending,
					this.isVertical,
					this.comparableProvider,
					this.popupActions,
					this.name,
					this.legendProvider,
					this.useOperations,
					this.tickLabelsVisible);
	}

	/**
	 * Replaces the source of legend text. The result becomes the dataset row key, so fields with
	 * equal legends share one row.
	 */
	public JMoBarChartBuilder setLegendProvider(LegendProvider legendProvider) {
		this.legendProvider = legendProvider;
		return this;
	}

	public interface LegendProvider {

		/**
		 * Names a field by its table column name when it has an accessor, and by the description
		 * handler's name otherwise.
		 */
		public static LegendProvider DEFAULT = new LegendProvider() {
			public String getLegend(Field field, MoDescriptionHandler descriptionHandler, MoSet moSet) {
				TableModels.Accessor accessor = TableModels.getAccessor(field);
				if (accessor == null) {
					return descriptionHandler.getName(field);
				}
				return TableModelsColumnsHelper.getName(accessor, descriptionHandler, moSet);
			}
		};

		String getLegend(Field field, MoDescriptionHandler descriptionHandler, MoSet moSet);
	}
}
