package com.brabetor.checks.entities;

import java.util.Collection;

/**
 * Interface principale pour la gestion des messages techniques
 */
public interface MessageContainer {

  /**
   * Each getter creates its inspection lazily on first use.
   */
  InstrumentInspection getInstrumentInspection();

  IndexInspection getIndexInspection();

  CurveInspection getCurveInspection();

  Collection<EntityInspectionDetail> getAllDetails();

  void complete();

}
