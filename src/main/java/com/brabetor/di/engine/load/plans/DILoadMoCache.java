/*
 * Puts two caches behind one CacheManager. Every added or modified object is written to both the
 * entities cache and the default data cache, and lookups try the entities cache first. clear and
 * clearBlock are passed only to the data cache, so the entities cache is never emptied through
 * this class.
 */
package com.brabetor.di.engine.load.plans;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.audit.CacheManager;
import com.brabetor.core.sql.audit.DefaultCacheManager;
import com.brabetor.core.sql.audit.EntitiesCacheManager;

class DILoadMoCache implements CacheManager {
    private final CacheManager permanentCacheForEntities;
    private final CacheManager weakCacheForDatas = new DefaultCacheManager();

    DILoadMoCache() {
        permanentCacheForEntities = new EntitiesCacheManager();
    }

    @Override
    public void addExitingMo(ManagedObject managedObject, boolean isInBlock) {
        weakCacheForDatas.addExitingMo(managedObject, isInBlock);
        permanentCacheForEntities.addExitingMo(managedObject, isInBlock);
    }

    @Override
    public void addModifiedOrCreatedMo(ManagedObject managedObject) {
        weakCacheForDatas.addModifiedOrCreatedMo(managedObject);
        permanentCacheForEntities.addModifiedOrCreatedMo(managedObject);
    }

    @Override
    public void adjustCacheSinceObjectsAreNowInDatabase() {
        weakCacheForDatas.adjustCacheSinceObjectsAreNowInDatabase();
        permanentCacheForEntities.adjustCacheSinceObjectsAreNowInDatabase();
    }

    @Override
    public void clear() {
        weakCacheForDatas.clear();
    }

    @Override
    public ManagedObject get(Key searchedKey) {
        // When both caches hold the key, the entities cache wins. A null from it counts as a miss,
        // and only then is the data cache asked.
        ManagedObject mo = permanentCacheForEntities.get(searchedKey);
        if (mo != null) {
            return mo;
        }
        return weakCacheForDatas.get(searchedKey);
    }

    @Override
    public void clearBlock() {
        weakCacheForDatas.clearBlock();
    }
}
