/*
 * Writes classification segments, groups, their translated names and group hierarchy links to the
 * database, one row per call. The constructor prepares one batch creator per table, whose columns
 * read from reusable accessor objects, plus name updaters for segments and groups that match rows
 * by id. Each create or update method fills those accessors, queues the row, applies the batch at
 * once and tells the followup handler that a row of that type changed. Segment and group ids are
 * both drawn from a single id provider, and a root group reuses its segment's id. applyAllAndClose
 * closes every batch, so it has to be the last call.
 */
package com.brabetor.di.rules.load.beforetransco;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.util.HashMap;
import java.util.Map;

class ClassificationCreationRuleDbOperations {
    /**
     * These operands hold the id for the update constraint; updateUdSegmentName and
     * updateUdGroupName set them before each update.
     */
    private final ValueOperand udSegmentIdOperand = new ValueOperand(UdSegmentType.ID);
    private final ValueOperand udGroupIdOperand = new ValueOperand(UdGroupType.ID);

    /**
     * One accessor per column of each table, filled by initBatchCreator; the value set on an
     * accessor is what the next create writes to that column.
     */
    private final Map<Field, UpdatableGenericAccessor> udSegmentUpdatableAccessorByField = new HashMap<>();
    private final Map<Field, UpdatableGenericAccessor> udSegmentLgUpdatableAccessorByField = new HashMap<>();
    private final Map<Field, UpdatableGenericAccessor> udGroupUpdatableAccessorByField = new HashMap<>();
    private final Map<Field, UpdatableGenericAccessor> udGroupLgUpdatableAccessorByField = new HashMap<>();
    private final Map<Field, UpdatableGenericAccessor> udHierarchyUpdatableAccessorByField = new HashMap<>();

    private final NextIdProvider udGroupIdProvider;
    private final RuleKey ruleKey;

    /**
     * The batch fields are not final because applyAllAndClose sets them to null.
     */
    private BatchUpdater udGroupBatchUpdater;
    private final FollowupHandler followupHandler;
    private BatchCreator udSegmentBatchCreator;
    private BatchCreator udSegmentLgBatchCreator;
    private BatchUpdater udSegmentBatchUpdater;
    private BatchCreator udGroupBatchCreator;
    private BatchCreator udGroupLgBatchCreator;
    private BatchCreator udHierarchyBatchCreator;

    ClassificationCreationRuleDbOperations(RuleKey ruleKey, RulesManager.RulesContext rulesContext) {
        Db db = rulesContext.getDb();

        this.udSegmentBatchCreator = initBatchCreator(db, UdSegmentType.INSTANCE, udSegmentUpdatableAccessorByField);
        this.udSegmentLgBatchCreator = initBatchCreator(db, UdSegmentLgType.INSTANCE, udSegmentLgUpdatableAccessorByField);
        this.udGroupBatchCreator = initBatchCreator(db, UdGroupType.INSTANCE, udGroupUpdatableAccessorByField);
        this.udGroupLgBatchCreator = initBatchCreator(db, UdGroupLgType.INSTANCE, udGroupLgUpdatableAccessorByField);
        this.udHierarchyBatchCreator = initBatchCreator(db, UdHierarchyType.INSTANCE, udHierarchyUpdatableAccessorByField);

        // The updater reuses the creator's EXT_NAME accessor, so both share one value slot;
        // createUdSegment resets non-key columns before creating, so a name set for an update does
        // not carry over into a new row.
        this.udSegmentBatchUpdater = db.getUpdateBuilder(UdSegmentType.INSTANCE, Constraints.equal(udSegmentIdOperand))
                .updateWithAccessor(UdSegmentType.EXT_NAME, udSegmentUpdatableAccessorByField.get(UdSegmentType.EXT_NAME))
                .getBatchUpdater();

        this.udGroupBatchUpdater = db.getUpdateBuilder(UdGroupType.INSTANCE, Constraints.equal(udGroupIdOperand))
                .updateWithAccessor(UdGroupType.EXT_NAME, udGroupUpdatableAccessorByField.get(UdGroupType.EXT_NAME))
                .getBatchUpdater();

        // createUdSegment and createUdGroup both draw new ids from this one provider.
        this.udGroupIdProvider = NextIdUtils.getNextIdProvider(1, UdGroupType.INSTANCE, db);

        this.ruleKey = ruleKey;

        this.followupHandler = rulesContext.getFollowupHandler();
    }

