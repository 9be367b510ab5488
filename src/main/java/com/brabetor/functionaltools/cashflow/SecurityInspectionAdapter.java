/*
 * Forwards every SecurityInspection call unchanged to a wrapped InstrumentInspection, so code that
 * only knows SecurityInspection reports missing characteristics, invalid field values and missing
 * cash flows through the checks layer. Each overload passes its arguments through in the same
 * order. getHandler returns the wrapped inspection's message handler, so messages logged by
 * callers go wherever that inspection sends them. The wrapped inspection is fixed at construction.
 */
package com.brabetor.functionaltools.cashflow;

import com.brabetor.checks.entities.InstrumentInspection;
import com.brabetor.core.metamodel.Field;
import com.brabetor.treatments.TechnicalMessageHandler;

public class SecurityInspectionAdapter implements SecurityInspection {

	private final InstrumentInspection instrumentInspection;

	public SecurityInspectionAdapter(InstrumentInspection instrumentInspection) {
		this.instrumentInspection = instrumentInspection;
	}

	@Override
	public void missingCashFlows(Integer instrId, Integer category) {
		this.instrumentInspection.missingCashFlows(instrId, category);
	}

	@Override
	public void invalidFieldValue(Integer instrId, Integer releaseId, Field field, Object actualValue, Object expectedValue, Integer category) {
		this.instrumentInspection.invalidFieldValue(instrId, releaseId, field, actualValue, expectedValue, category);
	}

	@Override
	public void invalidFieldValue(Integer instrId, Integer releaseId, Integer typeId, Object actualValue, Object expectedValue, Integer category) {
		this.instrumentInspection.invalidFieldValue(instrId, releaseId, typeId, actualValue, expectedValue, category);
	}

	@Override
	public void missingCharac(Integer instrId, Integer releaseId, Field field, Integer category) {
		this.instrumentInspection.missingCharac(instrId, releaseId, field, category);
	}

	@Override
	public void missingCharac(Integer instrId, Integer releaseId, Integer typeId, Integer category) {
		this.instrumentInspection.missingCharac(instrId, releaseId, typeId, category);
	}

	@Override
	public TechnicalMessageHandler getHandler() {
		return this.instrumentInspection.getHandler();
	}
}
