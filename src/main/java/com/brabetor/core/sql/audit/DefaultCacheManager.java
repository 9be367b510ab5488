/*
 * Caches managed objects by key, but only for object types with more than one key field;
 * single-key objects are neither stored nor returned. Each entry sits in one of three maps:
 * pending (modified or created, not yet in the database), blocked, or applied.
 * adjustCacheSinceObjectsAreNowInDatabase moves pending entries to blocked or applied, and get
 * checks pending, then blocked, then applied, so the newest copy wins.
 */
package com.brabetor.core.sql.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefaultCacheManager implements CacheManager {

    private final Map<Key, ManagedObject> notYetAppliedMosByKey = new HashMap<>();
    private final Map<Key, ManagedObject> appliedMosByKey = new HashMap<>();
    private final Map<Key, ManagedObject> blockedMosByKey = new HashMap<>();
    /**
     * Once a type is loaded inside a block, its later flushed objects go to the blocked map;
     * neither clear nor clearBlock empties this set.
     */
    private final Set<ObjectType> blockEnabledTypes = new HashSet<>();

    @Override
    public void addExitingMo(ManagedObject mo, boolean isInBlock) {
        if (mo.getObjectType().getKeyFields().size() > 1) {
            if (isInBlock) {
                blockEnabledTypes.add(mo.getObjectType());
                blockedMosByKey.put(mo.getKey(), mo);
            } else {
                appliedMosByKey.put(mo.getKey(), mo);
            }
        }
    }

    @Override
    public void addModifiedOrCreatedMo(ManagedObject mo) {
        if (mo.getObjectType().getKeyFields().size() > 1) {
            // Older copies are dropped so that only the pending one remains for this key.
            appliedMosByKey.remove(mo.getKey());
            blockedMosByKey.remove(mo.getKey());
            notYetAppliedMosByKey.put(mo.getKey(), mo);
        }
    }

    @Override
    public void adjustCacheSinceObjectsAreNowInDatabase() {
        for (Map.Entry<Key, ManagedObject> entry : notYetAppliedMosByKey.entrySet()) {
            ManagedObject mo = entry.getValue();
            if (blockEnabledTypes.contains(mo.getObjectType())) {
                blockedMosByKey.put(entry.getKey(), mo);
            } else {
                appliedMosByKey.put(entry.getKey(), mo);
            }
        }
        this.notYetAppliedMosByKey.clear();
    }

    @Override
    public void clear() {
        // Leaves the blocked map and the block-enabled types untouched; clearBlock empties the
        // blocked map.
        this.notYetAppliedMosByKey.clear();
        this.appliedMosByKey.clear();
    }

    @Override
    public void clearBlock() {
        this.blockedMosByKey.clear();

    }

    @Override
    public ManagedObject get(Key moKey) {
        if (moKey.getObjectType().getKeyFields().size() == 1) {
            return null;
        } else {
            ManagedObject mo = this.notYetAppliedMosByKey.get(moKey);
            if (mo != null) {
                return mo;
            } else {
                mo = this.blockedMosByKey.get(moKey);
                if (mo != null) {
                    return mo;
                } else {
                    return this.appliedMosByKey.get(moKey);
                }
            }
        }
    }
}
