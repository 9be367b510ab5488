/*
 * Collects entity keys built from changed managed objects, skipping any key already present in a
 * set handed in through the constructor. Each add call builds one key from the new object's table
 * name, its entity id and a date range taken from the new and previous objects. getEntityKeys
 * exposes the pending keys, and reset folds them into the shared set before clearing them, so
 * later runs do not produce them again.
 */
package com.brabetor.di.rules.check;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class GipsCompoMembershipEntityKeyBuilder implements EntityKeyBuilder
{
  private final Set <EntityKey> entityKeys = new HashSet <> ();
  /**
   * Held by reference and added to by reset, so the caller's set grows with every reset and this
   * builder filters against it.
   */
  private final Set <EntityKey> existingEntityKeys;


  GipsCompoMembershipEntityKeyBuilder(Set <EntityKey> existingEntityKeys)
  {
    this.existingEntityKeys = existingEntityKeys;
  }


  @Override
  public void add(DateField dateField, DateField endDateField, Field entityField, ManagedObject newMo, ManagedObject previousMo, FormatedDataValueProvider valueProvider)
  {
    String change = newMo.getObjectType().getTableName();
    Integer entityId = EntityKeyBuilderUtils.getEntityId(newMo, entityField);
    Date minDate = EntityKeyBuilderUtils.getMinDate(dateField, newMo, previousMo, valueProvider);
    Date maxDate = EntityKeyBuilderUtils.getMaxDate(endDateField, newMo, previousMo, valueProvider);

    EntityKey entityKey = new EntityKey(minDate, maxDate, entityId, change);
    if (!existingEntityKeys.contains(entityKey))
      entityKeys.add(entityKey);

  }


  @Override
  public Set <EntityKey> getEntityKeys()
  {
    return entityKeys;
  }


  @Override
  public void reset()
  {
    // Also store the entity key when re-launched to avoid recalculating twice
    existingEntityKeys.addAll(entityKeys);
    entityKeys.clear();
  }
}
