/*
 * Wraps the create builder of a workflow object so that each row it creates also records workflow
 * dependency nodes and the links between them. Field calls go straight to the wrapped builder. The
 * creators it returns first create the main row, then find or add an entity dependency node for
 * the new row's key and one for each non-null target link value, and finally add an association
 * row per from/to node pair or refresh the dates of the existing ones. Queries, operands and
 * accessors are fields of the builder, shared by every creator it returns, and each is set just
 * before the query, insert or update that reads it runs.
 */
package com.brabetor.metamodel.workflow.dependency;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DoNothingUpdateBuilder;
import com.brabetor.core.sql.audit.KeyCreator;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchCount;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.Creator;
import com.brabetor.core.sql.update.SqlCreateQuery;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.core.sql.update.Updater;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Creators from the wrapped builder must be SqlCreateQuery instances, because create casts to that
 * type to read link and date values back from the row just created.
 */
public class WFAssocDependencyCreateBuilder implements CreateBuilder {
    private final CreateBuilder createBuilder;

    /**
     * Target link fields grouped by the table their values point to; the key USE_ENTITY_TYPE means
     * the table is chosen per row from the entity type id field.
     */
    private final Map<String, List<Field<Integer>>> targetLinksByTableName;
    private final CreateBuilder wfAssocDependencyCreateBuilder;
    private final KeyCreator keyCreator;
    private final ObjectType drimObjectType;
    private final Db db;
    /**
     * Bind values for the association constraints, set just before the query or update that uses
     * them runs.
     */
    private final ValueOperand assocIdOperand = new ValueOperand(WFAssocDependencyType.ASSOC_ID);
    private final ValueOperand fromNodeIdOperand = new ValueOperand(WFAssocDependencyType.FROM_NODE_ID);
    private final ValueOperand toNodeIdOperand = new ValueOperand(WFAssocDependencyType.TO_NODE_ID);
    /**
     * Finds association rows whose from and to node ids equal the values last set on
     * fromNodeIdOperand and toNodeIdOperand.
     */
    private final Query existingAssocDependencyQuery;
    private final DateField beginDateField;
    private final DateField endDateField;
    /**
     * Values for the association row being inserted or updated; the create and update builders
     * read them when create or update runs, so they must be set first.
     */
    private final UpdatableGenericAccessor<Integer> assocIdAccessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Integer> fromNodeIdAccessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Integer> toNodeIdAccessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Date> beginDateAccessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Date> endDateAccessor = new UpdatableGenericAccessor<>();
    /**
     * Finds the node of the new row by its up to three entity ids within the from table.
     */
    private final Query entityDependencyQuery;
    /**
     * Finds a node by table name and a single entity id, for link targets.
     */
    private final Query singleEntityDependencyQuery;
    private final ValueOperand tableNameOperand = new ValueOperand(WFEntityDependencyType.TABLE_NAME);
    private final ValueOperand entityId1Operand = new ValueOperand(WFEntityDependencyType.ENTITY_ID_1);
    private final ValueOperand entityId2Operand = new ValueOperand(WFEntityDependencyType.ENTITY_ID_2);
    private final ValueOperand entityId3Operand = new ValueOperand(WFEntityDependencyType.ENTITY_ID_3);
    /**
     * Values for the next node insert; entity ids 2 and 3 keep whatever was last set when
     * createFromNodeMo has no field for them.
     */
    private final UpdatableGenericAccessor<String> tableNameAccessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Integer> nodeIdAccessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Integer> entityId1Accessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Integer> entityId2Accessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Integer> entityId3Accessor = new UpdatableGenericAccessor<>();
    private final CreateBuilder wfEntityDependencyCreateBuilder;
    /**
     * Updates the date columns of the one association row picked by assocIdOperand.
     */
    private final UpdateBuilder wfAssocDependencyUpdateBuilder;
    /**
     * Field holding the entity type id used to resolve USE_ENTITY_TYPE targets; may be null.
     */
    private final LinkField entityTypeIdField;

