/*
 * Finds an existing id with one query prepared at construction and reused for every lookup. The
 * constructor binds one ValueOperand per key field into an AND of equality constraints. Each
 * search fills those operands from the object, runs the query and returns the first id found. The
 * query stays open across searches until close is called.
 */
package com.brabetor.di.engine.load.transcos;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class OptimizedAutoIncrementTransco implements AutoIncrementTransco {

    private static final Log log = LogFactory.getLog(OptimizedAutoIncrementTransco.class);
    private final Query autoIncrementQuery;
    /**
     * Operands bound into the prepared query, keyed by field so each search can refill them in
     * place.
     */
    private final Map<Field, ValueOperand> operandByField = new HashMap<>();

    OptimizedAutoIncrementTransco(Field[] autoIncrementFunctionKey, ObjectType mainDrimType, Db db) {
        Constraint constraint = Constraint.NULL_CONSTRAINT;
        operandByField.clear();
        for (Field field : autoIncrementFunctionKey) {
            final ValueOperand operand = new ValueOperand(field);
            constraint = Constraints.and(constraint, Constraints.equal(operand));
            operandByField.put(field, operand);
        }

        Field idField = mainDrimType.getIdField();
        // Built as not auto-closed so it survives repeated executions; close releases it.
        autoIncrementQuery = db.getQueryBuilder(mainDrimType, constraint).select(idField).getNotAutoClosedQuery();
    }

    @Override
    public Number searchForExistingId(ManagedObject moToInsert) {
        // The id is read through the id field of the inserted object's own type.
        Field keyField = moToInsert.getObjectType().getIdField();
        for (Map.Entry<Field, ValueOperand> entry : operandByField.entrySet()) {
            Field field = entry.getKey();
            ValueOperand operand = entry.getValue();
            // Overwrites every key operand, so no value from a previous search carries over into
            // this one.
            operand.setValue(moToInsert.get(field));
        }

        List<ManagedObject> mos = autoIncrementQuery.executeAsMoList();
        if (!mos.isEmpty()) {
            ManagedObject mo = mos.get(0);
            return (Number) mo.get(keyField);
        } else {
            return null;
        }
    }

    @Override
    public void close() {
        // A failure while closing is logged rather than thrown.
        if (autoIncrementQuery != null) {
            try {
                autoIncrementQuery.close();
            } catch (Exception e) {
                log.error("While closing query", e);
            }
        }
    }
}
