package com.brabetor.core.util.aggregator;

import com.brabetor.core.util.DoubleUtils;

import org.jetbrains.annotations.Nullable;

/**
 * Agregateur qui calcule une moyenne pondérée. (somproduit(x, y)/somme(y))
 */
public class WeightedAverageAggregator implements Aggregator {
//=============================================================================
// A T T R I B U T E S
//=============================================================================

	private final DoubleSommeProdAggreggator sommeProdAggregator = new DoubleSommeProdAggreggator();
	private final DoubleAggregator weightAggregator = new DoubleAggregator();

//=============================================================================
// I N T E R F A C E
//=============================================================================

	public void add(Double indicatorValue) {
		add(indicatorValue, 1.);
	}

	public void add(Double indicatorValue, Double weightValue) {
		if (indicatorValue == null || indicatorValue.isNaN()) {
			return;
		}
		double weightAbsValue = DoubleUtils.getDouble(weightValue);
		sommeProdAggregator.add(indicatorValue, weightAbsValue);
		weightAggregator.add(weightValue);
	}

	@Override
	@Nullable
	public Double getValue() {
		return DoubleUtils.divide(sommeProdAggregator.getValue(), weightAggregator.getValue());
	}


	public void clear() {
		sommeProdAggregator.clear();
		weightAggregator.clear();
	}

}
