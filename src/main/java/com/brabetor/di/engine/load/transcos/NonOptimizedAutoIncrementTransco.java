/*
 * Finds an existing id by building a fresh query on every call, matching each key field either to
 * the object's value or to null. It keeps no query between calls, so close has nothing to do.
 */
package com.brabetor.di.engine.load.transcos;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;

import java.io.Serializable;

class NonOptimizedAutoIncrementTransco implements AutoIncrementTransco {

    private final Field[] autoIncrementFunctionKey;
    private final ObjectType mainDrimType;
    private final Db db;

    NonOptimizedAutoIncrementTransco(Field[] autoIncrementFunctionKey, ObjectType mainDrimType, Db db) {
        this.autoIncrementFunctionKey = autoIncrementFunctionKey;
        this.mainDrimType = mainDrimType;
        this.db = db;
    }

    @Override
    public Number searchForExistingId(ManagedObject moToInsert) {
        // Starts from the null constraint and ANDs one equal-or-null condition per key field, in
        // key order.
        Constraint constraint = Constraint.NULL_CONSTRAINT;
        for (Field field : autoIncrementFunctionKey) {
            Object value = moToInsert.get(field);
            constraint = Constraints.and(constraint, Constraints.equalOrNull(field, (Serializable) value));
        }

        Field idField = mainDrimType.getIdField();
        // Only the id column is selected, and the first returned row wins. When nothing matches,
        // the method returns null, which tells the caller that no existing id was found.
        ManagedObject mo = db.getQueryBuilder(mainDrimType, constraint).select(idField).getQuery().executeAsMoList().getFirstOrNull();
        if (mo == null) {
            return null;
        } else {
            return (Number) mo.get(idField);
        }
    }

    @Override
    public void close() {

    }

}
