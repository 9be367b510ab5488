/*
 * Keeps a multi-value map from unit-right managed objects to screen-code managed objects. Both
 * register overloads add under the same key, and getScreenCodes returns what the map holds for
 * that key.
 */
package com.brabetor.model;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.Arrays;
import java.util.List;

/**
 * Defines the mapping between unit rights and screen codes.
 */
public class ScreenCodeMapping {

  private final MultiValuesHashMap<ManagedObject, ManagedObject> screenCodesByUnitRights = new MultiValuesHashMap<>();

  public void registerUnitRight(ManagedObject aUnitRightMo, ManagedObject aScreenCodeMo) {
    screenCodesByUnitRights.add(aUnitRightMo, aScreenCodeMo);
  }

  /**
   * The varargs array is wrapped as a list and added in one call.
   */
  public void registerUnitRight(ManagedObject aUnitRightMo, ManagedObject... someScreenCodeMo) {
    screenCodesByUnitRights.addAll(aUnitRightMo, Arrays.asList(someScreenCodeMo));
  }

  public List<ManagedObject> getScreenCodes(ManagedObject aUnitRightMo) {
    return screenCodesByUnitRights.get(aUnitRightMo);
  }

  public interface Accessor {
    List<ManagedObject> getScreenCodes(ManagedObject aUnitRightMo);
  }
}
