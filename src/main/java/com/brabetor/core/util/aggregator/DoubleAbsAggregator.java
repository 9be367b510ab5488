package com.brabetor.core.util.aggregator;

import com.brabetor.core.util.DoubleUtils;

public class DoubleAbsAggregator implements Aggregator {
//=============================================================================
// A T T R I B U T E S
//=============================================================================

	private boolean isNull = true;
	private double sum = 0;
//=============================================================================
// I N T E R F A C E
//=============================================================================
	public void add(Double value) {
		if (DoubleUtils.isNaNOrNull(value)) {
			return;
		}
		isNull = false;
		sum += (Math.abs(value));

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
