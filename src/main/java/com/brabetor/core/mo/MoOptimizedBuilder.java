/*
 * Builds OptimizedManagedObjects that hold only the chosen fields of a type, laid out by one
 * MetaData shared by all objects this builder makes. set writes into the current object. getMo
 * computes its key, hands it out and starts a new object, so each call yields a distinct instance.
 * optimize copies existing objects into this compact form and can swap a type's contents in a
 * MoSet for the copies.
 */
package com.brabetor.core.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;

import java.util.ArrayList;
import java.util.List;

public class MoOptimizedBuilder {

    /**
     * Created once per builder and passed to every object it makes.
     */
    private final OptimizedManagedObject.MetaData field2index;

    private OptimizedManagedObject currentMo;

    private MoOptimizedBuilder(ObjectType type, Field[] includedFields) {
        field2index = new OptimizedManagedObject.MetaData(type, includedFields);
        currentMo = new OptimizedManagedObject(field2index);
    }

    public static MoOptimizedBuilder init(ObjectType type, Field... includedFields) {
        return new MoOptimizedBuilder(type, includedFields);
    }

    public MoOptimizedBuilder set(Field field, Object value) {
        setObject(field, value);
        return this;
    }

    private void setObject(Field field, Object value) {
        currentMo.set(field, value);
    }

    public ManagedObject getMo() {
        // Computes the key here, so its fields must be set before getMo is called.
        currentMo.computeKey();
        ManagedObject result = currentMo;
        //make a new one so we can set the values again.
        currentMo = new OptimizedManagedObject(field2index);
        return result;
    }

    public static void optimize(ObjectType type, Field[] fields, MoSet moSet) {
        List<ManagedObject> mos = optimize(type, fields, moSet.getAll(type));
        // Passes only this type to reset, so the mos of other types in moSet are not replaced.
        moSet.reset(new ObjectType[]{type}, mos);
    }

    public static List<ManagedObject> optimize(ObjectType type, Field[] fields, List<ManagedObject> mos) {
        MoOptimizedBuilder builder = init(type, fields);
        List<ManagedObject> newMos = new ArrayList<>();
        for (ManagedObject mo : mos) {
            // Takes the field list from the MetaData, which is built from type and fields.
            for (Field field : builder.field2index.getFields()) {
                builder.set(field, mo.get(field));
            }
            newMos.add(builder.getMo());
        }
        return newMos;
    }

}
