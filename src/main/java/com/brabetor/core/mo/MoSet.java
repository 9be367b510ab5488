package com.brabetor.core.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.InvalidFieldValueException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface MoSet extends ReadOnlyMoSet, MoSetEvents {

    /**
     * Create a mo with the given key
     * @param key the key
     * @return the create mo
     */
    ManagedObject create(Key key);

    /**
     * Update the field with the given value for the mo with the given key
     * @param key the key
     * @param field the field to update
     * @param value the value to set
     * @param <T> the type of the value to set
     * @throws InvalidFieldValueException impossible to do the update
     */
    <T> void update(Key key, Field<T> field, T value) throws InvalidFieldValueException;

    /**
     * Delete mo with given key
     * @param key the key
     */
    void delete(Key key);

    /**
     * Creates the mo from its key, then copies each non key field through update, so each value
     * goes through the same path as any other update.
     */
    default void insertMo(ManagedObject mo) {
        create(mo.getKey());
        for (Field field : mo.getObjectType().getFieldsWithoutKeyFields()){
            update(mo.getKey(),field,mo.get(field));

        }
    }

    /**
     * Visit all changes to perform. This will commit the changes
     * @param visitor the visitor to use
     * @throws Exception an exception throw from visitor
     */
    void visitChanges(ChangeSetVisitor visitor) throws Exception;

    /**
     * Visit all changes to perform. This will commit the changes
     * @param visitor the visitor to use
     */
    void safeVisitChanges(ChangeSetVisitor visitor);

    /**
     * Visit all changes to perform, then rebase the change set. This will commit the changes
     * @param visitor the visitor to use
     * @throws Exception an exception throw from visitor
     */
    void visitChangesAndRebase(ChangeSetVisitor visitor) throws Exception;

    /**
     * Visit all changes to perform then rebase on the change detector.
     * This will commit the changes.
     * @param visitor the visitor to use
     */
    void safeVisitChangesAndRebase(ChangeSetVisitor visitor);

    /**
     * Remove all changes and bring actual mo same as reference MO
     */
    void cancelAllChanges();
    /**
     * Like cancelAllChanges, but only for mos of the given types.
     */
    void cancelAllChanges(Set<ObjectType> objectsTypeToRevert);

    /**
     * cancel all changes at mo level
     * @param moKey mo key for which changes have to be reseted
     */
    void cancelAllChanges(Key moKey);

    /**
     * Rebase all changes and bring mos reference to the actual updated mos
     */
    void rebase();

    /**
     * Rebase changes at mo level
     * @param moKey mo key for which changes have to be rebased
     */
    void rebase(Key moKey);

    /**
     * Rebases only the mos covered by the given changes.
     */
    void rebase(Changes changes);

    /**
     * Find out if updates have been done (= updates/deletions/creations in the given type or in any objectfield type
     *
     * @param moTypes the types that have changed
     * @return true if updates have been done in the given objectType or in any object field of the type
     */
    boolean containsChanges(ObjectType... moTypes);

    /**
     * @return the object types that actually have changes in db
     */
    ObjectType[] getChangedTypes();

    /**
     * Replace data by given mos.
     * @param mos the mos to fill every data
     */
    void replaceAll(List<ManagedObject> mos);

    /**
     * Fill MoSet with the mos of given ObjectType. All loaded mos will be reset
     * @param objectTypes the types to reset
     * @param mos the mos to fill data's collection of objectType
     */
    void reset(ObjectType[] objectTypes, Collection<ManagedObject> mos);

    /**
     * Fill MoSet with the mos of given ObjectType. All loaded mos will be reset
     * @param objectType the type to reset
     * @param mos the mos to fill data's collection of objectType */
    void reset(ObjectType objectType, Collection<ManagedObject> mos);

    /**
     * Clean all references made to this MoSet. Please use if you instance do not use anymore.
     */
    void clean();
}