    void updateUdSegmentName(String udGroupName, Integer udSegmentId) {
        // The constraint id and the new name are set before update(), and applyAll sends the
        // change at once instead of leaving it queued.
        udSegmentIdOperand.setValue(udSegmentId);
        udSegmentUpdatableAccessorByField.get(UdSegmentType.EXT_NAME).setValue(udGroupName);
        udSegmentBatchUpdater.update();
        udSegmentBatchUpdater.applyAll();
        followupHandler.entryUpdated(UdSegmentType.INSTANCE);
    }

    private BatchCreator initBatchCreator(Db db, ObjectType objectType, Map<Field, UpdatableGenericAccessor> accessorMap) {
        CreateBuilder createBuilder = db.getCreateBuilder(objectType);
        // Every field of the type, key fields included, gets its own accessor, registered both in
        // the map and as the insert source for that column.
        for (Field field : objectType.getFields()) {
            UpdatableGenericAccessor accessor = new UpdatableGenericAccessor();
            accessorMap.put(field, accessor);

            createBuilder.insertWithAccessor(field, accessor);
        }
        return createBuilder.getBatchCreator();
    }

    void updateUdGroupName(String udGroupName, Integer udGroupId) {
        udGroupIdOperand.setValue(udGroupId);
        udGroupUpdatableAccessorByField.get(UdGroupType.EXT_NAME).setValue(udGroupName);
        udGroupBatchUpdater.update();
        udGroupBatchUpdater.applyAll();
        followupHandler.entryUpdated(UdGroupType.INSTANCE);
    }

    int createUdSegment(String udSegmentCode) {
        // The length check runs before any accessor is set, so a code that is too long throws
        // without changing the pending row.
        checkSegmentCodeMaximumLength(udSegmentCode);
        // Non-key columns are reset to their defaults so values from a previous create or name
        // update do not leak into this row.
        for (Field field : UdSegmentType.INSTANCE.getFieldsWithoutKeyFields())
            udSegmentUpdatableAccessorByField.get(field).setValue(field.getDefaultValue());

        // For example, if this gives 57, a later createUdGroup call for the segment's root group
        // also uses id 57.
        int newUdSegmentId = udGroupIdProvider.nextId();
        udSegmentUpdatableAccessorByField.get(UdSegmentType.ID).setValue(newUdSegmentId);
        udSegmentUpdatableAccessorByField.get(UdSegmentType.EXT_CODE).setValue(udSegmentCode);
        udSegmentUpdatableAccessorByField.get(UdSegmentType.EXT_NAME).setValue(udSegmentCode);
        // Segments created here are marked external and start with their code as their name.
        udSegmentUpdatableAccessorByField.get(UdSegmentType.IS_EXTERNAL).setValue(true);
        udSegmentBatchCreator.create();
        udSegmentBatchCreator.applyAll();
        followupHandler.entryCreated(UdSegmentType.INSTANCE);
        return newUdSegmentId;
    }

    /**
     * Writes the translated name row for an existing segment id; only the id, language and name
     * columns are set here.
     */
    void createUdSegment(Integer udSegmentId, String language, String udSegmentName) {
        udSegmentLgUpdatableAccessorByField.get(UdSegmentLgType.UD_SEGMENT_ID).setValue(udSegmentId);
        udSegmentLgUpdatableAccessorByField.get(UdSegmentLgType.LANGUAGE_ISO_CODE).setValue(language);
        udSegmentLgUpdatableAccessorByField.get(UdSegmentLgType.NAME).setValue(udSegmentName);
        udSegmentLgBatchCreator.create();
        udSegmentLgBatchCreator.applyAll();
        followupHandler.entryCreated(UdSegmentLgType.INSTANCE);
    }

    int createUdGroup(String udGroupCode, Integer udSegmentId, boolean isRoot, String udSegmentCode) {
        // A code that is too long throws a MessageException naming the rule, the column, the
        // value, the maximum length and the segment code.
        checkBucketCodeMaximumLength(udGroupCode, udSegmentCode);
        for (Field field : UdGroupType.INSTANCE.getFieldsWithoutKeyFields())
            udGroupUpdatableAccessorByField.get(field).setValue(field.getDefaultValue());

        int newUdGroupId;
        // Root group ids equal their segment id, which is how ClassificationCreationRuleCache
        // knows where to stop climbing a group's ancestors.
        if (isRoot) {
            // force id of root group to be the same as the id of the segment
            newUdGroupId = udSegmentId;
        } else
            newUdGroupId = udGroupIdProvider.nextId();


        udGroupUpdatableAccessorByField.get(UdGroupType.ID).setValue(newUdGroupId);
        udGroupUpdatableAccessorByField.get(UdGroupType.EXT_CODE).setValue(udGroupCode);
        udGroupUpdatableAccessorByField.get(UdGroupType.EXT_NAME).setValue(udGroupCode);
        udGroupUpdatableAccessorByField.get(UdGroupType.UD_SEGMENT_ID).setValue(udSegmentId);
        udGroupBatchCreator.create();
        udGroupBatchCreator.applyAll();
        followupHandler.entryCreated(UdGroupType.INSTANCE);
        return newUdGroupId;
    }

