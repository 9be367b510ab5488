/*
 * Applies a parent filter and a child filter around TableAssociation's child lookup: a rejected
 * parent yields an empty list, otherwise only accepted children are returned, in their original
 * order.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilteredTableAssociation extends TableAssociation {

  private final MoFilter fatherFilter;
  private final MoFilter childFilter;

  public FilteredTableAssociation(Field fatherField, Field childField, Field fatherFieldInAsso, Field childFieldInAsso, MoFilter fatherFilter, MoFilter childFilter) {
    super(fatherField, childField, fatherFieldInAsso, childFieldInAsso);
    this.fatherFilter = fatherFilter;
    this.childFilter = childFilter;
  }

  @Override
  public List<ManagedObject> getChild(ManagedObject parent, MoSet moSet) {
    // The superclass lookup is not run for a rejected parent; the empty list returned is
    // immutable.
    if (!fatherFilter.accept(parent)) {
      return Collections.emptyList();
    }

    List<ManagedObject> list = super.getChild(parent, moSet);
    // Results go into a new list, so the list from the superclass is not modified.
    List<ManagedObject> result = new ArrayList<>();
    for (ManagedObject mo : list) {
      if (childFilter.accept(mo)) {
        result.add(mo);
      }
    }

    return result;
  }
}
