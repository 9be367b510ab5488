/*
 * Declares the checks shared by every entity kind. Each method takes the entity id and an
 * inspection category, which callers record per entity. complete finishes the recorded data once
 * all checks have been reported.
 */
package com.brabetor.checks.entities;

import com.brabetor.checks.entities.data.MessageInspectionDataBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

/**
 * Contrôles génériques pour tous les entités
 */
public interface GenericInspection {

  TechnicalMessageHandler getHandler();

  /**
   * Records that a characteristic given by field is absent for the entity under the given
   * category.
   */
  void missingCharac(Integer entityId, Field field, Integer category);

  /**
   * Records a field whose actual value differs from the expected one.
   */
  void invalidFieldValue(Integer entityId, Field field, Object actualValue, Object expectedValue, Integer category);

  void endTreatment(Integer entityId, Integer treatmentId, Long execId, Date endDate, Double elapseTime, Integer userId,
      Integer category);

  MessageInspectionDataBuilder getMessageInspectionDataBuilder(Integer entityId, String relatedTypology,
      Integer category);

  /**
   * Called after all checks have been reported, so that recorded state can be turned into final
   * details.
   */
  void complete();
}
