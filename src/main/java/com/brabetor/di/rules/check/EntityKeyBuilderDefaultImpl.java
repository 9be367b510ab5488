/*
 * Default entity key builder. For each added object it builds a key from the table name, the
 * entity id and the earlier of the new and previous dates, skipping keys already in the shared
 * set. reset folds the collected keys into that shared set and starts a fresh batch.
 */
package com.brabetor.di.rules.check;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

class EntityKeyBuilderDefaultImpl implements EntityKeyBuilder {
    private final Set<EntityKey> entityKeys = new HashSet<>();
    private final Set<EntityKey> existingEntityKeys;

    EntityKeyBuilderDefaultImpl(Set<EntityKey> existingEntityKeys) {
        this.existingEntityKeys = existingEntityKeys;
    }

    @Override
    public void add(DateField dateField, @Nullable DateField endDateField, Field entityField, ManagedObject newMo, ManagedObject previousMo, FormatedDataValueProvider valueProvider) {
        String change = newMo.getObjectType().getTableName();
        Integer entityId = EntityKeyBuilderUtils.getEntityId(newMo, entityField);
        // With a previous object, the date is the earlier of the two versions' dates; without one,
        // it is the new object's date.
        Date minDate = EntityKeyBuilderUtils.getMinDate(dateField, newMo, previousMo, valueProvider);

        EntityKey entityKey = new EntityKey(minDate, entityId, change);
        // Keys found earlier in this batch are also merged, because entityKeys is a HashSet.
        if (!existingEntityKeys.contains(entityKey)) {
            entityKeys.add(entityKey);
        }
    }

    @Override
    public Set<EntityKey> getEntityKeys() {
        return entityKeys;
    }

    /**
     * Copy first, then clear; reversing the order would drop the batch without marking it as
     * known.
     */
    @Override
    public void reset() {
        existingEntityKeys.addAll(entityKeys);
        entityKeys.clear();
    }

}
