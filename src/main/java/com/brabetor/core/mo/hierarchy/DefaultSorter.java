/*
 * Orders sibling nodes alphabetically, ignoring case, by the text a stringifier makes from each
 * node's managed object. One factory fixes a single stringifier for all types; the other picks one
 * per object type from a description handler. sort reorders the given array in place.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

import java.util.Arrays;
import java.util.Comparator;

public class DefaultSorter implements HierarchyManagerBuilder.Sorter {

  private final ReadOnlyMoSet moSet;
  private final MoDescriptionHandler descriptionHandler;
  private final MoStringifier overridenStringifier;

  public static DefaultSorter init(ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler) {
    return new DefaultSorter(moSet, descriptionHandler, null);
  }

  public static DefaultSorter init(ReadOnlyMoSet moSet, MoStringifier moStringifier) {
    return new DefaultSorter(moSet, null, moStringifier);
  }

  private DefaultSorter(ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler, MoStringifier moStringifier) {
    this.moSet = moSet;
    this.descriptionHandler = descriptionHandler;
    this.overridenStringifier = moStringifier;
  }

  @Override
  public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
    Arrays.sort(nodes, toComparator());
  }

  public Comparator<HierarchyManager.Node> toComparator() {
    return (o1, o2) -> {
      String string1 = getStringFromNode(o1);
      String string2 = getStringFromNode(o2);
      // Null texts sort first and compare equal to each other; for example null, "b", "A" orders
      // as null, "A", "b".
      if (string1 == null) {
        return string2 == null ? 0 : -1;
      } else if (string2 == null) {
        return 1;
      }
      return string1.compareToIgnoreCase(string2);
    };
  }

  @Override
  public void clearCache() {

  }

  private String getStringFromNode(HierarchyManager.Node node) {
    ManagedObject mo = node.getMo();
    MoStringifier stringifier;
    // A stringifier given at creation takes precedence; otherwise the handler's stringifier for
    // this object's type is looked up on every comparison.
    if (overridenStringifier != null) {
      stringifier = overridenStringifier;
    } else {
      stringifier = descriptionHandler.getStringifier(mo.getObjectType());
    }

    return stringifier.toString(mo, moSet);
  }

}
