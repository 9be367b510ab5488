/*
 * Chart manager for nav reference levels. It draws a line chart over DATE with two series: net
 * value level in magenta and reference level in dark gray. It supplies the object type and the two
 * link fields that the panel uses to filter rows by currency and source holding.
 */
package com.brabetor.client.datamgt.portfolio.holding.chart;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.chart.JMoLineChartBuilder;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.metamodel.portfolio.NavRefLevelType;

import java.awt.Color;

import javax.swing.JPanel;

public class NavEvolutionChartPanelManager implements ChartPanelManager {

	@Override
	public JPanel createChart(MoSet moSet, MoDescriptionHandler descriptionHandler) {
		return JMoLineChartBuilder.init(NavRefLevelType.DATE, moSet, "", "", descriptionHandler)//
				.useDefaultBackgroundColor() //
				.addLineSerieField(NavRefLevelType.NET_VALUE_LEVEL, ColorUtils.MAGENTA, true, false, MoFilter.ALL, null) //
				.addLineSerieField(NavRefLevelType.REFERENCE_LEVEL, Color.DARK_GRAY, true, false, MoFilter.ALL, null) //
				.setChartName("chartNavEvolution") //
				.getChart();
	}

	@Override
	public ObjectType getChartObjectType() {
		// The panel filters and resets its data with this type, so the link fields returned below
		// must belong to the same type.
		return NavRefLevelType.INSTANCE;
	}

	@Override
	public LinkField getNavCurrencyField() {
		return NavRefLevelType.NAV_CURRENCY_ID;
	}

	@Override
	public LinkField getSourceHoldingField() {
		return NavRefLevelType.SOURCE_HOLDING_ID;
	}
}
