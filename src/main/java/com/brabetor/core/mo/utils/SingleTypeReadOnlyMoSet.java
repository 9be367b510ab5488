/*
 * Implements ReadOnlyMoSet over an in-memory collection that holds objects of one type, fixed at
 * construction. Queries naming any other type return an empty list, false, or do nothing. Key
 * lookups scan the collection one by one. No change tracking is kept: isNew and isUpdated always
 * return false, isDeleted throws, and getInitialValue returns the current field value. add rejects
 * other types, but setManagedObjects installs a collection without checking it.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

public class SingleTypeReadOnlyMoSet implements ReadOnlyMoSet {
    /**
     * Starts as a HashSet, so adding an equal object twice keeps one copy. setManagedObjects can
     * replace it with any collection, which is then held as given and shared with the caller.
     */
    private Collection<ManagedObject> managedObjects;
    private final ObjectType objectType;
    private final Locale locale;

    public SingleTypeReadOnlyMoSet(ObjectType objectType, Locale locale) {
        this.objectType = objectType;
        this.locale = locale;
        managedObjects = new HashSet<>();
    }

    public void add(ManagedObject mo) {
        // Types are compared with equals. A mismatched object throws InvalidCodeException and is
        // not stored.
        if (!mo.getObjectType().equals(objectType))
            throw new InvalidCodeException("SingleTypeReadOnlyMoSet intends to store only on type");
        managedObjects.add(mo);
    }

    public void addAll(Collection<ManagedObject> mos) {
        // Stops at the first wrong-typed object; the objects before it stay added.
        for (ManagedObject mo : mos)
            add(mo);
    }

    @Override
    public boolean contains(Key key) {
        for (ManagedObject managedObject : managedObjects) {
            if (managedObject.getKey().equals(key))
                return true;
        }
        return false;
    }

    @Override
    public ObjectType[] getContainedTypes() {
        return new ObjectType[]{objectType};
    }

    @Override
    public MoList getAll(ObjectType type) {
        if (!objectType.equals(type))
            return MoList.empty();
        return new MoList(managedObjects);
    }

    @Override
    public MoList getAll(ObjectType type, MoFilter filter) {
        if (!objectType.equals(type))
            return MoList.empty();
        // This local list shadows the field and is a new MoList filled with the matches only.
        MoList managedObjects = new MoList();
        for (ManagedObject managedObject : this.managedObjects) {
            if (filter.accept(managedObject))
                managedObjects.add(managedObject);
        }
        return managedObjects;
    }

    @Override
    public <T> MoList find(ObjectType type, Field<T> field, T value) {
        if (!objectType.equals(type))
            return MoList.empty();
        // The type check is repeated inside getAll, so find returns an empty list for a foreign
        // type either way.
        return getAll(type, new MoFieldFilter(field, value));
    }

    @Override
    public boolean hasObjects(ObjectType type) {
        if (!objectType.equals(type))
            return false;
        return !managedObjects.isEmpty();
    }

    @Override
    public <T> boolean hasObjects(ObjectType type, Field<T> field, T value) {
        MoFieldFilter moFieldFilter = new MoFieldFilter<T>(field, value);
        // Delegates to the filter variant, which performs the type check.
        return hasObjects(type, moFieldFilter);
    }

    @Override
    public boolean hasObjects(ObjectType type, MoFilter filter) {
        if (!objectType.equals(type))
            return false;
        for (ManagedObject managedObject : managedObjects) {
            if (filter.accept(managedObject))
                return true;
        }
        return false;
    }

    @Override
    public boolean isNew(Key key) {
        // No new/updated state is tracked here, so each key counts as unchanged.
        return false;
    }

    @Override
    public boolean isDeleted(Key key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isUpdated(Key key) {
        return false;
    }

    @Override
    public boolean isUpdated(Key key, Field field) {
        return false;
    }

    @Override
    public ManagedObject getMo(Key key) {
        // Same linear search as findMo, but a missing key throws InvalidCodeException instead of
        // returning null.
        ManagedObject mo = findMo(key);
        if (mo == null)
            throw new InvalidCodeException(key + " not found");
        return mo;
    }

    public void setManagedObjects(Collection<ManagedObject> managedObjects) {
        this.managedObjects = managedObjects;
    }

    @Override
    public ManagedObject findMo(Key key) {
        for (ManagedObject managedObject : managedObjects) {
            if (managedObject.getKey().equals(key))
                return managedObject;
        }
        return null;
    }

    @Override
    public <T> T getInitialValue(Key key, Field<T> field) {
        // There is no separate snapshot: the "initial" value is the object's current value, or
        // null when the key is absent.
        ManagedObject mo = findMo(key);
        if (mo == null)
            return null;
        return mo.get(field);
    }

    @Override
    public void apply(ObjectType type, MoFunctor functor) {
        // Does nothing for a foreign type; otherwise it calls the functor once per stored object,
        // in the collection's iteration order.
        if (!objectType.equals(type))
            return;
        for (ManagedObject managedObject : managedObjects) {
            functor.accept(managedObject);
        }
    }

    @Override
    public Locale getCurrentLocale() {
        return locale;
    }

    public void clear() {
        // Empties whichever collection is current, including one installed through
        // setManagedObjects.
        managedObjects.clear();
    }
}
