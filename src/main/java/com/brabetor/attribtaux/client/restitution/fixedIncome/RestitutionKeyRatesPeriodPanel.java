/*
 * Period panel for key-rates effects results: it passes AttxKeyRatesEffectsType to the parent
 * panel and maps each of its six field hooks (portfolio and benchmark weight, return and
 * contribution) to the matching PTF_ or BMK_ field of that type.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;

public class RestitutionKeyRatesPeriodPanel extends RestitutionFIAPeriodPanel {

	/**
	 * Protected, so only this package and subclasses can create instances.
	 */
	protected RestitutionKeyRatesPeriodPanel(final MoAccess moAccess,
			final ManagedObject resultMo) {
		super(moAccess, resultMo, AttxKeyRatesEffectsType.INSTANCE);
	}

	@Override
	protected DoubleField getBenchContribField() {
		return AttxKeyRatesEffectsType.BMK_CONTRIB;
	}

	@Override
	protected DoubleField getBenchReturnField() {
		return AttxKeyRatesEffectsType.BMK_RETURN;
	}

	@Override
	protected DoubleField getBenchWeightField() {
		return AttxKeyRatesEffectsType.BMK_WEIGHT;
	}

	@Override
	protected DoubleField getPortfContribField() {
		return AttxKeyRatesEffectsType.PTF_CONTRIB;
	}

	@Override
	protected DoubleField getPortfReturnField() {
		return AttxKeyRatesEffectsType.PTF_RETURN;
	}

	@Override
	protected DoubleField getPortfWeightField() {
		return AttxKeyRatesEffectsType.PTF_WEIGHT;
	}
}
