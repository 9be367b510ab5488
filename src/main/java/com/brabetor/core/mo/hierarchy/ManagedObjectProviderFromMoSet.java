/*
 * Adapts a MoSet to the cache's ManagedObjectProvider by answering each key with the MoSet's own
 * lookup.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;

import java.util.ArrayList;
import java.util.List;

public class ManagedObjectProviderFromMoSet implements HierarchyCache.ManagedObjectProvider {
    private final MoSet moSet;

    public ManagedObjectProviderFromMoSet(MoSet moSet) {
        this.moSet = moSet;
    }

    @Override
    public ManagedObject get(Key key) {
        return moSet.getMo(key);
    }

    @Override
    public ManagedObject[] get(Key[] keys) {

        // The result keeps the order and length of keys, with one lookup per key.
        List<ManagedObject> result = new ArrayList<>(keys.length);
        for (Key key : keys) {
            result.add(moSet.getMo(key));
        }
        return result.toArray(new ManagedObject[result.size()]);
    }
}
