/*
 * Contract for collecting the entity keys of changed managed objects. A caller adds objects one at
 * a time, reads the keys found so far, then calls reset before the next batch. NULL is the version
 * that does nothing.
 */
package com.brabetor.di.rules.check;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface EntityKeyBuilder {
    /**
     * Ignores every add and always returns an empty set. EntityKeyBuilderRetriever uses it until a
     * visit method picks a real builder.
     */
    EntityKeyBuilder NULL = new EntityKeyBuilder() {

        @Override
        public void add(DateField dateField, DateField endDateField, Field entityField, ManagedObject newMo, ManagedObject previousMo, FormatedDataValueProvider valueProvider) {

        }

        @Override
        public Set<EntityKey> getEntityKeys() {
            return Collections.emptySet();
        }

        @Override
        public void reset() {

        }
    };

    void add(DateField dateField, @Nullable DateField endDateField, Field entityField, ManagedObject newMo, ManagedObject previousMo, FormatedDataValueProvider valueProvider);

    Set<EntityKey> getEntityKeys();

    /**
     * In the shown implementations, reset moves the collected keys into the shared set of known
     * keys and empties the working set.
     */
    void reset();
}
