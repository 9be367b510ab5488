/*
 * Computes a compounded excess return from an aggregated result as (1 + allocation) × (1 +
 * selection) × (1 + currency effect) − 1, with the currency term read only in the local variant
 * built by initLocal. E.g. allocation 0.01 and selection 0.02 give 1.01 × 1.02 − 1 = 0.0302, and
 * adding a currency effect of 0.01 gives 1.0302 × 1.01 − 1 = 0.040502.
 */
package com.brabetor.interfaces.eqafia.singerkarnosky;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DoubleUtils;

class ExcessReturnCalculator implements Calculator {
	static ExcessReturnCalculator init(DoubleField allocationField, DoubleField selectionField) {
		return new ExcessReturnCalculator(allocationField, selectionField);
	}
	
	static ExcessReturnCalculator initLocal(DoubleField allocationField, DoubleField selectionField, DoubleField currencyEffectField) {
		return new ExcessReturnCalculator(allocationField, selectionField, currencyEffectField);
	}
	
	private final DoubleField allocationField;
	
	private final DoubleField selectionField;
	
	/**
	 * Left null by init; when null, compute reads no currency effect and passes null to
	 * DoubleUtils.sum for that term.
	 */
	private DoubleField currencyEffectField = null;
	
	private ExcessReturnCalculator(DoubleField allocationField, DoubleField selectionField, DoubleField currencyEffectField) {
		this(allocationField, selectionField);
		this.currencyEffectField = currencyEffectField;
	}
	
	private ExcessReturnCalculator(DoubleField allocationField, DoubleField selectionField) {
		this.allocationField = allocationField;
		this.selectionField = selectionField;
	}
	
	@Override public Double compute(ManagedObject aggregatedResultMo) {
		Double allocation = aggregatedResultMo.get(allocationField);
		Double selection = aggregatedResultMo.get(selectionField);
		
		Double currencyEffect = null;
		if (currencyEffectField != null) {
			currencyEffect = aggregatedResultMo.get(currencyEffectField);
		}
		
		Double factor = DoubleUtils.multiply(DoubleUtils.sum(1d, allocation), DoubleUtils.sum(1d, selection), DoubleUtils.sum(1d, currencyEffect));
		return DoubleUtils.substract(factor, 1d);
	}
}
