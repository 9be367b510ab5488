/*
 * Orders managed objects by the Comparable keys a MoComparableProvider builds, in ascending or
 * descending order.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.AbstractComparator;
import com.brabetor.core.util.Utils;

public class MoInternalComparator extends AbstractComparator<ManagedObject> {

  private final MoDescriptionHandler descriptionHandler;
  private final ReadOnlyMoSet moSet;

  private final boolean isAscending;
  private final MoComparableProvider provider;

  public MoInternalComparator(MoComparableProvider provider, MoDescriptionHandler descriptionHandler, ReadOnlyMoSet moSet,
      boolean isAscending) {
    this.provider = provider;
    this.descriptionHandler = descriptionHandler;
    this.moSet = moSet;
    this.isAscending = isAscending;
  }

  @Override
  public int compare(ManagedObject o1, ManagedObject o2) {
    // Descending order swaps the two arguments instead of negating the result.
    return isAscending ? super.compare(o1, o2) : super.compare(o2, o1);
  }

  @Override
  protected int safeCompare(ManagedObject mo1, ManagedObject mo2) {
    // Keys are rebuilt on every comparison, so each compare call runs provider.get twice.
    Comparable c1 = provider.get(mo1, moSet, descriptionHandler);
    Comparable c2 = provider.get(mo2, moSet, descriptionHandler);
    return Utils.compare(c1, c2);
  }
}
