/*
 * Supplies the chart for share net values: a line for net value and bars for dividend value,
 * subscription share amount and purchase share amount, all plotted against ShareNetValueType.DATE
 * from the given MoSet. Each series takes every object through MoFilter.ALL. The other methods
 * report the object type being charted and the link fields for NAV currency and source holding.
 */
package com.brabetor.client.datamgt.portfolio.holding.chart;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.chart.JMoLineChart;
import com.brabetor.gui.mo.chart.JMoLineChartBuilder;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.metamodel.portfolio.ShareNetValueType;

import javax.swing.JPanel;

public class NetAssetSubRedChartPanelManager implements ChartPanelManager
{
    /**
     * Builds a new chart on each call, asking the builder for the default background and a
     * symmetric right axis.
     */
    @Override
    public JPanel createChart(MoSet moSet, MoDescriptionHandler descriptionHandler)
    {
        JMoLineChart chart = JMoLineChartBuilder
            .init(ShareNetValueType.DATE, moSet, "", "", descriptionHandler)
            .useDefaultBackgroundColor()
            .addLineSerieField(ShareNetValueType.NET_VALUE, ColorUtils.MAGENTA, true,
                ATRResource.getString("holding.netAssetEvolution"), false, MoFilter.ALL)
            .addBarSerieField(ShareNetValueType.DIVIDEND_VALUE, ColorUtils.BLUE, true,
                ATRResource.getString("holding.coupDiv"), MoFilter.ALL)
            .addBarSerieField(ShareNetValueType.SUBSCR_SHARE_AMOUNT, ColorUtils.GREEN, true,
                ATRResource.getString("holding.sub"), MoFilter.ALL)
            .addBarSerieField(ShareNetValueType.PURCH_SHARE_AMOUNT, ColorUtils.RED, true,
                ATRResource.getString("holding.red"), MoFilter.ALL)
            .useSymetricRightAxis(true).getChart();
        chart.setName("chartNetAssetSubRed");
        return chart;
    }

    @Override
    public ObjectType getChartObjectType()
    {
        return ShareNetValueType.INSTANCE;
    }

    /**
     * These link fields are the ones the panels use to label their currency and source holding
     * combos.
     */
    @Override
    public LinkField getNavCurrencyField()
    {
        return ShareNetValueType.NAV_CURRENCY_ID;
    }

    @Override
    public LinkField getSourceHoldingField()
    {
        return ShareNetValueType.SOURCE_HOLDING_ID;
    }
}
