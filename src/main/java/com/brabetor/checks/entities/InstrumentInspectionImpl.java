/*
 * Records instrument checks in the inspection state inherited from the base class. Characteristic
 * and field-value reports go to the inherited missing and invalid characteristic states, keyed by
 * category, item, instrument and release. Missing cash flows are attached straight to the detail
 * without aggregation.
 */
package com.brabetor.checks.entities;

import com.brabetor.checks.entities.data.MissingCashFlowsData;
import com.brabetor.core.metamodel.Field;
import com.brabetor.treatments.TechnicalMessageHandler;

/**
 * Gère les messages techniques associés à un instrument
 */
public class InstrumentInspectionImpl extends AbstractInspectionImpl implements InstrumentInspection {

  public InstrumentInspectionImpl(TechnicalMessageHandler messageHandler) {
    super(messageHandler);
  }

  public void missingCharac(Integer instrId, Integer release, Field field, Integer category) {
    // Category comes first in the call to the states, the reverse of this method's parameter
    // order.
    missingCharacStates.missingCharac(category, field, instrId, release);
  }

  public void missingCharac(Integer instrId, Integer release, Integer typogenTypeId, Integer category) {
    // Uses the same states as the Field overload, with the typogen type id in place of the field.
    missingCharacStates.missingCharac(category, typogenTypeId, instrId, release);
  }

  public void invalidFieldValue(Integer instrId, Integer release, Field field, Object actualValue,
      Object expectedValue, Integer category) {
    invalidCharacStates.invalidCharac(category, field, instrId, release, actualValue, expectedValue);
  }

  public void invalidFieldValue(Integer instrId, Integer release, Integer typogenTypeId, Object actualValue,
      Object expectedValue, Integer category) {
    invalidCharacStates.invalidCharac(category, typogenTypeId, instrId, release, actualValue, expectedValue);
  }

  public void missingCashFlows(Integer instrId, Integer category) {
    // Fetches or creates the detail for this instrument and category, then adds a new
    // MissingCashFlowsData on each call.
    EntityInspectionDetail detail = getOrCreateDetail(instrId, category);
    MissingCashFlowsData data = new MissingCashFlowsData();
    detail.addInspectionData(data);
  }

  // type d'entité instrument
  int getEntityTypeId() {
    return 3;
  }
}
