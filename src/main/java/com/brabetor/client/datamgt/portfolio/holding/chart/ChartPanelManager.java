package com.brabetor.client.datamgt.portfolio.holding.chart;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;

import javax.swing.JPanel;

/**
 * Strategy that tells the share net value panel which object type to chart and which link fields
 * filter it by currency and source holding.
 */
public interface ChartPanelManager {

	/**
	 * The given MoSet is the filtered data set; the chart must follow its resets rather than take
	 * a snapshot.
	 */
	JPanel createChart(MoSet moSet, MoDescriptionHandler descriptionHandler);

	ObjectType getChartObjectType();

	/** Return the LinkField in the chart objecttype referencing to TCurrencyType */
	LinkField getNavCurrencyField();

	/** Return the LinkField in the chart objecttype referencing to TSourceHoldingType */
	LinkField getSourceHoldingField();

}
