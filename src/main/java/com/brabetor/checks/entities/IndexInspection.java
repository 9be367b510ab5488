/*
 * Adds the index-specific checks, a missing quote or a missing composition at a date, to the
 * generic inspection.
 */
package com.brabetor.checks.entities;

import com.brabetor.core.metamodel.Field;

import java.util.Date;

/**
 * Gère les messages techniques de type "Index"
 */
public interface IndexInspection extends GenericInspection {
  void missingQuote(Integer indexId, Field field, Date date, Integer category);

  /**
   * instrId identifies the instrument in the composition that is missing on the given date.
   */
  void missingCompo(Integer indexId, Field field, Date date, Integer instrId, Integer category);
}
