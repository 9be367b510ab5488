/*
 * Narrows DirectAssociation with two filters: a parent rejected by fatherFilter gets no children,
 * and an accepted parent gets only the matched children that childFilter accepts.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilteredDirectAssociation<T> extends DirectAssociation<T> {
  
  private final MoFilter fatherFilter;
  private final MoFilter childFilter;

  public FilteredDirectAssociation(Field<T> fatherField, ObjectType child, Field<T> childField, MoFilter fatherFilter, MoFilter childFilter) {
    super(fatherField, child, childField);
    this.fatherFilter = fatherFilter;
    this.childFilter = childFilter;
  }

  @Override
  public List<ManagedObject> getChild(ManagedObject parent, MoSet moSet) {
    // A rejected parent skips the superclass lookup entirely and gets an immutable empty list.
    if (!fatherFilter.accept(parent)) {
      return Collections.emptyList();
    }

    List<ManagedObject> list = super.getChild(parent, moSet);
    // Accepted children are copied into a new list in their original order, leaving the
    // superclass's list unmodified.
    List<ManagedObject> result = new ArrayList<>();
    for (ManagedObject mo : list) {
      if (childFilter.accept(mo)) {
        result.add(mo);
      }
    }

    return result;
  }
}
