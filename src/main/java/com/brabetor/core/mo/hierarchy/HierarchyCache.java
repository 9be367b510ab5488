/*
 * Caches managed objects by object type and key, holding each entry either directly or through a
 * soft reference, so the garbage collector can reclaim an unloaded object while a live one can
 * still be reused. findMo only reads the cache and never fetches. load and loadAll fill gaps from
 * the ManagedObjectProvider, and load also turns a still-live soft entry back into a strong one.
 * unload turns a strong entry into a SoftReference, and simulateGC clears every soft entry to
 * mimic a collection.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.utils.ObjectTypeOrderComparator;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MapOfMaps;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Collection;

public class HierarchyCache {
    /**
     * Each value is either a ManagedObject held strongly or a Reference to one, and the type level
     * is ordered by ObjectTypeOrderComparator.
     */
    private final MapOfMaps<ObjectType, Key, Object> mapOfMaps = new MapOfMaps<>(new ObjectTypeOrderComparator());
    /**
     * The constructor always overwrites this value; NULL answers single lookups with null and
     * batches with an empty array.
     */
    private ManagedObjectProvider managedObjectProvider = ManagedObjectProvider.NULL;


    public interface ManagedObjectProvider {
        ManagedObjectProvider NULL=new ManagedObjectProvider() {
            @Override
            public ManagedObject get(Key key) {
                return null;
            }

            @Override
            public ManagedObject[] get(Key[] keys) {
                return new ManagedObject[0];
            }
        };

        ManagedObject get(Key key);
        ManagedObject[] get(Key[] keys);

    }

    public HierarchyCache(ManagedObjectProvider managedObjectProvider) {
        this.managedObjectProvider = managedObjectProvider;
    }

    public ManagedObject getMo(Key key) {
        load(key);
        ManagedObject mo = findMo(key);
        // Thrown both when the provider had nothing for the key and when the entry is still absent
        // after load.
        if (mo == null) throw new InvalidCodeException(key + " not found");
        return mo;
    }

    public ManagedObject findMo(Key key) {
        Object ref = mapOfMaps.get(key.getObjectType(), key);
        if (ref instanceof ManagedObject)
            return (ManagedObject) ref;
        // A cleared reference yields null here, which callers cannot tell apart from a missing
        // entry.
        if (ref instanceof Reference) return (ManagedObject) ((Reference) ref).get();
        return null;

    }

    public void load(Key key) {
        Object ref = mapOfMaps.get(key.getObjectType(), key);
        if (ref instanceof ManagedObject) return;
        ManagedObject managedObject;
        if (ref instanceof Reference) {
            managedObject = (ManagedObject) ((Reference) ref).get();
            // Storing the live object again replaces the soft entry with a strong one, so later
            // collections cannot reclaim it.
            if (managedObject != null) {
                mapOfMaps.add(key.getObjectType(), key, managedObject);
                return;
            }
        }
        // Reached for a missing entry or a cleared reference, and whatever the provider returns is
        // stored, null included.
        managedObject=managedObjectProvider.get(key);
        mapOfMaps.add(key.getObjectType(), key, managedObject);

    }

    public void loadAll(Key[] keys) {
        for (Key key : keys) {
            // One missing key is enough to request the whole array again; returned objects are
            // stored under their own type and key, not by their position in keys.
            if (findMo(key) == null) {

                ManagedObject[] managedObjects=managedObjectProvider.get(keys);
                for (ManagedObject managedObject : managedObjects) {
                    mapOfMaps.add(managedObject.getObjectType(), managedObject.getKey(), managedObject);
                }
                return;
            }
        }
    }

    public void unload(Key key) {

        ManagedObject mo = findMo(key);
        // Only cached objects are turned into soft entries, and findMo still returns the object
        // until the collector clears the reference.
        if (mo != null) mapOfMaps.add(key.getObjectType(), key, new SoftReference<>(mo));
    }

    public void unloadAll(Key[] keys) {
        for (Key key : keys) {
            unload(key);
        }
    }

    /**
     * Clears every soft entry while leaving strong entries alone, so callers in this package can
     * see the state after unloaded objects were reclaimed.
     */
    void simulateGC(){
        Collection<ObjectType> keys=mapOfMaps.getKeys();
        for (ObjectType key : keys) {
            Collection objects = mapOfMaps.getObjects(key);
            for (Object object : objects) {
                if (object instanceof Reference) {
                    Reference ref = (Reference) object;
                    ref.clear();
                }
            }


        }
    }
}
