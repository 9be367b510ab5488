/*
 * Checks that a line-chart dataset built over a set of total-return results shows an update of one
 * object once the dataset is told of the change. A two-object set feeds one line series whose y
 * values are the annualised performance. The first object's performance is updated in the set and
 * the dataset is notified. The dataset must then still hold one series, and its first point must
 * carry the new value.
 */
package com.brabetor.gui.mo.chart;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.awt.Color;
import java.util.Locale;

import org.junit.Test;

/**
 * The series of a line chart's dataset, built from the objects of a set.
 */
public class XYMoDatasetTest {

	/**
	 * Builds a result keyed by the given id, holding the given volatility and annualised
	 * performance.
	 */
	private static ManagedObject result(int id, Double volatility, Double performance) {
		return ManagedObjectBuilder.init(TotalReturnResultsTableType.INSTANCE)
				.set(TotalReturnResultsTableType.ID, id)
				.set(TotalReturnResultsTableType.PTF_VOLATILITY, volatility)
				.set(TotalReturnResultsTableType.PTF_PERF_ANNUALISED, performance)
				.getMo();
	}

	@Test
	public void changedAfterAnUpdateReplacesTheSeries() {
		ManagedObject first = result(1, 0.1, 0.05);
		MoSet moSet = MoSetBuilder.init(Locale.ENGLISH).add(first).add(result(2, 0.2, 0.07)).getMoSet();
		XYSerie serie = new LineXYSerie(Color.BLUE, TotalReturnResultsTableType.PTF_PERF_ANNUALISED, true,
				TotalReturnResultsTableType.PTF_VOLATILITY, null, false, null);
		XYMoDataset dataset = new XYMoDataset(serie, 0, moSet, null,
				BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH), null, false);

		// The first object's performance goes from 0.05 to 0.09 in the set itself; changed() then
		// rebuilds the series from the set.
		moSet.update(first.getKey(), TotalReturnResultsTableType.PTF_PERF_ANNUALISED, 0.09);
		dataset.changed();

		// Replacing the series must not add a second one. Point 0 of series 0 is the first object,
		// so its y value is the updated 0.09, and the delta of 0.0 asks for an exact match.
		assertEquals(1, dataset.getSeriesCount());
		assertEquals(0.09, dataset.getYValue(0, 0), 0.0);
	}
}
