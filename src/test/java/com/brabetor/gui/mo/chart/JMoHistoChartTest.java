/*
 * Builds a JMoHistoChart from monthly TotalReturnElementaryResultType rows, with a portfolio
 * series and a reference series in fixed colours, then inspects the XYPlot. Values that are all
 * equal should give the two series and no further dataset. A portfolio series with no values
 * should drop out, while the reference series keeps its colour.
 */
package com.brabetor.gui.mo.chart;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.portfolio.TotalReturnElementaryResultType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.jfree.chart.plot.XYPlot;
import org.junit.Test;

/**
 * The distribution of the elementary total return performances, built as
 * TotalReturnElementaryResultsPanel builds it.
 */
public class JMoHistoChartTest {

	/**
	 * The colours are kept in constants so the renderer's series paint can be compared with them.
	 */
	private static final Color PTF_COLOR = new Color(153, 83, 196);
	private static final Color REF_COLOR = new Color(153, 153, 255);

	/**
	 * One elementary result a month of 2020, with the given portfolio and reference performances.
	 */
	private static MoSet monthlyResults(Double ptfPerf, Double... refPerfs) {
		List<ManagedObject> results = new ArrayList<>();
		// The number of reference values sets the number of months; each row runs from the first
		// of its month to the first of the next, and month 12 rolls into the next year because
		// GregorianCalendar is lenient by default.
		for (int month = 0; month < refPerfs.length; month++) {
			results.add(ManagedObjectBuilder.init(TotalReturnElementaryResultType.INSTANCE)
					.set(TotalReturnElementaryResultType.ENTITY_ID, 1)
					.set(TotalReturnElementaryResultType.BEGIN_DATE, new GregorianCalendar(2020, month, 1).getTime())
					.set(TotalReturnElementaryResultType.END_DATE, new GregorianCalendar(2020, month + 1, 1).getTime())
					.set(TotalReturnElementaryResultType.PTF_PERF, ptfPerf)
					.set(TotalReturnElementaryResultType.REF_PERF, refPerfs[month])
					.getMo());
		}
		return MoSetBuilder.init(Locale.ENGLISH).addAll(results).getMoSet();
	}

	private static JMoHistoChartBuilder builder(MoSet moSet) {
		return JMoHistoChartBuilder.init(TotalReturnElementaryResultType.INSTANCE, moSet,
				BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH))
				.addSerieField(TotalReturnElementaryResultType.PTF_PERF, PTF_COLOR)
				.addSerieField(TotalReturnElementaryResultType.REF_PERF, REF_COLOR);
	}

	@Test
	public void performancesThatAreAllEqualAreChartedWithoutNormalCurve() {
		// Three rows, each with portfolio and reference at 0.02, give a distribution with no
		// spread.
		JMoHistoChart chart = builder(monthlyResults(0.02, 0.02, 0.02, 0.02)).getChart();

		XYPlot plot = chart.getChart().getXYPlot();
		// Both series share dataset 0, and a dataset count of one shows that no curve dataset was
		// added.
		assertEquals(2, plot.getDataset(0).getSeriesCount());
		assertEquals(1, plot.getDatasetCount());
	}

	@Test
	public void referenceSeriesKeepsItsColourWhenThePortfolioHasNoPerformance() {
		// The portfolio performance is null in every row, while the reference values vary.
		JMoHistoChart chart = builder(monthlyResults(null, 0.01, 0.03, 0.02)).getChart();

		XYPlot plot = chart.getChart().getXYPlot();
		// Only the reference series remains, now at index 0, and its paint must still be REF_COLOR
		// rather than the colour registered first.
		assertEquals(1, plot.getDataset(0).getSeriesCount());
		assertEquals(REF_COLOR, plot.getRenderer(0).getSeriesPaint(0));
	}
}
