/*
 * Finds a parent's children by matching the parent's value in one field against a field of every
 * object of the child type.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.List;

/**
 * <p>
 * Association where the link is based on field from different ObjectType.
 * </p>
 */
public class DirectAssociation<T> implements Association {

  private final Field<T> fatherField;
  private final ObjectType child;
  private final Field<T> childField;
  private MultiValuesHashMap<T, ManagedObject> cache;

  public DirectAssociation(Field<T> fatherField, ObjectType child, Field<T> childField) {
    this.fatherField = fatherField;
    this.child = child;
    this.childField = childField;
  }

  @Override
  public List<ManagedObject> getChild(ManagedObject parent, MoSet moSet) {
    // The first call indexes every object of the child type by its childField value, using the
    // moSet passed then; later calls, even with another moSet, reuse that index until clearCache.
    if (cache == null) {
      cache = new MultiValuesHashMap<>();
      List<ManagedObject> all = moSet.getAll(child);
      for (ManagedObject managedObject : all) {
        cache.add(managedObject.get(childField), managedObject);
      }
    }

    return cache.get(parent.get(fatherField));
  }

  @Override
  public void clearCache() {
    cache = null;
  }
}
