/*
 * A ManagedObject that carries only an object type: its key is Key.NULL, every field reads as null
 * and boolean fields read false. Value checks and field functors do nothing, cloneBuilder gives
 * null, and it compares equal to any object. Only code in this package can create it.
 */
package com.brabetor.gui.mo.combo.filterable;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.InvalidFieldValueException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

import org.jetbrains.annotations.NotNull;

public class FilterableComboNullManagedObject implements ManagedObject {
  
  private final ObjectType objectType;
  
  FilterableComboNullManagedObject(ObjectType objectType) {
    this.objectType = objectType;
  }
  
  @Override
  public ObjectType getObjectType() {
    return objectType;
  }
  
  @Override
  public Key getKey() {
    return Key.NULL;
  }
  
  @Override
  public <T> T get(Field<? extends T> field) {
    return null;
  }
  
  @Override
  public <T> T get(BlobField<T> field) {
    return null;
  }
  
  /**
   * valueIfNull is ignored, so callers get false even when they pass true as the default.
   */
  public boolean get(BooleanField field, boolean valueIfNull) {
    return false;
  }
  
  public void checkValues() throws InvalidFieldValueException {
    
  }
  
  /**
   * Callers receive null, so code that clones objects must test for it before building.
   */
  public ManagedObjectBuilder cloneBuilder() {
    return null;
  }
  
  public void applyOnFields(FieldValueFunctor functor) throws Exception {
    
  }
  
  public void safeApplyOnFields(FieldValueFunctor change) {
    
  }
  
  @Override
  public int compareTo(@NotNull ManagedObject o) {
    return 0;
  }
}
