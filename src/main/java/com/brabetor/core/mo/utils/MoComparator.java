/*
 * Wraps another comparator and breaks its ties with Utils.compare on the same two objects, so a
 * zero from the wrapped comparator is never returned as is.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.Utils;

import java.util.Comparator;

public class MoComparator implements Comparator<ManagedObject> {

  private final Comparator<ManagedObject> comparator;

  public MoComparator(Comparator<ManagedObject> comparator) {
    this.comparator = comparator;
  }

  @Override
  public int compare(ManagedObject o1, ManagedObject o2) {
    int comparatorResult = comparator.compare(o1, o2);
    if (comparatorResult != 0) {
      return comparatorResult;
    }
    // Fallback
    return Utils.compare(o1, o2);
  }
}
