/*
 * Sums one double field over the objects it is given. Null values are skipped and the total starts
 * as null, so an aggregator that saw only nulls, or nothing at all, returns null rather than zero.
 */
package com.brabetor.interfaces.eqafia.singerkarnosky;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DoubleUtils;

class SumAggregator implements Aggregator {
    private final DoubleField field;
    
    private Double sumValue = null;
    
    SumAggregator(DoubleField field) {
    	this.field = field;
    }
    
	@Override public void add(ManagedObject mo) {	
		Double value = mo.get(field);
		if (value == null) {
			return;
		}
		 
		sumValue = DoubleUtils.sum(sumValue, value);
	}
	
	@Override public void complete() {
	}
	
	@Override public Double getValue() {
		return this.sumValue;
	}

	@Override
	public void reset() {
		// Puts the aggregator back to its starting null total so it can be reused for a new group.
		this.sumValue = null;
	}
}
