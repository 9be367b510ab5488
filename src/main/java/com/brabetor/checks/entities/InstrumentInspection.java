/*
 * Extends the generic checks with instrument variants keyed by release, plus a missing cash flows
 * check. Each of missingCharac and invalidFieldValue has an overload that names the item either by
 * Field or by a typogen type id. DEFAULT is an implementation that records nothing.
 */
package com.brabetor.checks.entities;

import com.brabetor.checks.entities.data.MessageInspectionDataBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

/**
 * Gère les messages techniques de type "instrument"
 */
public interface InstrumentInspection extends GenericInspection {
  InstrumentInspection DEFAULT = new InstrumentInspection() {
    public TechnicalMessageHandler getHandler() {
      return TechnicalMessageHandler.DEFAULT;
    }

    public MessageInspectionDataBuilder getMessageInspectionDataBuilder(Integer entityId, String relatedTypology,
        Integer category) {
      return MessageInspectionDataBuilder.DEFAULT;
    }

    // Both the generic single-id variants and the release-keyed overloads are implemented so that
    // DEFAULT satisfies the whole interface.
    public void missingCharac(Integer entityId, Field field, Integer category) {
      // nothing to do
    }

    public void missingCharac(Integer instrId, Integer release, Field field, Integer category) {
      // nothing to do
    }

    public void missingCharac(Integer instrId, Integer release, Integer typogenTypeId, Integer category) {
      // nothing to do
    }

    public void invalidFieldValue(Integer entityId, Field field, Object actualValue, Object expectedValue,
        Integer category) {
      // nothing to do
    }

    public void invalidFieldValue(Integer instrId, Integer release, Field field, Object actualValue,
        Object expectedValue, Integer category) {
      // nothing to do
    }

    public void invalidFieldValue(Integer instrId, Integer release, Integer typogenTypeId, Object actualValue,
        Object expectedValue, Integer category) {
      // nothing to do
    }

    public void missingCashFlows(Integer instrId, Integer category) {
      // nothing to do
    }

    public void endTreatment(Integer entityId, Integer treatmentId, Long execId, Date endDate, Double elapseTime,
        Integer userId, Integer category) {
      // nothing to do
    }

    public void complete() {
      // nothing to do
    }
  };

  /**
   * The release identifies which version of the instrument the missing characteristic belongs to.
   */
  void missingCharac(Integer instrId, Integer release, Field field, Integer category);

  void invalidFieldValue(Integer instrId, Integer release, Field field, Object actualValue, Object expectedValue,
      Integer category);

  /**
   * Same as the Field variant, but the missing item is named by a typogen type id instead of a
   * metamodel field.
   */
  void missingCharac(Integer instrId, Integer release, Integer typogenTypeId, Integer category);

  void missingCashFlows(Integer instrId, Integer category);

  void invalidFieldValue(Integer instrId, Integer release, Integer typogenTypeId, Object actualValue,
      Object expectedValue, Integer category);
}
