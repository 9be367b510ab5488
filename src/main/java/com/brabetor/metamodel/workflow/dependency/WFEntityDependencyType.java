/*
 * Defines WF_ENTITY_DEPENDENCY, the nodes of the dependency graph, each identifying one record by
 * table name plus up to three integer ids. createWFEntityDependency inserts a node for a created
 * key unless a matching node already exists. getEntityDependencyConstraints builds that match from
 * the object type's WFEntityDependencyInfo and is shared with WFAssocDependencyType, so creation
 * and lookup agree on node identity. Ids come from db.getNextId on this type.
 */
package com.brabetor.metamodel.workflow.dependency;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.Creator;

import java.util.ArrayList;
import java.util.List;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

/**
 * Represents a node of the workflow dependency graph.
 */
public class WFEntityDependencyType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFEntityDependency").setTableName("WF_ENTITY_DEPENDENCY");

    public static final ObjectType INSTANCE = builder.getObjectType();

    // unique ID
    static final IntegerField NODE_ID = init(builder, "nodeId", "NODE_ID")
            .setNullAllowed(false).asInteger();
    /**
     * Holds either the configured table name of the source type or the resolved target table name,
     * limited to 30 characters.
     */
    public static final StringField TABLE_NAME = init(builder, "tableName", "TABLE_NAME")
            .setNullAllowed(false).asString(30);
    /**
     * Required first id; the second and third columns are nullable for keys with fewer configured
     * fields.
     */
    static final IntegerField ENTITY_ID_1 = init(builder, "entityId1", "ENTITY_ID_1")
            .setNullAllowed(false).asInteger();
    static final IntegerField ENTITY_ID_2 = init(builder, "entityId2", "ENTITY_ID_2")
            .asInteger();
    static final IntegerField ENTITY_ID_3 = init(builder, "entityId3", "ENTITY_ID_3")
            .asInteger();

    static {
        // NODE_ID is the primary key, and the index is built from it; edges reference it.
        builder.addKey(NODE_ID);
        builder.createIndexFromPk();
    }


    /**
     * Returns without writing when disabled, when the type has no dependency info, or when a node
     * with the same table name and ids exists, so repeated calls for one key leave a single node.
     */
    public static void createWFEntityDependency(ObjectType objectType, Key key, Db db, boolean workflowDependencyDisabled) {
        if (workflowDependencyDisabled) return;
        WFEntityDependencyInfo wfEntityDependencyInfo = objectType.getAdditionalData(WFEntityDependencyInfo.ID);
        if (wfEntityDependencyInfo == null) return;

        ManagedObject existingMo = getExistingMo(key, db, wfEntityDependencyInfo);
        if (existingMo != null) return;


        Field<Integer> entityId1Field = wfEntityDependencyInfo.getEntityId1Field();
        Field<Integer> entityId2Field = wfEntityDependencyInfo.getEntityId2Field();
        Field<Integer> entityId3Field = wfEntityDependencyInfo.getEntityId3Field();
        String tableName = wfEntityDependencyInfo.getTableName();
        Integer entityId1 = key.getValue(entityId1Field);

        // Reserves one new node id.
        Integer nodeId = db.getNextId(INSTANCE, 1);
        CreateBuilder createBuilder = db.getCreateBuilder(INSTANCE)
                .insert(NODE_ID, nodeId)
                .insert(TABLE_NAME, tableName)
                .insert(ENTITY_ID_1, entityId1);
        // The second and third ids are inserted only for configured fields.
        if (entityId2Field != null){
            createBuilder.insert(ENTITY_ID_2, key.getValue(entityId2Field));
        }
        if (entityId3Field != null) {
            createBuilder.insert(ENTITY_ID_3, key.getValue(entityId3Field));
        }

        Creator creator = createBuilder.getCreator();
        creator.create();
    }

    /**
     * Gets a managed object of the workflow dependency object type which has the same table name, entityId1, entityId2 and entityId3 of the given key
     */
    private static ManagedObject getExistingMo(Key key, Db db, WFEntityDependencyInfo wfEntityDependencyInfo) {
        List<Constraint> constraints = getEntityDependencyConstraints(key, wfEntityDependencyInfo);
        return db.getQueryBuilder(INSTANCE, and(constraints)).getQuery().executeAsMoList().getFirstOrNull();
    }

    /**
     * Always constrains table name and first id, and adds the second and third ids only when
     * configured. For example, an info with table T and two id fields, given a key with values 5
     * and 7, yields TABLE_NAME = T, ENTITY_ID_1 = 5 and ENTITY_ID_2 = 7, leaving ENTITY_ID_3
     * unconstrained.
     */
    static List<Constraint> getEntityDependencyConstraints(Key key, WFEntityDependencyInfo wfEntityDependencyInfo) {
        Field<Integer> entityId1Field = wfEntityDependencyInfo.getEntityId1Field();
        Field<Integer> entityId2Field = wfEntityDependencyInfo.getEntityId2Field();
        Field<Integer> entityId3Field = wfEntityDependencyInfo.getEntityId3Field();

        List<Constraint> constraints = new ArrayList<Constraint>();
        constraints.add(equal(TABLE_NAME, wfEntityDependencyInfo.getTableName()));
        constraints.add(equal(ENTITY_ID_1, key.getValue(entityId1Field)));
        if (entityId2Field != null) {
            constraints.add(equal(ENTITY_ID_2, key.getValue(entityId2Field)));
        }
        if (entityId3Field != null) {
            constraints.add(equal(ENTITY_ID_3, key.getValue(entityId3Field)));
        }
        return constraints;
    }
}