    public WFAssocDependencyCreateBuilder(
            CreateBuilder createBuilder, WFAssocDependencyInfo wfAssocDependencyInfo,
            Db db, KeyCreator keyCreator, ObjectType drimObjectType) {
        this.createBuilder = createBuilder;
        var fromTableName = wfAssocDependencyInfo.getFromTableName();
        targetLinksByTableName = wfAssocDependencyInfo.getTargetLinksByTableName();
        beginDateField = wfAssocDependencyInfo.getBeginDateField();
        endDateField = wfAssocDependencyInfo.getEndDateField();
        this.db = db;
        // Built only after the date fields are assigned, since these builders test them for null
        // to decide which date columns to include.
        wfAssocDependencyCreateBuilder = createAssocDependencyCreateBuilder(db);
        wfAssocDependencyUpdateBuilder = createAssocDependencyUpdateBuilder(db);
        wfEntityDependencyCreateBuilder = createEntityDependencyCreateBuilder(db);
        existingAssocDependencyQuery = createExistingAssocDependencyQuery(db);
        entityDependencyQuery = WFDependencyUtils.createExistingDependencyQuery(
                fromTableName, entityId1Operand, entityId2Operand, entityId3Operand, db);
        singleEntityDependencyQuery = WFDependencyUtils
                .createExistingDependencyQuery(tableNameOperand, entityId1Operand, db);
        this.keyCreator = keyCreator;
        this.drimObjectType = drimObjectType;
        entityTypeIdField = wfAssocDependencyInfo.getEntityTypeIdField();
    }

    /**
     * Inserts the assoc id and the from and to node ids, plus a begin or end date only when the
     * info defines the matching source field.
     */
    private CreateBuilder createAssocDependencyCreateBuilder(Db db) {
        var builder = db.getCreateBuilder(WFAssocDependencyType.INSTANCE);
        builder.insertWithAccessor(WFAssocDependencyType.ASSOC_ID, assocIdAccessor)
                .insertWithAccessor(WFAssocDependencyType.FROM_NODE_ID, fromNodeIdAccessor)
                .insertWithAccessor(WFAssocDependencyType.TO_NODE_ID, toNodeIdAccessor);
        if (beginDateField != null) {
            builder.insertWithAccessor(WFAssocDependencyType.BEGIN_DATE, beginDateAccessor);
        }
        if (endDateField != null) {
            builder
                    .insertWithAccessor(WFAssocDependencyType.END_DATE, endDateAccessor);
        }
        return builder;
    }

    private UpdateBuilder createAssocDependencyUpdateBuilder(Db db) {
        // With no date fields there is nothing to update, so existing association rows are left as
        // they are.
        if (beginDateField == null && endDateField == null) {
            return new DoNothingUpdateBuilder();
        }
        UpdateBuilder builder = db.getUpdateBuilder(
                WFAssocDependencyType.INSTANCE, Constraints.equal(assocIdOperand));
        if (beginDateField != null) {
            builder.updateWithAccessor(WFAssocDependencyType.BEGIN_DATE, beginDateAccessor);
        }
        if (endDateField != null) {
            builder.updateWithAccessor(WFAssocDependencyType.END_DATE, endDateAccessor);
        }
        return builder;
    }

    private CreateBuilder createEntityDependencyCreateBuilder(Db db) {
        return db
                .getCreateBuilder(WFEntityDependencyType.INSTANCE)
                .insertWithAccessor(
                        WFEntityDependencyType.TABLE_NAME, tableNameAccessor)
                .insertWithAccessor(WFEntityDependencyType.NODE_ID, nodeIdAccessor)
                .insertWithAccessor(
                        WFEntityDependencyType.ENTITY_ID_1, entityId1Accessor)
                .insertWithAccessor(
                        WFEntityDependencyType.ENTITY_ID_2, entityId2Accessor)
                .insertWithAccessor(
                        WFEntityDependencyType.ENTITY_ID_3, entityId3Accessor);
    }

    private Query createExistingAssocDependencyQuery(Db db) {
        return db
                .getQueryBuilder(
                        WFAssocDependencyType.INSTANCE,
                        getAssocDependencyConstraint())
                .getNotAutoClosedQuery();
    }

    /**
     * Matches rows where FROM_NODE_ID and TO_NODE_ID both equal their operands; with from 12 and
     * to 30 it selects only links from node 12 to node 30.
     */
    private Constraint getAssocDependencyConstraint() {
        List<Constraint> constraints = new ArrayList<>();
        constraints.add(Constraints.equal(fromNodeIdOperand));
        constraints.add(Constraints.equal(toNodeIdOperand));
        return Constraints.and(constraints);
    }

