/*
 * Defines the WF_ASSOC_DEPENDENCY table, whose rows are edges from one WF_ENTITY_DEPENDENCY node
 * to another, each with optional begin and end dates. createWFAssocDependency is the entry point.
 * It finds or creates the "from" node for the created key. Then, for each target link field in the
 * type's WFAssocDependencyInfo, it finds or creates the target node and either inserts an edge or
 * refreshes the dates on existing edges between the two nodes. All lookups, inserts and updates go
 * through the given Db, and new ids come from db.getNextId. Values are read back from the creator,
 * so it must be a SqlCreateQuery whenever any target links are configured.
 */
package com.brabetor.metamodel.workflow.dependency;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.Creator;
import com.brabetor.core.sql.update.SqlCreateQuery;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

/**
 * Represents an entry in the workflow dependency. From node [tableName, entity1Id, entity2Id, entity3Id] to node [tableName, entity1Id]
 */
public class WFAssocDependencyType {

    /**
     * Shared builder for the edge table; the fields below register on it through init, and the
     * static block adds the key after they exist.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFAssocDependency").setTableName("WF_ASSOC_DEPENDENCY");

    /**
     * Object type used by every edge query, insert and update in this class.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    // assoc ID
    static final IntegerField ASSOC_ID = init(builder, "assocId", "ASSOC_ID")
            .setNullAllowed(false).asInteger();

    /**
     * Node of the record whose creation produced the edge.
     */
    static final LinkField FROM_NODE_ID = init(builder, "fromNodeId", "FROM_NODE_ID")
            .asLink(WFEntityDependencyType.INSTANCE);
    /**
     * Node of the record the link field points to.
     */
    static final LinkField TO_NODE_ID = init(builder, "toNodeId", "TO_NODE_ID")
            .asLink(WFEntityDependencyType.INSTANCE);

    /**
     * Copied from the source record's configured date fields; a column stays unset on insert when
     * no source field is configured.
     */
    public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final DateField END_DATE = init(builder, "endDate", "END_DATE").asDate();

    static {
        // ASSOC_ID is the primary key, and the index is built from it.
        builder.addKey(ASSOC_ID);
        builder.createIndexFromPk();
    }

    /**
     * Does nothing when the feature is disabled or the object type lacks either the entity or the
     * assoc dependency info. Each non-null target link yields at most one new edge per call; an
     * existing edge between the same pair is updated instead.
     */
    public static void createWFAssocDependency(ObjectType objectType, Key key, Db db, boolean workflowDependencyDisabled, Creator creator) {
        if (workflowDependencyDisabled) return;

        WFEntityDependencyInfo wfEntityDependencyInfo = objectType.getAdditionalData(WFEntityDependencyInfo.ID);
        WFAssocDependencyInfo wfAssocDependencyInfo = objectType.getAdditionalData(WFAssocDependencyInfo.ID);
        if (wfEntityDependencyInfo == null || wfAssocDependencyInfo == null) {
            return;
        }


        // Resolved once before the loop so every edge from this record shares the same from node.
        Integer fromNodeId = createOrLoadFromNodeMo(key, db, wfEntityDependencyInfo);

        // handle assocs
        Map<String, List<Field<Integer>>> targetLinksByTableName = wfAssocDependencyInfo.getTargetLinksByTableName();
        LinkField entityTypeIdField = wfAssocDependencyInfo.getEntityTypeIdField();
        // Each map key is either a target table name or the marker "USE_ENTITY_TYPE", which is
        // resolved per record from its entity type.
        for (Map.Entry<String, List<Field<Integer>>> entry : targetLinksByTableName.entrySet()) {
            List<Field<Integer>> fields = entry.getValue();
            SqlCreateQuery sqlCreateQuery = (SqlCreateQuery) creator;
            for (Field<Integer> field : fields) {
                String fieldTableName = getFieldTableName(entityTypeIdField, entry.getKey(), field, sqlCreateQuery);
                Integer targetEntityId = sqlCreateQuery.getValue(field);
                // A null link value means the record points to nothing through this field, so no
                // node or edge is made.
                if (targetEntityId == null) continue;

                // Target node lookup matches on table name and first id only.
                Integer targetNodeId = createOrLoadTargetNodeMo(db, fieldTableName, targetEntityId);

                createOrUpdateAssocMos(db, wfAssocDependencyInfo, fromNodeId, sqlCreateQuery, targetNodeId);
            }
        }
    }

