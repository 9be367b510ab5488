/*
 * Supplies a period panel with the performance-effects record type and the fields it reads for
 * each side's contribution, return and weight. The constructor passes AttxPerfEffectsType.INSTANCE
 * to the base panel, and the six overrides map portfolio and benchmark measures to that type's
 * columns.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.metamodel.results.AttxPerfEffectsType;

public class RestitutionSpreadPeriodPanel extends RestitutionFIAPeriodPanel {

	/**
	 * The constructor is protected, so only code in this package or subclasses can create the
	 * panel.
	 */
	protected RestitutionSpreadPeriodPanel(MoAccess moAccess, ManagedObject mo) {
		super(moAccess, mo, AttxPerfEffectsType.INSTANCE);
	}
	
	@Override
	protected DoubleField getPortfContribField() {
		return AttxPerfEffectsType.PORTF_CONTRIB;
	}
	
	@Override
	protected DoubleField getPortfReturnField() {
		// Return maps to the PERF column rather than a field named for return.
		return AttxPerfEffectsType.PORTF_PERF;
	}
	
	@Override
	protected DoubleField getPortfWeightField() {
		return AttxPerfEffectsType.PORTF_WEIGHTING;
	}

	@Override
	protected DoubleField getBenchContribField() {
		return AttxPerfEffectsType.BENCH_CONTRIB;
	}
	
	@Override
	protected DoubleField getBenchReturnField() {
		return AttxPerfEffectsType.BENCH_PERF;
	}
	
	@Override
	protected DoubleField getBenchWeightField() {
		return AttxPerfEffectsType.BENCH_WEIGHTING;
	}
}
