package com.brabetor.core.util.aggregator;

import com.brabetor.core.util.DoubleUtils;

/**
 * <p> Le DoubleProdSumAggregator permet d'aggréger des doubles. </p>
 * <p> Son utilisation est la suivante:
 * <pre>
 * DoubleProdSumAggregator a = new DoubleProdSumAggregator();
 * a.multiply(new Double(5.6), new Double(7.8));
 * a.getValue();
 * </pre>
 */
public class DoubleProdSumAggregator implements Aggregator {
//=============================================================================
// A T T R I B U T E S
//=============================================================================

	private Double prod = 1.0;

//=============================================================================
// I N T E R F A C E
//=============================================================================
	public void multiply(Double value1, Double value2) {
		Double sum = DoubleUtils.sum(value1, value2);
		prod = DoubleUtils.multiply(prod, sum);

	}

	public void multiplyNullSafe(Double value1, Double value2) {
		if (DoubleUtils.isNaNOrNull(value1)||DoubleUtils.isNaNOrNull(value2)) {
			prod = null;
			return;
		}
		multiply(value1, value2);
	}

	@Override
	public Double getValue() {
		return prod;
	}
}