    /**
     * Returns the map key unchanged unless it is "USE_ENTITY_TYPE", an entity type id field is
     * configured and the link is an IntegerField. In that case the entity type id is read from the
     * created record, mapped to its object type, and that type's table name is used. For example,
     * a record whose entity type maps to a type with table T yields T.
     */
    @Nullable
    private static String getFieldTableName(LinkField entityTypeIdField, String tableName, Field<Integer> field,
                                            SqlCreateQuery sqlCreateQuery) {
        if ("USE_ENTITY_TYPE".equals(tableName) && entityTypeIdField != null && field instanceof IntegerField) {
            Integer targetEntityTypeId = sqlCreateQuery.getValue(entityTypeIdField);
            ObjectType objectTypeFromEntityType = TEntityTypeType.getObjectTypeFromEntityType(targetEntityTypeId);
            tableName = objectTypeFromEntityType.getTableName();
        }
        return tableName;
    }

    /**
     * Inserts a new edge only when none links this pair. Otherwise every matching row gets its
     * dates updated, so duplicate edges are kept in step rather than merged.
     */
    private static void createOrUpdateAssocMos(Db db, WFAssocDependencyInfo wfAssocDependencyInfo, Integer fromNodeId,
                                               SqlCreateQuery sqlCreateQuery, Integer targetNodeId) {
        MoList existingAssocMos = getExistingAssocMos(fromNodeId, targetNodeId, db);
        if (existingAssocMos.isEmpty()) createAssocMo(fromNodeId, targetNodeId, db, wfAssocDependencyInfo, sqlCreateQuery);
        else for (ManagedObject existingAssocMo : existingAssocMos) {
            updateAssocMo(sqlCreateQuery, existingAssocMo, db, wfAssocDependencyInfo);
        }
    }

    /**
     * Returns the NODE_ID of the first node with this table name and entity id, creating one if
     * none exists.
     */
    private static Integer createOrLoadTargetNodeMo(Db db, String tableName, Integer targetEntityId) {
        Integer targetNodeId;
        ManagedObject targetNodeMo = getTargetNodeMo(db, tableName, targetEntityId);
        if (targetNodeMo == null) {
            targetNodeId = createTargetNodeMo(tableName, targetEntityId, db);
        } else {
            targetNodeId = targetNodeMo.get(WFEntityDependencyType.NODE_ID);
        }
        return targetNodeId;
    }

    /**
     * Returns the NODE_ID of the node matching all configured key fields of the record, creating
     * one if none exists.
     */
    private static Integer createOrLoadFromNodeMo(Key key, Db db, WFEntityDependencyInfo wfEntityDependencyInfo) {
        Integer fromNodeId;
        ManagedObject fromNodeMo = getFromNodeMo(key, db, wfEntityDependencyInfo);
        if (fromNodeMo == null) fromNodeId = createFromNodeMo(key, db, wfEntityDependencyInfo);
        else fromNodeId = fromNodeMo.get(WFEntityDependencyType.NODE_ID);
        return fromNodeId;
    }

    /**
     * Updates the row by its ASSOC_ID. Only dates whose source field is configured are written,
     * and a null source value overwrites the stored date with null.
     */
    private static void updateAssocMo(SqlCreateQuery sqlCreateQuery, ManagedObject existingAssocMo, Db db,
                                      WFAssocDependencyInfo wfAssocDependencyInfo) {
        Integer assocId = existingAssocMo.get(ASSOC_ID);
        UpdateBuilder updateBuilder = db.getUpdateBuilder(INSTANCE, equal(ASSOC_ID, assocId));
        DateField beginDateField = wfAssocDependencyInfo.getBeginDateField();
        if (beginDateField != null) {
            Date beginDate = sqlCreateQuery.getValue(beginDateField);
            updateBuilder.update(BEGIN_DATE, beginDate);
        }
        DateField endDateField = wfAssocDependencyInfo.getEndDateField();
        if (endDateField != null) {
            Date endDate = sqlCreateQuery.getValue(endDateField);
            updateBuilder.update(END_DATE, endDate);
        }
        updateBuilder.getUpdater().update();
    }

    private static void createAssocMo(Integer fromNodeId, Integer targetNodeId, Db db,
                                      WFAssocDependencyInfo wfAssocDependencyInfo, SqlCreateQuery sqlCreateQuery) {
        // Reserves one new id for the edge's primary key.
        Integer assocId = db.getNextId(INSTANCE, 1);
        CreateBuilder createBuilder = db.getCreateBuilder(INSTANCE)
                .insert(ASSOC_ID, assocId)
                .insert(FROM_NODE_ID, fromNodeId)
                .insert(TO_NODE_ID, targetNodeId);

        DateField beginDateField = wfAssocDependencyInfo.getBeginDateField();
        if (beginDateField != null) {
            Date beginDate = sqlCreateQuery.getValue(beginDateField);
            createBuilder.insert(BEGIN_DATE, beginDate);
        }
        DateField endDateField = wfAssocDependencyInfo.getEndDateField();
        if (endDateField != null) {
            Date endDate = sqlCreateQuery.getValue(endDateField);
            createBuilder.insert(END_DATE, endDate);
        }

        Creator creator = createBuilder.getCreator();
        creator.create();
    }

