/*
 * Keeps the latest managed object per key for every type, with no split between loaded, modified
 * and blocked objects. Flush and clear do nothing.
 */
package com.brabetor.core.sql.audit;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;

import java.util.HashMap;
import java.util.Map;

public class SimpleCacheManager implements CacheManager {

    private final Map<Key, ManagedObject> cachedMosByKey = new HashMap<>();

    @Override
    public void addExitingMo(ManagedObject mo, boolean isInBlock) {
        // isInBlock is ignored.
        this.cachedMosByKey.put(mo.getKey(), mo);
    }

    @Override
    public void addModifiedOrCreatedMo(ManagedObject managedObject) {
        this.cachedMosByKey.put(managedObject.getKey(), managedObject);
    }

    @Override
    public void adjustCacheSinceObjectsAreNowInDatabase() {

    }

    @Override
    public void clear() {

    }

    @Override
    public ManagedObject get(Key searchedKey) {
        return this.cachedMosByKey.get(searchedKey);
    }

    @Override
    public void clearBlock() {

    }
}