    /**
     * Field calls only configure the wrapped builder; dependency rows are derived at create time
     * from the values it then holds.
     */
    @Override
    public <T> CreateBuilder insert(Field<T> field, T value) {
        createBuilder.insert(field, value);
        return this;
    }

    @Override
    public <T> CreateBuilder insertWithAccessor(
            Field<T> field, Accessor<T> value) {
        createBuilder.insertWithAccessor(field, value);
        return this;
    }

    @Override
    public CreateBuilder insertNull(Field field) {
        createBuilder.insertNull(field);
        return this;
    }

    @Override
    public CreateBuilder silent() {
        createBuilder.silent();
        return this;
    }

    /**
     * Each call takes new creators from all four builders; these not-auto-closed ones are released
     * only through the returned creator's close.
     */
    @Override
    public Creator getNotAutoClosedCreator() {
        return new DependencyCreator(
                createBuilder.getNotAutoClosedCreator(), wfAssocDependencyCreateBuilder
                .getNotAutoClosedCreator(), wfEntityDependencyCreateBuilder
                .getNotAutoClosedCreator(), wfAssocDependencyUpdateBuilder
                .getNotAutoCloseUpdater());
    }

    @Override
    public Creator getCreator() {
        return new DependencyCreator(createBuilder.getCreator(), wfAssocDependencyCreateBuilder
                .getCreator(), wfEntityDependencyCreateBuilder
                .getCreator(), wfAssocDependencyUpdateBuilder
                .getUpdater());
    }

    @Override
    public BatchCreator getBatchCreator() {
        final BatchCreator batchCreator = createBuilder.getBatchCreator();
        final BatchCreator wfAssocDependencyBatchCreator =
                wfAssocDependencyCreateBuilder.getBatchCreator();
        final BatchCreator wfEntityDependencyBatchCreator =
                wfEntityDependencyCreateBuilder.getBatchCreator();
        final BatchUpdater wfAssocDependencyBatchUpdater =
                wfAssocDependencyUpdateBuilder.getBatchUpdater();
        final Creator dependencyCreator =
                new DependencyCreator(
                        batchCreator, wfAssocDependencyBatchCreator,
                        wfEntityDependencyBatchCreator, wfAssocDependencyBatchUpdater);

        return new BatchCreator() {
            @Override
            public BatchCount applyAll() {
                // Main rows are flushed first, then association inserts, node inserts and
                // association updates, and the four counts are merged into one BatchCount.
                BatchCount batchCreateCounts = batchCreator.applyAll();
                BatchCount wfDependencyBatchCreateCounts =
                        wfAssocDependencyBatchCreator.applyAll();
                BatchCount wfEntityDependencyBatchCreateCounts =
                        wfEntityDependencyBatchCreator.applyAll();
                BatchCount wfAssocDependencyBatchCounts =
                        wfAssocDependencyBatchUpdater.applyAll();
                return new BatchCount(
                        batchCreateCounts,
                        wfDependencyBatchCreateCounts,
                        wfEntityDependencyBatchCreateCounts,
                        wfAssocDependencyBatchCounts
                );
            }

            @Override
            public void create() {
                // Queues the main row and works out its dependency rows through the shared
                // DependencyCreator.
                dependencyCreator.create();
            }

            @Override
            public void close() {
                dependencyCreator.close();
            }
        };
    }

    /**
     * Runs the dependency bookkeeping after each main insert, using the builder's shared operands,
     * accessors and queries.
     */
    private class DependencyCreator implements Creator {
        private final Creator creator;
        private final Creator wfAssocDependencyCreator;
        private final Creator wfEntityDependencyCreator;
        private final Updater wfAssocDependencyUpdator;

        private DependencyCreator(
                Creator creator, Creator wfAssocDependencyCreator,
                Creator wfEntityDependencyCreator, Updater wfAssocDependencyUpdator) {
            this.creator = creator;
            this.wfAssocDependencyCreator = wfAssocDependencyCreator;
            this.wfEntityDependencyCreator = wfEntityDependencyCreator;
            this.wfAssocDependencyUpdator = wfAssocDependencyUpdator;
        }

