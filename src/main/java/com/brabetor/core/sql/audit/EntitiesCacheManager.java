/*
 * Caches loaded and modified objects only for types with exactly one key field. Flush and clear do
 * nothing, so an entry stays until it is replaced.
 */
package com.brabetor.core.sql.audit;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;

import java.util.HashMap;
import java.util.Map;

public class EntitiesCacheManager implements CacheManager {

    private final Map<Key, ManagedObject> cachedMosByKey = new HashMap<Key, ManagedObject>();

    @Override
    public void addExitingMo(ManagedObject mo, boolean isInBlock) {
        addModifiedOrCreatedMo(mo);
    }

    @Override
    public void addModifiedOrCreatedMo(ManagedObject managedObject) {
        if (isSingleKey(managedObject.getKey())) {
            this.cachedMosByKey.put(managedObject.getKey(), managedObject);
        }
    }

    @Override
    public void adjustCacheSinceObjectsAreNowInDatabase() {

    }

    @Override
    public void clear() {

    }

    @Override
    public ManagedObject get(Key searchedKey) {
        // A key with several key fields is never stored, so lookups for it return null.
        return this.cachedMosByKey.get(searchedKey);
    }

    @Override
    public void clearBlock() {

    }

    private boolean isSingleKey(Key searchedKey) {
        return searchedKey.getObjectType().getKeyFields().size() == 1;
    }
}
