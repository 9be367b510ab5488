/*
 * Attaches an update hook to a single field rather than a type, stored in the field's additional
 * data under one key. The factory receives the object's Key and the value passed as oldValue, and
 * returns a functor that is called with the database handle.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.Key;
import com.brabetor.core.sql.Db;

public class OnUpdate {
    private static final KeyInfo<OnUpdateFunctorFactory> UPDATE_TRIGGER = TypeKeyInfoGenerator.createKey();

    public static void registerFunctor(Field field, OnUpdateFunctorFactory onUpdateFunctorFactory){
        field.registerAdditionalData(UPDATE_TRIGGER, onUpdateFunctorFactory);
    }

    public static OnUpdateFunctorFactory getOnUpdateFunctor(Field field){
        // Reading goes through the key object while registering goes through the field, but both
        // use the same UPDATE_TRIGGER key.
        return UPDATE_TRIGGER.getAdditionalData(field);
    }

    public interface OnUpdateFunctorFactory
    {
        OnUpdateFunctor create(Key key, Object oldValue);
    }

    public interface OnUpdateFunctor {
        void updateOccured(Db db);
    }
}
