/*
 * Read-only view over a MoSet that forwards every query to it, except find on a field registered
 * with optimizeField, which is answered from an in-memory index. Each index is a snapshot of all
 * objects of the field's object type, grouped by that field's value. Later changes in the wrapped
 * set are not seen until rebuild is called for that field.
 */
package com.brabetor.core.mo;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CachedReadOnlyMoSet implements ReadOnlyMoSet {

    /**
     * Index for one field: objects keyed by their non-null value, plus a separate list of those
     * whose value is null, so a lookup for null can still be answered.
     */
    private static class Cache {
        private final MultiValuesHashMap<Object, ManagedObject> mosByFieldValue = new MultiValuesHashMap<>();
        private final List<ManagedObject> mosWithNullValue = new ArrayList<>();

        private Cache(Field optimizedField, MoSet moSet) {
            // Loads every object of the field's own object type once; the index does not change
            // after this.
            MoList mos = moSet.getAll(optimizedField.getObjectType());
            for (ManagedObject mo : mos) {
                Object value = mo.get(optimizedField);
                if (value == null) {
                    mosWithNullValue.add(mo);
                    continue;
                }
                mosByFieldValue.add(value, mo);
            }
        }

        /**
         * Null selects the null-value list; any other value is looked up in the value map.
         */
        public MoList getCache(Object value) {
            if (value == null) {
                return new MoList(mosWithNullValue);
            }
            return new MoList(mosByFieldValue.get(value));
        }

    }

    private final MoSet moSet;
    /**
     * One index per optimized field; entries are only added or replaced, never removed.
     */
    private final Map<Field, Cache> cacheMap = new HashMap<>();

    public CachedReadOnlyMoSet(MoSet moSet) {
        this.moSet = moSet;
    }

    /**
     * A second call for the same field keeps the existing index, so use rebuild to refresh it.
     */
    public void optimizeField(Field field) {
        if (cacheMap.containsKey(field)) {
            return;
        }
        cacheMap.put(field, new Cache(field, moSet));
    }

    /**
     * Replaces any existing index with a new snapshot, and registers the field if it was not yet
     * optimized.
     */
    public void rebuild(Field field) {
        cacheMap.put(field, new Cache(field, moSet));
    }

    @Override
    public boolean contains(Key key) {
        return moSet.contains(key);
    }

    @Override
    public ObjectType[] getContainedTypes() {
        return moSet.getContainedTypes();
    }

    @Override
    public MoList getAll(ObjectType type) {
        return moSet.getAll(type);
    }

    @Override
    public MoList getAll(ObjectType type, MoFilter filter) {
        return moSet.getAll(type, filter);
    }

    @Override
    public <T> MoList find(ObjectType type, Field<T> field, T value) {
        // On a hit the type argument is not consulted: the result holds objects of the field's own
        // object type whose value matches, as of the last build.
        if (cacheMap.containsKey(field)) {
            Cache cache = cacheMap.get(field);
            return cache.getCache(value);
        }
        return moSet.find(type, field, value);
    }

    @Override
    public boolean hasObjects(ObjectType type) {
        return moSet.hasObjects(type);
    }

    @Override
    public <T> boolean hasObjects(ObjectType type, Field<T> field, T value) {
        // Goes to the wrapped set even for an optimized field, so it reflects current contents
        // rather than the index.
        return moSet.hasObjects(type, field, value);
    }

    @Override
    public boolean hasObjects(ObjectType type, MoFilter filter) {
        return moSet.hasObjects(type, filter);
    }

    @Override
    public boolean isNew(Key key) {
        return moSet.isNew(key);
    }

    @Override
    public boolean isDeleted(Key key) {
        return moSet.isDeleted(key);
    }

    @Override
    public boolean isUpdated(Key key) {
        return moSet.isUpdated(key);
    }

    @Override
    public boolean isUpdated(Key key, Field field) {
        return moSet.isUpdated(key, field);
    }

    @Override
    public ManagedObject getMo(Key key) throws InvalidCodeException {
        return moSet.getMo(key);
    }

    @Override
    public ManagedObject findMo(Key key) {
        return moSet.findMo(key);
    }

    @Override
    public void apply(ObjectType type, MoFunctor functor) {
        moSet.apply(type, functor);
    }

    @Override
    public Locale getCurrentLocale() {
        return moSet.getCurrentLocale();
    }

    /**
     * Delegates to the wrapped set, so this gives the value from before any pending update, with
     * null for an unknown key.
     */
    @Override
    public <T> T getInitialValue(Key key, Field<T> field) {
        // An unknown key yields null without reaching the wrapped set's getInitialValue.
        if (findMo(key) == null)
            return null;
        return moSet.getInitialValue(key, field);
    }
}
