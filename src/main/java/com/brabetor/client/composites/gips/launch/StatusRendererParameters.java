/*
 * Gives the table-cell style of the calculation status for each row, for one period. Firm rows
 * keep the default colours and a plain font. Rows of a deactivated composite, or rows not eligible
 * for the period, are grey and italic. All other rows get a green background when the result
 * aggregator has a result for the period, and red otherwise. The checks follow the same order as
 * the status stringifier, so colour and text agree.
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gips.CompositeAndSettingType;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

/**
 * Renderer qui indique si un calcul a déjà été effectué ou non pour un élément de setting
 */
class StatusRendererParameters implements RendererParameters {

	private final Integer periodId;
	private final ResultAggregator resultAggregator;
	private final ReadOnlyMoSet moSet;

	StatusRendererParameters(Integer periodId, ResultAggregator resultAggregator, ReadOnlyMoSet moSet) {
		this.periodId = periodId;
		this.resultAggregator = resultAggregator;
		this.moSet = moSet;
	}

	public Style getStyle(final ManagedObject compositeAndSettingMo) {

		// A new anonymous Style is created for each call and captures the row. Each of its methods
		// queries the aggregator again, so the style reflects the aggregator's state when the cell
		// is painted.
		return new Style() {

			public Color getForegroundColor(boolean selected) {

				// Returning null leaves the foreground of firm rows to the table default.
				if (CompositeAndSettingType.isFirmMo(compositeAndSettingMo))
					return null;

				if (resultAggregator.isDesactivatedComposite(compositeAndSettingMo)
						|| resultAggregator.isNotEligiblePeriod(compositeAndSettingMo, periodId)) {
					return Color.GRAY;
				} else
					return selected ? Color.WHITE : Color.BLACK;
			}

			public Color getBackgroundColor() {

				if (CompositeAndSettingType.isFirmMo(compositeAndSettingMo))
					return null;

				if (resultAggregator.isDesactivatedComposite(compositeAndSettingMo)
						|| resultAggregator.isNotEligiblePeriod(compositeAndSettingMo, periodId)) {
					return Color.GRAY;
				}
				// The result check needs the object set as well as the period, and it is reached
				// only for active, eligible rows.
				if (!resultAggregator.hasResult(compositeAndSettingMo, periodId, moSet))
					return Color.RED;
				else
					return Color.GREEN;
			}

			public Color getSelectedBackgroundColor() {
				return null;
			}

			public Border getCellSelectionBorder() {
				return null;
			}

			public int getFontStyle() {

				if (CompositeAndSettingType.isFirmMo(compositeAndSettingMo))
					return Font.PLAIN;

				if (resultAggregator.isDesactivatedComposite(compositeAndSettingMo)
						|| resultAggregator.isNotEligiblePeriod(compositeAndSettingMo, periodId)) {
					return Font.ITALIC;
				}

				// Among active, eligible rows, settings are plain and non-setting rows are bold.
				if (CompositeAndSettingType.isSettingMo(compositeAndSettingMo))
					return Font.PLAIN;
				else
					return Font.BOLD;
			}

			public boolean isFullyFilled() {
				return false;
			}
		};
	}

}