    /**
     * All edges with exactly this from and to node; an empty list triggers an insert.
     */
    private static MoList getExistingAssocMos(Integer fromNodeId, Integer toNodeId, Db db) {
        Constraint constraints = and(equal(FROM_NODE_ID, fromNodeId), equal(TO_NODE_ID, toNodeId));
        return db.getQueryBuilder(INSTANCE, constraints).selectAll().getQuery().executeAsMoList();
    }

    /**
     * Matches any node with this table name and first id, whatever its second and third ids hold;
     * returns the first match or null.
     */
    private static ManagedObject getTargetNodeMo(Db db, String tableName, Integer targetEntityId) {
        List<Constraint> constraints = new ArrayList<>();
        constraints.add(equal(WFEntityDependencyType.TABLE_NAME, tableName));
        constraints.add(equal(WFEntityDependencyType.ENTITY_ID_1, targetEntityId));
        return db.getQueryBuilder(WFEntityDependencyType.INSTANCE, and(constraints)).getQuery().executeAsMoList().getFirstOrNull();
    }

    /**
     * Inserts a from node built the same way as WFEntityDependencyType.createWFEntityDependency,
     * but returns the new NODE_ID so edges can point to it.
     */
    private static Integer createFromNodeMo(Key key, Db db, WFEntityDependencyInfo wfEntityDependencyInfo) {
        Field<Integer> entityId1Field = wfEntityDependencyInfo.getEntityId1Field();
        Field<Integer> entityId2Field = wfEntityDependencyInfo.getEntityId2Field();
        Field<Integer> entityId3Field = wfEntityDependencyInfo.getEntityId3Field();
        String tableName = wfEntityDependencyInfo.getTableName();
        Integer entityId1 = key.getValue(entityId1Field);

        Integer nodeId = db.getNextId(WFEntityDependencyType.INSTANCE, 1);
        CreateBuilder createBuilder = db.getCreateBuilder(WFEntityDependencyType.INSTANCE)
                .insert(WFEntityDependencyType.NODE_ID, nodeId)
                .insert(WFEntityDependencyType.TABLE_NAME, tableName)
                .insert(WFEntityDependencyType.ENTITY_ID_1, entityId1);
        // The second and third ids are written only when the info declares those fields, and are
        // left null otherwise.
        if (entityId2Field != null) {
            createBuilder.insert(WFEntityDependencyType.ENTITY_ID_2, key.getValue(entityId2Field));
        }
        if (entityId3Field != null) {
            createBuilder.insert(WFEntityDependencyType.ENTITY_ID_3, key.getValue(entityId3Field));
        }

        Creator creator = createBuilder.getCreator();
        creator.create();
        return nodeId;
    }

    /**
     * Target nodes carry only the table name and first id, which matches how getTargetNodeMo looks
     * them up.
     */
    private static Integer createTargetNodeMo(String tableName, Integer entityId, Db db) {
        Integer nodeId = db.getNextId(WFEntityDependencyType.INSTANCE, 1);
        CreateBuilder createBuilder = db.getCreateBuilder(WFEntityDependencyType.INSTANCE)
                .insert(WFEntityDependencyType.NODE_ID, nodeId)
                .insert(WFEntityDependencyType.TABLE_NAME, tableName)
                .insert(WFEntityDependencyType.ENTITY_ID_1, entityId);

        Creator creator = createBuilder.getCreator();
        creator.create();
        return nodeId;
    }

    /**
     * Uses the same constraints as node creation, so it finds the node that
     * createWFEntityDependency or createFromNodeMo would have inserted for this key.
     */
    private static ManagedObject getFromNodeMo(Key key, Db db, WFEntityDependencyInfo wfEntityDependencyInfo) {
        List<Constraint> constraints = WFEntityDependencyType.getEntityDependencyConstraints(key, wfEntityDependencyInfo);
        return db.getQueryBuilder(WFEntityDependencyType.INSTANCE, and(constraints)).getQuery().executeAsMoList().getFirstOrNull();
    }
}
