/*
 * Adds a Float view and a division by a caller-supplied count to the null-aware sum; each of these
 * reads is null while no value has been accepted.
 */
package com.brabetor.core.util.aggregator;

public class ValueAggregator extends DoubleAggregator {

//=============================================================================
//I N T E R F A C E
//=============================================================================
	public Float getFloatValue() {
		if (isNull) {
			return null;
		}
		return new Float(sum);
	}

	public Double getWeightValue(int valueCount) {
		if (isNull) {
			return null;
		}
		// sum is a double, so the int count is widened before dividing: sum 7 over count 2 gives
		// 3.5, not 3.
		return sum / valueCount;
	}

	public Double getWeightValue(double valueCount) {
		if (isNull) {
			return null;
		}
		return sum / valueCount;
	}

}
