/*
 * A managed object that stores only a chosen subset of its type's fields in a compact array,
 * always including the key fields. MetaData maps each kept field to its slot and is passed in by
 * the caller, so it can be shared by many objects. Values are written through set, and computeKey
 * must then be called once the key fields are filled, because getKey only returns the key it
 * stored. Fields that were not kept read as null.
 */
package com.brabetor.core.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.utils.AbstractManagedObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptimizedManagedObject extends AbstractManagedObject {

  private final Object[] values;
  private final MetaData metaData;
  /**
   * Null until computeKey runs, and it does not follow later set calls.
   */
  private Key key;


  public OptimizedManagedObject(MetaData metaData) {
    this.metaData = metaData;
    this.values = new Object[metaData.getFieldCount()];
  }

  /**
   * Only kept fields may be written; any other field has index -1, which is out of range for the
   * array.
   */
  void set(Field field, Object value) {
    values[metaData.getOptimizedIndex(field)] = value;
  }

  public void computeKey() {
    KeyBuilder keyBuilder = KeyBuilder.init(metaData.getObjectType());
    for (Field field : metaData.getObjectType().getKeyFields()) {
      keyBuilder.set(field, get(field));
    }
    this.key = keyBuilder.getKey();
  }

  static class MetaData {

    private final ObjectType objectType;
    private final List<Field> requestedFields;
    private final Map<Field, Integer> index = new HashMap<>();

    /**
     * Key fields come first, then the requested fields not already present. For example, key [id]
     * and fields [name, id, date] give [id, name, date], with slots 0, 1 and 2. Because duplicates
     * are dropped, indexOf gives each field's own position.
     */
    MetaData(ObjectType type, Field[] fields) {
      this.objectType = type;
      this.requestedFields = new ArrayList<>(type.getKeyFields());

      for (Field field : fields) {
        if (!requestedFields.contains(field)) {
          requestedFields.add(field);
        }
      }

      for (Field requestedField : requestedFields) {
        index.put(requestedField, requestedFields.indexOf(requestedField));
      }

    }

    Collection<Field> getFields() {
      return requestedFields;
    }

    // Position of the field in the compact value array, -1 if it was not requested
    private int getOptimizedIndex(Field field) {
      return index.containsKey(field) ? index.get(field) : -1;
    }

    private ObjectType getObjectType() {
      return objectType;
    }

    private int getFieldCount() {
      return requestedFields.size();
    }
  }


  @Override
  protected Object getUnchecked(Field field) {
    int optimizedIndex = metaData.getOptimizedIndex(field);
    if (optimizedIndex < 0) {
      return null;
    }
    return values[optimizedIndex];
  }

  @Override
  public void applyOnFields(FieldValueFunctor functor) throws Exception {
    // Walks every field of the type, not just the kept ones, so fields that were not kept are
    // passed as null.
    for (Field field : metaData.getObjectType().getFields()) {
      functor.processField(field, getUnchecked(field), null);
    }
  }

  @Override
  public ObjectType getObjectType() {
    return metaData.getObjectType();
  }

  @Override
  public Key getKey() {
    return key;
  }


}