        @Override
        public void create() {
            // Without a complete key the from node can be neither found nor built, so creation
            // stops before anything is written.
            Key key = keyCreator.createKey();
            if (key == null) {
                throw new InvalidCodeException("Key is not complete for update of "
                        + drimObjectType.getName());
            }
            creator.create();
            var fromNodeMo = WFDependencyUtils.getFromNodeMo(
                    key, entityId1Operand, entityId2Operand, entityId3Operand, entityDependencyQuery);
            Integer fromNodeId;
            // No node exists yet for this row: one is inserted with the next node id and the key's
            // entity ids.
            if (fromNodeMo == null) {
                fromNodeId = createFromNodeMo(key);
            } else {
                fromNodeId = fromNodeMo.get(WFEntityDependencyType.NODE_ID);
            }
            // Example: with {T: [a, b]}, a = 7 and b = null, only a yields work; the node for (T,
            // 7) is found or created and linked from fromNodeId, while b is skipped.
            for (Map.Entry<String, List<Field<Integer>>> entry : targetLinksByTableName.entrySet()) {
                List<Field<Integer>> fields = entry.getValue();
                // Requires the main creator to be a SqlCreateQuery; link and date values are read
                // back from it.
                SqlCreateQuery sqlCreateQuery = (SqlCreateQuery) creator;
                for (Field<Integer> field : fields) {
                    String fieldTableName = getFieldTableName(entry.getKey(), sqlCreateQuery, field);
                    Integer targetEntityId = sqlCreateQuery.getValue(field);
                    if (targetEntityId == null) {
                        continue;
                    }
                    Integer targetNodeId = createOrLoadTargetNodeMo(fieldTableName, targetEntityId);
                    createOrUpdateAssocMos(fromNodeId, sqlCreateQuery, targetNodeId);
                }
            }
        }

        /**
         * Returns the NODE_ID of the node for this table and entity id, inserting one with those
         * values when the lookup finds none.
         */
        private Integer createOrLoadTargetNodeMo(String fieldTableName, Integer targetEntityId) {
            Integer targetNodeId;
            var targetNodeMo = WFDependencyUtils.getFromNodeMo(
                    fieldTableName, targetEntityId, tableNameOperand, entityId1Operand, singleEntityDependencyQuery);
            if (targetNodeMo == null) {
                targetNodeId = createTargetNodeMo(fieldTableName, targetEntityId);
            } else {
                targetNodeId = targetNodeMo.get(WFEntityDependencyType.NODE_ID);
            }
            return targetNodeId;
        }

        /**
         * A new pair gets one association row; if rows already exist for the pair, each gets its
         * dates refreshed from the current row instead of a duplicate being added.
         */
        private void createOrUpdateAssocMos(Integer fromNodeId, SqlCreateQuery sqlCreateQuery, Integer targetNodeId) {
            var existingAssocMos = getExistingAssocMos(fromNodeId, targetNodeId);
            if (existingAssocMos.isEmpty()) {
                createAssocMo(fromNodeId, sqlCreateQuery, targetNodeId);
            } else {
                for (ManagedObject existingAssocMo : existingAssocMos) {
                    updateAssocMo(sqlCreateQuery, existingAssocMo);
                }
            }
        }

        /**
         * Resolves USE_ENTITY_TYPE to the table of the object type matching the row's entity type
         * id; in every other case, including a missing entityTypeIdField or a link that is not an
         * IntegerField, the given name comes back unchanged.
         */
        @Nullable
        private String getFieldTableName(String tableName, SqlCreateQuery sqlCreateQuery, Field<Integer> field) {
            if (WFAssocDependencyInfo.USE_ENTITY_TYPE.equals(tableName)
                    && entityTypeIdField != null
                    && field instanceof IntegerField) {
                Integer targetEntityTypeId = sqlCreateQuery.getValue(entityTypeIdField);
                var objectTypeFromEntityType =
                        TEntityTypeType.getObjectTypeFromEntityType(targetEntityTypeId);
                tableName = objectTypeFromEntityType.getTableName();
            }
            return tableName;
        }

        /**
         * Picks the row by its ASSOC_ID and writes the current row's dates; with no date field
         * configured the updater is the do-nothing one.
         */
        private void updateAssocMo(SqlCreateQuery sqlCreateQuery, ManagedObject existingAssocMo) {
            Integer assocId = existingAssocMo.get(WFAssocDependencyType.ASSOC_ID);
            assocIdOperand.setValue(assocId);
            setBeginDateAccessor(sqlCreateQuery);
            setEndDateAccessor(sqlCreateQuery);
            wfAssocDependencyUpdator.update();
        }