    /**
     * Only the group id, language and name columns are set before the row is created.
     */
    void createUdGroupLg(Integer udGroupId, String language, String udGroupName) {
        udGroupLgUpdatableAccessorByField.get(UdGroupLgType.UD_GROUP_ID).setValue(udGroupId);
        udGroupLgUpdatableAccessorByField.get(UdGroupLgType.LANGUAGE_ISO_CODE).setValue(language);
        udGroupLgUpdatableAccessorByField.get(UdGroupLgType.NAME).setValue(udGroupName);
        udGroupLgBatchCreator.create();
        udGroupLgBatchCreator.applyAll();
        followupHandler.entryCreated(UdGroupLgType.INSTANCE);
    }

    /**
     * Links a child group to its ancestor; this method does not check whether the link already
     * exists.
     */
    void createUdHierarchy(Integer ancestorUdGroupId, Integer childUdGroupId) {
        udHierarchyUpdatableAccessorByField.get(UdHierarchyType.ANCESTOR_ID).setValue(ancestorUdGroupId);
        udHierarchyUpdatableAccessorByField.get(UdHierarchyType.GROUP_ID).setValue(childUdGroupId);
        udHierarchyBatchCreator.create();
        udHierarchyBatchCreator.applyAll();
        followupHandler.entryCreated(UdHierarchyType.INSTANCE);
    }

    private void checkSegmentCodeMaximumLength(String fieldValue) {
        // With a maximum length of 10, an 11-character code throws and a 10-character code passes.
        if (fieldValue.length() > UdSegmentType.EXT_CODE.getMaxLength()) {
            throw new MessageException(Message.error("msg.di.classification.creation.segment.field.too.long")
                    .set("RULE_NAME", ruleKey.getRuleName())
                    .set("FIELD_NAME", UdSegmentType.EXT_CODE.getColumnName())
                    .set("FIELD_VALUE", fieldValue)
                    .set("MAXIMUM_SIZE", UdSegmentType.EXT_CODE.getMaxLength())
            );
        }
    }

    private void checkBucketCodeMaximumLength(String fieldValue, String udSegmentCode) {
        if (fieldValue.length() > UdGroupType.EXT_CODE.getMaxLength()) {
            throw new MessageException(Message.error("msg.di.classification.creation.bucket.field.too.long")
                    .set("RULE_NAME", ruleKey.getRuleName())
                    .set("FIELD_NAME", UdGroupType.EXT_CODE.getColumnName())
                    .set("FIELD_VALUE", fieldValue)
                    .set("MAXIMUM_SIZE", UdGroupType.EXT_CODE.getMaxLength())
                    .set("SEGMENT_CODE", udSegmentCode)
            );
        }
    }

    /**
     * Flushes anything still queued and closes each batch, then sets its field to null, so a
     * second call does nothing.
     */
    void applyAllAndClose() {
        if (udSegmentBatchCreator != null) {
            udSegmentBatchCreator.applyAll();
            udSegmentBatchCreator.close();
            udSegmentBatchCreator = null;
        }
        if (udSegmentLgBatchCreator != null) {
            udSegmentLgBatchCreator.applyAll();
            udSegmentLgBatchCreator.close();
            udSegmentLgBatchCreator = null;
        }
        if (udGroupBatchCreator != null) {
            udGroupBatchCreator.applyAll();
            udGroupBatchCreator.close();
            udGroupBatchCreator = null;
        }
        if (udGroupLgBatchCreator != null) {
            udGroupLgBatchCreator.applyAll();
            udGroupLgBatchCreator.close();
            udGroupLgBatchCreator = null;
        }
        if (udHierarchyBatchCreator != null) {
            udHierarchyBatchCreator.applyAll();
            udHierarchyBatchCreator.close();
            udHierarchyBatchCreator = null;
        }
        // The updaters are flushed and closed only after all the creators.
        if (udSegmentBatchUpdater != null) {
            udSegmentBatchUpdater.applyAll();
            udSegmentBatchUpdater.close();
            udSegmentBatchUpdater = null;
        }
        if (udGroupBatchUpdater != null) {
            udGroupBatchUpdater.applyAll();
            udGroupBatchUpdater.close();
            udGroupBatchUpdater = null;
        }
    }

}
