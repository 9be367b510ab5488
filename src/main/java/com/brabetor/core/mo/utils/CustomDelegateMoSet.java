/*
 * Minimal ReadOnlyMoSet whose only working query is key lookup: findMo forwards to getMo, which
 * subclasses supply along with resetAll. Almost every other query is final and throws
 * UnsupportedOperationException, while apply does nothing and the locale is null.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;

import java.util.Locale;

public abstract class CustomDelegateMoSet implements ReadOnlyMoSet {

    /**
     * Subclass hook for replacing the content with the given lists; nothing in this class calls
     * it.
     */
    public abstract void resetAll(MoList... moLists);

    /**
     * Final, so findMo and getMo always agree.
     */
    @Override
    public final ManagedObject findMo(Key key) {
        return getMo(key);
    }

    @Override
    public final <T> MoList find(ObjectType type, Field<T> field, T value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final ObjectType[] getContainedTypes() {
        throw new UnsupportedOperationException();
    }

    /**
     * Unlike the neighbouring queries, both getAll overloads are not final, so a subclass may
     * support them.
     */
    @Override
    public MoList getAll(ObjectType type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public MoList getAll(ObjectType type, MoFilter filter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasObjects(ObjectType type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final <T> boolean hasObjects(ObjectType type, Field<T> field, T value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasObjects(ObjectType type, MoFilter filter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(Key key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isNew(Key key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isDeleted(Key key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isUpdated(Key key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isUpdated(Key key, Field field) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final <T> T getInitialValue(Key key, Field<T> field) {
        throw new UnsupportedOperationException();
    }

    /**
     * Silently skips every object instead of throwing, so the functor never runs.
     */
    @Override
    public final void apply(ObjectType type, MoFunctor functor) {
        // do nothing
    }

    /**
     * Callers must cope with a null locale.
     */
    @Override
    public final Locale getCurrentLocale() {
        return null;
    }

}
