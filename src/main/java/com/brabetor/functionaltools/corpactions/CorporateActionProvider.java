/*
 * Per-date dividend, split and after-tax decomposition values for one instrument; NULL is a
 * neutral provider returning null amounts and a split factor of 1.
 */
package com.brabetor.functionaltools.corpactions;

import java.util.Date;

public interface CorporateActionProvider {
	public CorporateActionProvider NULL = new CorporateActionProvider() {
		@Override
		public Double getConvertedDiv(Date localDate) {
			return null;
		}
		
		@Override
		public double getSplit(Date localDate) {
			return 1D;
		}
		
		@Override
		public Double getConvertedTaxDecompositionForAfterTax(Date localDate) {
			return null;
		}
	};
	
	Double getConvertedDiv(Date localDate);
	double getSplit(Date localDate);
	Double getConvertedTaxDecompositionForAfterTax(Date localDate);
}
