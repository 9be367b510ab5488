/*
 * Builds a TypoBoundClassManager from managed objects whose identifier, min and max are read
 * through the three fields given to init. Rows are added with addAll and instrument types with
 * addInstrumentType. createTypoBoundClassManager then sorts the list and passes it on.
 */
package com.brabetor.metamodel.segmentation.bound;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypoBoundsClassManagerBuilder {
  private final List<TypoBoundary> bounds = new ArrayList<>();
  private final Map<Integer, Integer> sysInstrTypeIdByInstrTypeId = new HashMap<>();

  private final IntegerField keyField;
  private final DoubleField minField;
  private final DoubleField maxField;

  public static TypoBoundsClassManagerBuilder init(IntegerField keyField, DoubleField minField,
      DoubleField maxField) {
    return new TypoBoundsClassManagerBuilder(keyField, minField, maxField);
  }



  private TypoBoundsClassManagerBuilder(IntegerField keyField, DoubleField minField,
      DoubleField maxField) {
    this.keyField = keyField;
    this.minField = minField;
    this.maxField = maxField;
  }

  public TypoBoundsClassManagerBuilder addAll(List<ManagedObject> typoBoundedMos) {
    for (ManagedObject typoBoundedMo : typoBoundedMos) {
      // Each object becomes one boundary, in input order. Duplicates and overlaps are kept and
      // left to the manager's coherence check.
      add(typoBoundedMo.get(keyField), typoBoundedMo.get(minField), typoBoundedMo.get(maxField));
    }
    return this;
  }

  private TypoBoundsClassManagerBuilder add(Integer identifier, Double min, Double max) {
    // A row without a min is kept as the range unbounded below.
    bounds.add(new TypoBoundary(identifier, min, max));
    return this;
  }

  public void addInstrumentType(Integer instrTypeId, Integer sysInstrTypeId) {
    sysInstrTypeIdByInstrTypeId.put(instrTypeId, sysInstrTypeId);
  }

  public TypoBoundClassManager createTypoBoundClassManager() {
    // Sorts the builder's own list in place and hands it over without copying, so the manager
    // checks and scans it in min order.
    Collections.sort(bounds, TypoBoundary::compareMinTo);
    return new TypoBoundClassManager(bounds, sysInstrTypeIdByInstrTypeId);
  }

  /**
   * Counts every row added so far, whether read before or after the manager is created.
   */
  public int size() {
    return bounds.size();
  }

}
