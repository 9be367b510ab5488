/*
 * Groups value-bounded rows into boundary lists keyed by typogen type id and keeps an
 * instrument-type mapping. It then sorts the lists and hands both maps to a new
 * FreeTypoBoundClassManager. Rows are grouped in the constructor, and addInstrumentType fills the
 * mapping before the manager is created.
 */
package com.brabetor.metamodel.segmentation.bound;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreeTypoBoundsClassManagerBuilder {

  private final Map<Integer, List<TypoBoundary>> boundsByTypogenId = new HashMap<>();
  private final Map<Integer, Integer> sysInstrTypeIdByInstrTypeId = new HashMap<>();

  public static FreeTypoBoundsClassManagerBuilder init(List<ManagedObject> typoValueBoundedMos) {
    return new FreeTypoBoundsClassManagerBuilder(typoValueBoundedMos);
  }

  private FreeTypoBoundsClassManagerBuilder(List<ManagedObject> typoValueBoundedMos) {
    // Rows that share a typogen type id are appended to one list in input order. The put only
    // matters when the list was just created; otherwise it stores the same list again.
    for (ManagedObject typoValueBoundedMo : typoValueBoundedMos) {
      Integer typogenTypeId = typoValueBoundedMo.get(TTypogenValueType.TYPOGEN_TYPE_ID);
      List<TypoBoundary> bounds = boundsByTypogenId.get(typogenTypeId);
      if (bounds == null) {
        bounds = new ArrayList<>();
      }
      bounds.add(createTypoBoundary(typoValueBoundedMo));
      boundsByTypogenId.put(typogenTypeId, bounds);
    }
  }

  /**
   * Rows with null min or max become open-ended ranges; as in the other builder, none are dropped.
   */
  private TypoBoundary createTypoBoundary(ManagedObject typoValueBoundedMo) {
    return new TypoBoundary(typoValueBoundedMo.get(TTypogenValueType.ID),
        typoValueBoundedMo.get(TTypogenValueType.MIN_VALUE),
        typoValueBoundedMo.get(TTypogenValueType.MAX_VALUE));
  }

  public void addInstrumentType(Integer instrTypeId, Integer sysInstrTypeId) {
    sysInstrTypeIdByInstrTypeId.put(instrTypeId, sysInstrTypeId);
  }

  public FreeTypoBoundClassManager createFreeTypoBoundClassManager() {
    for (Integer typogenTypeId : boundsByTypogenId.keySet()) {
      List<TypoBoundary> bounds = boundsByTypogenId.get(typogenTypeId);
      // Sorting each list in place by min, with nulls first, is what the manager's chaining check
      // relies on. Both maps are passed by reference, not copied.
      bounds.sort(TypoBoundary::compareMinTo);
    }
    return new FreeTypoBoundClassManager(boundsByTypogenId, sysInstrTypeIdByInstrTypeId);
  }

}
