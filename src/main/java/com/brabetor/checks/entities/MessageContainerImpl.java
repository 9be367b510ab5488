/*
 * Holds the technical message handler and creates the instrument, index and curve inspections on
 * first request. All three share that handler. getAllDetails and complete only touch inspections
 * that have been requested. Each visits them in the order instrument, index, curve.
 */
package com.brabetor.checks.entities;

import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MessageContainerImpl implements MessageContainer {

  private final TechnicalMessageHandler messageHandler;

  private InstrumentInspectionImpl instrumentInspection;
  private IndexInspectionImpl indexInspection;
  private CurveInspectionImpl curveInspection;

  public MessageContainerImpl(TechnicalMessageHandler messageHandler) {
    this.messageHandler = messageHandler;
  }

  public InstrumentInspection getInstrumentInspection() {
    // Lazy creation: later calls return the same instance, so everything reported through it ends
    // up in one set of details.
    if (instrumentInspection == null) {
      instrumentInspection = new InstrumentInspectionImpl(messageHandler);
    }
    return instrumentInspection;
  }

  public IndexInspection getIndexInspection() {
    if (indexInspection == null) {
      indexInspection = new IndexInspectionImpl(messageHandler);
    }
    return indexInspection;
  }

  public CurveInspection getCurveInspection() {
    if (curveInspection == null) {
      curveInspection = new CurveInspectionImpl(messageHandler);
    }
    return curveInspection;
  }

  /**
   * An inspection that was never requested adds nothing, so the result is empty when no getter has
   * been called.
   */
  public Collection<EntityInspectionDetail> getAllDetails() {
    List<EntityInspectionDetail> details = new ArrayList<EntityInspectionDetail>();
    if (instrumentInspection != null) {
      details.addAll(instrumentInspection.getAllDetails());
    }
    if (indexInspection != null) {
      details.addAll(indexInspection.getAllDetails());
    }
    if (curveInspection != null) {
      details.addAll(curveInspection.getAllDetails());
    }
    return details;
  }

  /**
   * Must run before getAllDetails if details derived from aggregated state, such as index missing
   * quotes, are to be included.
   */
  public void complete() {
    if (instrumentInspection != null) {
      instrumentInspection.complete();
    }
    if (indexInspection != null) {
      indexInspection.complete();
    }
    if (curveInspection != null) {
      curveInspection.complete();
    }
  }
}
