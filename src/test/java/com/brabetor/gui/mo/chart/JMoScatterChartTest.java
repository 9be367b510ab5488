/*
 * Builds a JMoScatterChart from TotalReturnResultsTableType rows with a given volatility and
 * annualised performance, then reads the XYPlot. Points sit in dataset 0, and a regression, when
 * one is drawn, in dataset 1. Two points sharing one volatility should chart without a regression.
 * Two points with different volatilities get one, and each point's tooltip must come from its own
 * row.
 */
package com.brabetor.gui.mo.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.util.Locale;

import org.jfree.chart.plot.XYPlot;
import org.junit.Test;

/**
 * The risk/return scatter chart of the total return results, built as TotalReturnResultsPanel
 * builds it: volatility on x, annualised performance on y.
 */
public class JMoScatterChartTest {

	private static ManagedObject result(int id, Double volatility, Double performance) {
		return ManagedObjectBuilder.init(TotalReturnResultsTableType.INSTANCE)
				.set(TotalReturnResultsTableType.ID, id)
				.set(TotalReturnResultsTableType.PTF_VOLATILITY, volatility)
				.set(TotalReturnResultsTableType.PTF_PERF_ANNUALISED, performance)
				.getMo();
	}

	private static JMoScatterChartBuilder builder(ManagedObject... results) {
		MoSet moSet = MoSetBuilder.init(Locale.ENGLISH).addAll(java.util.Arrays.asList(results)).getMoSet();
		return JMoScatterChartBuilder.init(TotalReturnResultsTableType.INSTANCE, TotalReturnResultsTableType.PTF_VOLATILITY,
				TotalReturnResultsTableType.PTF_PERF_ANNUALISED, moSet, BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH));
	}

	@Test
	public void resultsSharingOneVolatilityAreChartedWithoutRegression() {
		// Both results have volatility 0.1, so the x values have no spread and no least-squares
		// line can be fitted through them.
		JMoScatterChart chart = builder(result(1, 0.1, 0.05), result(2, 0.1, 0.07)).getChart();

		XYPlot plot = chart.getChart().getXYPlot();
		assertEquals(2, plot.getDataset(0).getItemCount(0));
		// Dataset 1 is null, so no regression series was added, while both points remain in
		// dataset 0.
		assertNull(plot.getDataset(1));
	}

	@Test
	public void tooltipOfAnUngroupedPointDescribesItsResult() {
		// The volatilities 0.3 and 0.1 differ, so a regression dataset is expected; the tooltip
		// provider labels each row by its ID.
		JMoScatterChart chart = builder(result(1, 0.3, 0.05), result(2, 0.1, 0.07))
				.setToolTipProvider(mo -> "result " + mo.get(TotalReturnResultsTableType.ID)).getChart();

		XYPlot plot = chart.getChart().getXYPlot();
		assertNotNull(plot.getDataset(1));
		// Items are matched by their x value rather than by index, so the check holds whatever
		// order the dataset keeps them in.
		for (int item = 0; item < 2; item++) {
			double volatility = plot.getDataset(0).getXValue(0, item);
			String tooltip = plot.getRenderer(0).getToolTipGenerator(0, item).generateToolTip(plot.getDataset(0), 0, item);
			// Volatility 0.3 belongs to result 1 and 0.1 to result 2, so a tooltip taken from the
			// neighbouring item fails here.
			assertEquals(volatility == 0.3 ? "result 1" : "result 2", tooltip);
		}
	}
}
