/*
 * Builds parameterized queries over WF_ENTITY_DEPENDENCY once and reruns them with new values to
 * find existing nodes. A caller creates a query with one of the createExistingDependencyQuery
 * overloads, passing ValueOperand placeholders. It then calls the matching getFromNodeMo overload
 * with the same operand instances for each key. That overload sets the operand values, executes
 * the query and returns the first matching node or null. The queries are not auto-closed, so the
 * caller owns closing them.
 */
package com.brabetor.metamodel.workflow.dependency;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.util.ArrayList;
import java.util.List;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

class WFDependencyUtils {
    /**
     * The table name is fixed in the query. The second and third id operands are included only
     * when the table's object type declares those fields, so that type must carry a
     * WFEntityDependencyInfo.
     */
    static Query createExistingDependencyQuery(String tableName, ValueOperand entityId1Operand, ValueOperand entityId2Operand, ValueOperand entityId3Operand, Db db) {
        ObjectType objectType = BrabetorTypesRepository.get().getObjectTypeFromTable(tableName);
        WFEntityDependencyInfo wfEntityDependencyInfo = objectType.getAdditionalData(WFEntityDependencyInfo.ID);
        Field<Integer> entityId2Field = wfEntityDependencyInfo.getEntityId2Field();
        Field<Integer> entityId3Field = wfEntityDependencyInfo.getEntityId3Field();

        Constraint tableNameConstraint = equal(WFEntityDependencyType.TABLE_NAME, tableName);
        List<Constraint> constraints = new ArrayList<>();
        constraints.add(tableNameConstraint);
        constraints.add(equal(entityId1Operand));
        if (entityId2Field != null){
            constraints.add(equal(entityId2Operand));
        }
        if (entityId3Field != null){
            constraints.add(equal(entityId3Operand));
        }
        return db.getQueryBuilder(WFEntityDependencyType.INSTANCE, and(constraints)).getNotAutoClosedQuery();
    }

    /**
     * Both table name and first id are operands, so one query serves lookups across tables; the
     * second and third ids are not constrained.
     */
    static Query createExistingDependencyQuery(ValueOperand tableNameOperand, ValueOperand entityId1Operand, Db db) {
        List<Constraint> constraints = new ArrayList<>();
        constraints.add(equal(tableNameOperand));
        constraints.add(equal(entityId1Operand));
        return db.getQueryBuilder(WFEntityDependencyType.INSTANCE, and(constraints)).getNotAutoClosedQuery();
    }

    /**
     * Sets the second and third operands only for configured fields, matching the query built for
     * the same table. Pairing a key with a query built for another table can leave operands unset
     * or ignored.
     */
    static ManagedObject getFromNodeMo(Key key,
                                        ValueOperand entityId1Operand,
                                        ValueOperand entityId2Operand,
                                        ValueOperand entityId3Operand,
                                        Query existingDependencyQuery) {

        WFEntityDependencyInfo wfEntityDependencyInfo = key.getObjectType().getAdditionalData(WFEntityDependencyInfo.ID);
        Field<Integer> entityId1Field = wfEntityDependencyInfo.getEntityId1Field();
        Field<Integer> entityId2Field = wfEntityDependencyInfo.getEntityId2Field();
        Field<Integer> entityId3Field = wfEntityDependencyInfo.getEntityId3Field();

        entityId1Operand.setValue(key.getValue(entityId1Field));
        if (entityId2Field != null){
            entityId2Operand.setValue(key.getValue(entityId2Field));
        }
        if (entityId3Field != null){
            entityId3Operand.setValue(key.getValue(entityId3Field));
        }
        return existingDependencyQuery.executeAsMoList().getFirstOrNull();
    }

    /**
     * Sets both operands and runs the query built by the two-operand overload.
     */
    static ManagedObject getFromNodeMo(String tableName, Integer entityId,
                                        ValueOperand tableNameOperand,
                                        ValueOperand entityId1Operand,
                                        Query existingDependencyQuery) {
        tableNameOperand.setValue(tableName);
        entityId1Operand.setValue(entityId);
        return existingDependencyQuery.executeAsMoList().getFirstOrNull();
    }

}