        private void setBeginDateAccessor(SqlCreateQuery sqlCreateQuery) {
            // With no begin date field the accessor is left alone, matching a builder that then
            // has no BEGIN_DATE column.
            if (beginDateField != null) {
                Date beginDate = sqlCreateQuery.getValue(beginDateField);
                beginDateAccessor.setValue(beginDate);
            }
        }

        private void createAssocMo(Integer fromNodeId, SqlCreateQuery sqlCreateQuery, Integer targetNodeId) {
            // One new id is reserved per association row.
            var nextId = db.getNextId(WFAssocDependencyType.INSTANCE, 1);
            assocIdAccessor.setValue(nextId);
            fromNodeIdAccessor.setValue(fromNodeId);
            toNodeIdAccessor.setValue(targetNodeId);
            setBeginDateAccessor(sqlCreateQuery);
            setEndDateAccessor(sqlCreateQuery);
            wfAssocDependencyCreator.create();
        }

        private void setEndDateAccessor(SqlCreateQuery sqlCreateQuery) {
            if (endDateField != null) {
                Date endDate = sqlCreateQuery.getValue(endDateField);
                endDateAccessor.setValue(endDate);
            }
        }

        private Integer createTargetNodeMo(String tableName, Integer targetEntityId) {
            var newNodeId = db.getNextId(WFEntityDependencyType.INSTANCE, 1);
            nodeIdAccessor.setValue(newNodeId);
            tableNameAccessor.setValue(tableName);
            entityId1Accessor.setValue(targetEntityId);
            // Ids 2 and 3 are cleared because the accessors are shared, so values from an earlier
            // from-node insert would otherwise be written here.
            entityId2Accessor.setValue(null);
            entityId3Accessor.setValue(null);
            wfEntityDependencyCreator.create();
            return newNodeId;
        }

        /**
         * The entity id fields come from the WFEntityDependencyInfo attached to the key's object
         * type, which must be present since it is used without a null check.
         */
        private Integer createFromNodeMo(Key key) {
            final WFEntityDependencyInfo wfEntityDependencyInfo = key.getObjectType()
                    .getAdditionalData(WFEntityDependencyInfo.ID);
            Field<Integer> entityId1Field = wfEntityDependencyInfo.getEntityId1Field();
            Field<Integer> entityId2Field = wfEntityDependencyInfo.getEntityId2Field();
            Field<Integer> entityId3Field = wfEntityDependencyInfo.getEntityId3Field();
            var newNodeId = db.getNextId(WFEntityDependencyType.INSTANCE, 1);
            nodeIdAccessor.setValue(newNodeId);
            tableNameAccessor.setValue(key.getObjectType().getTableName());
            entityId1Accessor.setValue(key.getValue(entityId1Field));
            // With no second or third id field the accessor is not set here and keeps its last
            // value.
            if (entityId2Field != null) {
                entityId2Accessor.setValue(key.getValue(entityId2Field));
            }
            if (entityId3Field != null) {
                entityId3Accessor.setValue(key.getValue(entityId3Field));
            }
            wfEntityDependencyCreator.create();
            return newNodeId;
        }

        /**
         * Sets the shared operands and runs the query, so the result matches only this from/to
         * pair.
         */
        private MoList getExistingAssocMos(Integer fromNodeId, Integer toNodeId) {
            fromNodeIdOperand.setValue(fromNodeId);
            toNodeIdOperand.setValue(toNodeId);
            return existingAssocDependencyQuery.executeAsMoList();
        }

        /**
         * The main creator, the dependency creators, the assoc updater and all queries are closed here.
         */
        @Override
        public void close() {
            creator.close();
            wfAssocDependencyCreator.close();
            wfEntityDependencyCreator.close();
            wfAssocDependencyUpdator.close();
            // The three queries belong to the enclosing builder, so closing one creator closes
            // them for every creator taken from that builder.
            existingAssocDependencyQuery.close();
            entityDependencyQuery.close();
            singleEntityDependencyQuery.close();
        }
    }
}
