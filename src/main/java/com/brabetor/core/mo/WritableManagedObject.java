/*
 * A mutable managed object that holds one value for each field of its type, stored at the index
 * given by field.getPos(). Nothing caches the key: getKey rebuilds it from the current key-field
 * values on each call, so it reflects later set calls. duplicate and the array constructor copy
 * the value array, so the copy can be changed on its own.
 */
package com.brabetor.core.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.utils.AbstractManagedObject;

public class WritableManagedObject extends AbstractManagedObject {

  private final ObjectType objectType;
  private final Object[] values;

  public WritableManagedObject(ObjectType objectType) {
    this.objectType = objectType;
    this.values = new Object[objectType.getFields().size()];
  }

  public WritableManagedObject(Object[] values, ObjectType objectType) {
    this.objectType = objectType;
    // Clones the caller's array so later writes on either side don't affect the other; the clone
    // is shallow, so the value objects themselves are shared.
    this.values = values.clone();
  }

  @Override
  public ObjectType getObjectType() {
    return objectType;
  }

  @Override
  public Key getKey() {
    KeyBuilder keyBuilder = KeyBuilder.init(objectType);
    for (Field field : objectType.getKeyFields()) {
      keyBuilder.set(field, get(field));
    }
    return keyBuilder.getKey();
  }

  @Override
  public ManagedObjectBuilder cloneBuilder() {
    return ManagedObjectBuilder.init(this);
  }

  @Override
  protected Object getUnchecked(Field field) {
    return values[field.getPos()];
  }

  /**
   * Runs the inherited checkField before writing, while setUnchecked writes straight to the slot.
   */
  public void set(Field field, Object value) {
    checkField(field);
    values[field.getPos()] = value;
  }

  public void setUnchecked(Field field, Object value) {
    values[field.getPos()] = value;
  }

  @Override
  public void applyOnFields(FieldValueFunctor functor) throws Exception {
    for (Field field : objectType.getFields()) {
      // Reads the array directly rather than through get, passing null as the third argument for
      // each field.
      functor.processField(field, values[field.getPos()], null);
    }
  }

  WritableManagedObject duplicate() {
    return new WritableManagedObject(values, objectType);
  }

}
