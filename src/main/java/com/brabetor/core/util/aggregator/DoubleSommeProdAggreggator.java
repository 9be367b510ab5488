package com.brabetor.core.util.aggregator;

import com.brabetor.core.util.DoubleUtils;

/**
 * <p> Le DoubleSommeProdAggreggator permet d'aggréger des doubles. </p>
 * <p> Son utilisation est la suivante:
 * <pre>
 * DoubleSommeProdAggreggator a = new DoubleSommeProdAggreggator();
 * a.add(new Double(5.6), new Double(7.8));
 * a.getValue();
 * </pre>
 */
public class DoubleSommeProdAggreggator implements Aggregator {
//=============================================================================
// A T T R I B U T E S
//=============================================================================

	private boolean isNull = true;
	private double sum = 0;
//=============================================================================
// I N T E R F A C E
//=============================================================================
	public void add(Double value1, Double value2) {
		Double preSum = DoubleUtils.multiply(value1, value2);
		if (DoubleUtils.isNaNOrNull(preSum)) {
			 return;
		}
		isNull = false;
		sum += (preSum);

	}

	@Override
	public Double getValue() {
		if (isNull) {
			return null;
		}
		return sum;
	}



	public void clear() {
		isNull = true;
		sum = 0;
	}
}
