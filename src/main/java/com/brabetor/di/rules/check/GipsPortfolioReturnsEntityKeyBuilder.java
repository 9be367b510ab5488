/*
 * Collects entity keys for changed portfolio return rows, skipping keys already recorded in a set
 * handed in through the constructor. Each add call builds one key from the table name, the entity
 * id and the row's begin and end dates, plus a second key for the end date alone, tagged with the
 * end market value column name. getEntityKeys returns the pending keys, and reset merges them into
 * the shared set and clears them.
 */
package com.brabetor.di.rules.check;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.metamodel.gips.GipsPortfolioReturnsType;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class GipsPortfolioReturnsEntityKeyBuilder implements EntityKeyBuilder
{
  private final Set <EntityKey> entityKeys = new HashSet<> ();
  private final Set <EntityKey> existingEntityKeys;


  GipsPortfolioReturnsEntityKeyBuilder(Set <EntityKey> existingEntityKeys)
  {
    this.existingEntityKeys = existingEntityKeys;
  }


  @Override
  public void add(DateField theoricalBeginDateField, DateField theoricalEndDateField, Field entityField, ManagedObject newMo, ManagedObject previousMo, FormatedDataValueProvider valueProvider)
  {
    String change = newMo.getObjectType().getTableName();
    Integer entityId = EntityKeyBuilderUtils.getEntityId(newMo, entityField);

    // Both dates come from the new object only; the previous object and its dates are not
    // consulted here.
    Date theoricalBeginDate = EntityKeyBuilderUtils.getDate(newMo, valueProvider, theoricalBeginDateField);
    Date theoricalEndDate = EntityKeyBuilderUtils.getDate(newMo, valueProvider, theoricalEndDateField);

    EntityKey entityKey = new EntityKey(theoricalBeginDate, theoricalEndDate, entityId, change);
    if (!existingEntityKeys.contains(entityKey))
      entityKeys.add(entityKey);

    // Also store the end market value entity key for the theorical end date
    EntityKey endMVEntityKey = new EntityKey(theoricalEndDate, entityId, GipsPortfolioReturnsType.END_MARKET_VALUE.getColumnName());
    if (!existingEntityKeys.contains(endMVEntityKey))
      entityKeys.add(endMVEntityKey);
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
