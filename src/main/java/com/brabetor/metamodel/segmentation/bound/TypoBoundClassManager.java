/*
 * Classifies a day count, or the number of days between two dates, into a boundary class. It also
 * answers whether an instrument type maps to a future system type id. The builder sorts the
 * boundaries by min before the constructor checks them once, and isCoherent exposes that result.
 */
package com.brabetor.metamodel.segmentation.bound;

import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.typology.TSysInstrTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TypoBoundClassManager {

  private static final Integer DEFAULT_BOUNDARY_CLASS_ID = -1;
  private List<TypoBoundary> bounds = new ArrayList<>();

  private final Map sysInstrTypeIdByInstrTypeId;
  private final boolean isCoherent;

  TypoBoundClassManager(List<TypoBoundary> bounds, Map sysInstrTypeIdByInstrTypeId) {
    this.bounds = bounds;
    this.sysInstrTypeIdByInstrTypeId = sysInstrTypeIdByInstrTypeId;
    this.isCoherent = checkBoundaries(bounds);
  }

  public Integer computeBoundTypoClassIdFromDates(Date date, Date maturityDate) {
    int nbDays = DateUtils.daysBetween(date, maturityDate);
    // The day count goes through the same lookup as getTypoBoundClassTypeId, so a count that no
    // range contains gives -1.
    return getTypoBoundClassTypeId(nbDays);
  }

  public boolean isCoherent() {
    return isCoherent;
  }

  public boolean isFuture(Integer instrTypeId) {
    Integer sysInstrTypeId = (Integer) sysInstrTypeIdByInstrTypeId.get(instrTypeId);
    return TSysInstrTypeType.getFutureIds().contains(sysInstrTypeId);
  }

  public Integer getTypoBoundClassTypeId(double nbDays) {
    for (TypoBoundary typoBoundary : bounds) {
      if (typoBoundary.contains(nbDays)) {
        return typoBoundary.getIdentifier();
      }
    }
    return DEFAULT_BOUNDARY_CLASS_ID;
  }

  /**
   * The list is coherent only if the first min is not above zero, each later min equals the
   * previous max, and a range with a null or NaN max is reached. For example,
   * [0,30),[30,90),[90,null) passes, while an empty list or one ending with [30,90) fails.
   */
  private boolean checkBoundaries(List<TypoBoundary> bounds) {
    Double previous = null;
    for (TypoBoundary typoBoundary : bounds) {
      if (previous == null) {
        if (DoubleUtils.isGreaterThan(typoBoundary.min, 0.0)) {
          return false;
        }
      } else if (!DoubleUtils.equals(previous, typoBoundary.min)) {
        return false;
      }
      if (DoubleUtils.isNaNOrNull(typoBoundary.max)) {
        return true;
      }
      previous = typoBoundary.max;
    }
    return false;
  }

}
