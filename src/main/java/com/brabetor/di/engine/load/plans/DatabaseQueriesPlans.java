/*
 * Bundles the create, update and search plans built for one object type and keeps the shared cache
 * in step with them. createMo and updateMo hand the change to their plan and then register the
 * resulting object in the cache. alreadyExist answers from the cache before it asks the search
 * plan. applyAll and close forward to the three plans in the order create, update, search.
 */
package com.brabetor.di.engine.load.plans;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.audit.CacheManager;
import com.brabetor.di.engine.load.plans.queries.builders.CreatePlan;
import com.brabetor.di.engine.load.plans.queries.builders.SearchPlan;
import com.brabetor.di.engine.load.plans.queries.builders.UpdatePlan;
import com.brabetor.di.followup.FollowupHandler;

import java.util.Set;

class DatabaseQueriesPlans {
    private final CreatePlan createPlan;
    private final UpdatePlan updatePlan;
    private final SearchPlan searchPlan;
    private final CacheManager cache;

    DatabaseQueriesPlans(CreatePlan createPlan, UpdatePlan updatePlan, SearchPlan searchPlan, CacheManager cache) {
        this.createPlan = createPlan;
        this.searchPlan = searchPlan;
        this.updatePlan = updatePlan;
        this.cache = cache;
    }

    void close() {
        createPlan.close();
        updatePlan.close();
        searchPlan.close();
    }

    /**
     * Searched in cache and then in base
     *
     * @return the cached ManagedObject if found, else the result of the search in base
     */
    ManagedObject alreadyExist(Key searchedKey) {
        // Search in cache, in case of not found in cache, search in db
        ManagedObject cachedMo = cache.get(searchedKey);

        if (cachedMo != null) {
            return cachedMo;
        } else {
            // The cache is handed to the search plan along with the key, so a database search is
            // only reached after a cache miss.
            return searchPlan.search(searchedKey, cache);
        }
    }

    public void applyAll() {
        createPlan.applyAll();
        updatePlan.applyAll();
        searchPlan.applyAll();
    }

    void createMo(ManagedObject toBeCreatedMo) {
        createPlan.createMo(toBeCreatedMo);
        // Caching the new object means a later alreadyExist on its key is answered from the cache
        // rather than by the search plan.
        cache.addModifiedOrCreatedMo(toBeCreatedMo);
    }

    void updateMo(ManagedObjectBuilder toBeUpdatedMoBuilder, ManagedObject moInBase, FollowupHandler followupHandler) {
        updatePlan.updateMo(toBeUpdatedMoBuilder, moInBase, followupHandler);
        // The builder's object is cached after the update plan has worked on it, not moInBase, so
        // later lookups see the updated values.
        cache.addModifiedOrCreatedMo(toBeUpdatedMoBuilder.getMo());
    }

    boolean hasUpdater() {
        // MoOperation.update returns a no-op step when this is false.
        return updatePlan.hasUpdater();
    }

    public Set<Field> getUpdatedFields() {
        return updatePlan.getUpdatedFields();
    }

    public Set<Field> getCreatedFields() {
        return createPlan.getCreatedFields();
    }

    /**
     * Only the update plan takes part; the create and search plans are not involved.
     */
    void handleNullValuesAndManualChanges(ManagedObject moInBase, ManagedObjectBuilder toBeUpdatedMoBuilder) {
        updatePlan.handleNullValuesAndManualChanges(moInBase, toBeUpdatedMoBuilder);
    }

    void setConstantValue(Field targetedDrimField, ManagedObjectBuilder managedObjectBuilder) {
        createPlan.setConstantValue(targetedDrimField, managedObjectBuilder);
    }
}
