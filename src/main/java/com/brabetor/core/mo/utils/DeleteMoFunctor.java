/*
 * Deletes each accepted managed object from the MO set and ignores null. When withLg is set and an
 * lg type is registered for the object's type, it first finds the lg objects whose lg id field
 * equals the object's integer id and deletes them too.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class DeleteMoFunctor implements MoFunctor {
    private final MoSet moSet;
    private final boolean withLg;

    /**
     * Defaults withLg to false, so only the object itself is deleted.
     */
    public DeleteMoFunctor(MoSet moSet) {
        this(moSet, false);
    }

    public DeleteMoFunctor(MoSet moSet, boolean withLg) {
        this.moSet = moSet;
        this.withLg = withLg;
    }

    public void accept(ManagedObject mo) {
        if (withLg && mo != null) {
            ObjectType objectType = mo.getObjectType();
            ObjectType lgType = TypeStringifiers.getLgType(objectType);
            if (lgType != null) {
                Field idField = objectType.getIdField();
                Key moKey = mo.getKey();
                // The id field's key value must be an Integer, otherwise the cast throws
                // ClassCastException.
                Integer id = (Integer) moKey.getValue(idField);
                Field lgIdField = TypeStringifiers.getLgIdField(lgType);
                MoList lgs = moSet.find(lgType, lgIdField, id);
                for (ManagedObject lgMo : lgs) {
                    moSet.delete(lgMo.getKey());
                }
            }
        }
        if (mo != null) {
            moSet.delete(mo.getKey());
        }
    }
}
