/*
 * Declares read-only queries over managed objects grouped by object type: listing, filtering,
 * search by field value, lookup by key, change-state checks and a field's initial value. Two
 * default methods, findByCode and findMoByIntId, are built on find and findMo.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;

import java.util.Locale;

public interface ReadOnlyMoSet {
    ObjectType[] getContainedTypes();

    MoList getAll(ObjectType type);

    MoList getAll(ObjectType objectType, MoFilter matcher);

    <T> MoList find(ObjectType type, Field<T> field, T value);

    default ManagedObject findByCode(ObjectType type, String codeValue) {
        // Searches the type's code field and takes the first match, or null when nothing matches.
        // If several objects share a code, the one returned depends on the order in which find
        // lists them.
        return find(type, type.getCodeField(), codeValue).getFirstOrNull();
    }

    boolean hasObjects(ObjectType type);

    <T> boolean hasObjects(ObjectType type, Field<T> field, T value);

    boolean hasObjects(ObjectType type, MoFilter filter);

    boolean contains(Key key);

    boolean isNew(Key key);

    boolean isDeleted(Key key);

    boolean isUpdated(Key key);

    boolean isUpdated(Key key, Field field);

    ManagedObject getMo(Key key) throws InvalidCodeException;

    ManagedObject findMo(Key key);

    default ManagedObject findMoByIntId(ObjectType type, Integer id) {
        // Wraps the integer id in a single-part Key through KeyBuilder, so the null-or-found
        // result follows findMo.
        return findMo(KeyBuilder.createSingle(type, id));
    }

    <T> T getInitialValue(Key key, Field<T> field);

    void apply(ObjectType type, MoFunctor functor);

    Locale getCurrentLocale();
}
