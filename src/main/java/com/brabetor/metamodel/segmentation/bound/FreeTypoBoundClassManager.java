/*
 * Maps a numeric value to a boundary class identifier, using a separate list of ranges for each
 * typogen type id. At construction it checks once that each list chains without gaps. The builder
 * sorts each list by min before calling the constructor. When the check fails, it fills the error
 * fields that getErrorDetails turns into a message.
 */
package com.brabetor.metamodel.segmentation.bound;

import com.brabetor.core.message.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreeTypoBoundClassManager {
  public static final Integer DEFAULT_BOUNDARY_CLASS_ID = -1;
  private Map<Integer, List<TypoBoundary>> boundsByTypogenId = new HashMap<>();
  private final Map<Integer, Integer> sysInstrTypeIdByInstrTypeId;
  private final boolean isCoherent;
  private String errorMessageKey;
  private Number errorMinValue;
  private Number errorMaxValue;

  FreeTypoBoundClassManager(Map<Integer, List<TypoBoundary>> boundsByTypogenId,
      Map sysInstrTypeIdByInstrTypeId) {
    this.boundsByTypogenId = boundsByTypogenId;
    this.sysInstrTypeIdByInstrTypeId = sysInstrTypeIdByInstrTypeId;
    this.isCoherent = this.checkBoundaries();
  }

  public boolean isCoherent() {
    return isCoherent;
  }

  /**
   * Returns null when coherent; otherwise builds the message from the key and values that the
   * failed check stored.
   */
  public Message getErrorDetails(String typogenName) {
    if (isCoherent()) {
      return null;
    }
    return Message.error(errorMessageKey).set("MINVALUE", errorMinValue)
        .set("MAXVALUE", errorMaxValue).set("TYPOGEN", typogenName);
  }

  public Integer getTypoBoundClassTypeId(Integer typogenTypeId, double value) {
    List<TypoBoundary> bounds = boundsByTypogenId.get(typogenTypeId);
    // Bounds are scanned in min order and the first range that contains the value wins. With
    // [0,10) as id 1 and [10,null) as id 2, a value of 10 returns 2.
    for (TypoBoundary typoBoundary : bounds) {
      if (typoBoundary.contains(value)) {
        return typoBoundary.getIdentifier();
      }
    }
    return DEFAULT_BOUNDARY_CLASS_ID;
  }

  private boolean checkBoundaries() {
    boolean isOk = true;
    for (Integer typogenTypeId : boundsByTypogenId.keySet()) {
      List<TypoBoundary> bounds = boundsByTypogenId.get(typogenTypeId);
      // Checking continues after a failure, so the error fields end up describing the last failing
      // list in the map's iteration order.
      if (!checkBoundaries(bounds)) {
        isOk = false;
      }
    }
    return isOk;
  }

  /**
   * Each min after the first must exactly equal the previous max. For [0,10),[10,20),[25,null),
   * the check fails at the third range with MINVALUE 25 and MAXVALUE 20. An empty list passes.
   */
  private boolean checkBoundaries(List<TypoBoundary> bounds) {
    Double current = null;
    for (TypoBoundary typoBoundary : bounds) {
      boolean minSupMax =
          typoBoundary.min != null && typoBoundary.max != null && typoBoundary.min > typoBoundary.max;
      if (minSupMax) {
        errorMessageKey = "msg.freedynamicTypo.min.superior.to.max";
        errorMinValue = typoBoundary.min;
        errorMaxValue = typoBoundary.max;
        return false;
      } else if (current == null) {
        // first boundary
        if (typoBoundary.max == null) {
          // open-ended first boundary, the following ones are not checked
          return true;
        }
        current = typoBoundary.max;
      } else if (!current.equals(typoBoundary.min)) {
        errorMessageKey = "msg.freedynamicTypo.previous.max.different.from.current.min";
        errorMinValue = typoBoundary.min;
        errorMaxValue = current;
        return false;
      } else if (typoBoundary.max == null) {
        return true;
      } else {
        current = typoBoundary.max;
      }
    }
    return true;
  }

}
