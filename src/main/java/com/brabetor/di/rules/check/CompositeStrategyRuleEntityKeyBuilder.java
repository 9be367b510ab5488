/*
 * Collects entity keys for composite strategy rule changes, skipping keys already in a set shared
 * with the caller. Each key holds the changed object's table name, its entity id from the given
 * field, and the current time as its date. reset moves the collected keys into the shared set, so
 * a key that was already collected is not reported again after a reset.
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

class CompositeStrategyRuleEntityKeyBuilder implements EntityKeyBuilder {
    /**
     * Keys found since the last reset.
     */
    private final Set<EntityKey> entityKeys = new HashSet<>();
    /**
     * Set passed in by the caller and changed by reset, so builders that share it skip each
     * other's keys.
     */
    private final Set<EntityKey> existingEntityKeys;

    CompositeStrategyRuleEntityKeyBuilder(Set<EntityKey> existingEntityKeys) {
        this.existingEntityKeys = existingEntityKeys;
    }

    @Override
    public void add(DateField dateField, @Nullable DateField endDateField, Field entityField, ManagedObject newMo, ManagedObject previousMo, FormatedDataValueProvider valueProvider) {
        String change = newMo.getObjectType().getTableName();
        Integer entityId = EntityKeyBuilderUtils.getEntityId(newMo, entityField);

        // The date is the time of the call, not a value read from either object.
        Date minDate = new Date();
        EntityKey entityKey = new EntityKey(minDate, entityId, change);

        // EntityKey equality compares the date, end date and entity id, so a key is skipped only
        // when all three match one already in the shared set.
        if (!existingEntityKeys.contains(entityKey)) {
            entityKeys.add(entityKey);
        }
    }

    @Override
    public Set<EntityKey> getEntityKeys() {
        return entityKeys;
    }

    /**
     * Order matters: keys must be copied into the shared set before the clear, or they would be
     * lost.
     */
    @Override
    public void reset() {
        existingEntityKeys.addAll(entityKeys);
        entityKeys.clear();
    }
}
