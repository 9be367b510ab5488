/*
 * Attaches delete hooks to object types through each type's additional-data store. There are two
 * keys: one for factories that build a functor from a single Key, one for factories that take a
 * list of Keys. Code registers a factory on a type, later fetches it with the matching getter,
 * creates a functor for the affected keys and calls deleteWillOccur with the database handle.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.Key;
import com.brabetor.core.sql.Db;

import java.util.List;

public class OnDelete {

    /**
     * The two keys are distinct, so a type can carry both kinds of factory at once, and each
     * getter returns only the kind stored under its own key.
     */
    private static final KeyInfo<OnDeleteFunctorFactory> DELETE_TRIGGER = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<OnDeleteFunctorFactoryForMultipleOccurence> DELETE_MULTIPLE_OCCURENCE_TRIGGER = TypeKeyInfoGenerator.createKey();


    public static void registerFunctor(ObjectType type, OnDeleteFunctorFactory onDeleteFunctorFactory){
        type.registerAdditionalData(DELETE_TRIGGER, onDeleteFunctorFactory);
    }

    public static void registerFunctorForMultipleOccurence(ObjectType type, OnDeleteFunctorFactoryForMultipleOccurence onDeleteFunctorFactory){
        type.registerAdditionalData(DELETE_MULTIPLE_OCCURENCE_TRIGGER, onDeleteFunctorFactory);
    }

    public static OnDeleteFunctorFactory getOnDeleteFunctor(ObjectType type){
        return type.getAdditionalData(DELETE_TRIGGER);
    }

    public static OnDeleteFunctorFactoryForMultipleOccurence getOnDeleteFunctorForMultipleOccurence(ObjectType type) {
        return type.getAdditionalData(DELETE_MULTIPLE_OCCURENCE_TRIGGER);
    }

    public interface OnDeleteFunctorFactory
    {
       OnDeleteFunctor create(Key key);
    }

    public interface OnDeleteFunctorFactoryForMultipleOccurence
    {
        OnDeleteFunctor create(List<Key> keys);
    }

    public interface OnDeleteFunctor {
        void deleteWillOccur(Db db);
    }
}
