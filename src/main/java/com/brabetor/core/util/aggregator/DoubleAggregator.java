package com.brabetor.core.util.aggregator;

import com.brabetor.core.util.DoubleUtils;

/**
 * Somme de Double ; les valeurs null et Double.NaN sont ignorées.
 * Sans aucune valeur ajoutée, le résultat est null.
 */
public class DoubleAggregator implements Aggregator {
//=============================================================================
// A T T R I B U T E S
//=============================================================================

	protected boolean isNull = true;
	protected double sum = 0;

//=============================================================================
// I N T E R F A C E
//=============================================================================
	public void add(Double value) {
		if (DoubleUtils.isNaNOrNull(value)) {
			return;
		}
		isNull = false;
		sum += (value);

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
