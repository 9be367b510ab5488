/*
 * Static helpers, one per kind of classification change, that fill a creator and insert one or
 * more audit rows. A row holds a change type id, a context value in CLASSIF_CHANGES_VALUE and,
 * where they apply, old and new values. Most helpers read their ids from the changed object's
 * composite key. The creation helpers for time lines and sector currencies read the stored object
 * from the read-only set instead. recordUpdateLg and recordSpecialBucketChanges insert rows per
 * changed field, while the time-line and currency update helpers fold the changes into a single
 * row inserted after the loop.
 */
package com.brabetor.client.classification.mo.auditclassif.auditcreation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.TClassifChangesTypeType;
import com.brabetor.metamodel.segmentation.TClassifChangesTypeType.MoClassifChangesType;
import com.brabetor.metamodel.segmentation.UdGroupCurrencyType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.util.Date;
import java.util.Map;

import static com.brabetor.metamodel.segmentation.TClassifChangesTypeType.MO_SECTOR_CURRENCY;
import static com.brabetor.metamodel.segmentation.TClassifChangesTypeType.MO_TIME_LINE;

class AuditClassifUtils {

    /**
     * Hierarchy changes are recorded on the ancestor group: modifField receives the child group id
     * as text and the value is the child's external name. For example, ancestor 10 and child 25
     * give a row for group 10 with modifField "25".
     */
    static void recordHierarchyChanges(Key hierarchyMoKey,
            AuditClassifCreatorFactory creatorFactory,
            StringField modifField,
            ReadOnlyMoSet readOnlyMoSet,
            Map extNameByDeleteGroupKey) {
        Integer fatherGroupId = hierarchyMoKey.getValue(UdHierarchyType.ANCESTOR_ID);
        Key fatherGroupKey = KeyBuilder.createSingle(UdGroupType.INSTANCE, fatherGroupId);
        Integer childGroupId = hierarchyMoKey.getValue(UdHierarchyType.GROUP_ID);
        Key groupKey = KeyBuilder.createSingle(UdGroupType.INSTANCE, childGroupId);
        ManagedObject groupMo = readOnlyMoSet.findMo(groupKey);
        AuditClassifCreator auditClassifCreator;
        auditClassifCreator = creatorFactory.getCreator(fatherGroupKey)
                .update(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID, TClassifChangesTypeType.MO_HIERARCHY.getId())
                .update(modifField, childGroupId.toString());
        // When the child group is absent from the read-only set, its name comes from the map,
        // looked up by a UdGroupType key built the same way. If the map holds no entry, the value
        // recorded is null.
        if (groupMo != null) {
            auditClassifCreator.update(ClassifAuditType.CLASSIF_CHANGES_VALUE,
                    groupMo.get(UdGroupType.EXT_NAME));
        } else {
            auditClassifCreator.update(ClassifAuditType.CLASSIF_CHANGES_VALUE,
                    extNameByDeleteGroupKey.get(groupKey));
        }
        auditClassifCreator.insert();
    }

    /**
     * Records only the change type on the given group, with no context or old/new values.
     */
    static void recordGroupChanges(MoClassifChangesType classifChangesType, Key groupKey,
            AuditClassifCreatorFactory creatorFactory) {
        creatorFactory.getCreator(groupKey)
                .update(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID, classifChangesType.getId())
                .insert();
    }

    /**
     * Records a typology group change on the group: the value is the typology description id and
     * modifField is the typology id, both as text. For example, description 3 and typology 7 give
     * "3" and "7".
     */
    static void recordTypoGroupChanges(Key typoGroupMoKey, AuditClassifCreatorFactory creatorFactory,
            StringField modifField) {
        Integer groupId = typoGroupMoKey.getValue(TypologyGroupType.GROUP_ID);
        Integer typoDescrId = typoGroupMoKey.getValue(TypologyGroupType.TYPOLOGY_DESCR_ID);
        Integer typoId = typoGroupMoKey.getValue(TypologyGroupType.TYPOLOGY_ID);
        Key groupKey = KeyBuilder.createSingle(UdGroupType.INSTANCE, groupId);
        creatorFactory.getCreator(groupKey)
                .update(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID, TClassifChangesTypeType.MO_TYPOLOGY_GROUP.getId())
                .update(ClassifAuditType.CLASSIF_CHANGES_VALUE, typoDescrId.toString())
                .update(modifField, typoId.toString())
                .insert();
    }

    /**
     * Inserts one row per changed field, and each row carries the language ISO code from the key.
     * The field's identity is not stored, only its old and new values, so two changed fields
     * produce two rows that differ only in those values.
     */
    static void recordUpdateLg(AuditClassifCreatorFactory auditClassifCreatorFactory,
            FieldValueSet fieldValues, Key lgKey, LinkField groupField, StringField isoCodeField,
            MoClassifChangesType changeType) {

        Integer udGroupId = lgKey.getValue(groupField);
        Key groupKey = KeyBuilder.createSingle(UdGroupType.INSTANCE, udGroupId);
        String languageIsoCode = lgKey.getValue(isoCodeField);
        fieldValues.safeApplyOnFields((field, value, oldValue) -> {
            // Fields whose value did not change are skipped, so they produce no row.
            if (Utils.equals(value, oldValue)) {
                return;
            }
            // Both values are converted to text and truncated against their target audit field; a
            // null value stays null.
            final String truncatedOldVlue = oldValue != null
                    ? StringUtils.truncate(oldValue.toString(), ClassifAuditType.OLD_VALUE)
                    : null;

            final String truncatedNewVlue = value != null
                    ? StringUtils.truncate(value.toString(), ClassifAuditType.NEW_VALUE)
                    : null;
            auditClassifCreatorFactory.getCreator(groupKey)
                    .update(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID, changeType.getId())
                    .update(ClassifAuditType.CLASSIF_CHANGES_VALUE, languageIsoCode)
                    .update(ClassifAuditType.OLD_VALUE,truncatedOldVlue)
                    .update(ClassifAuditType.NEW_VALUE,truncatedNewVlue)
                    .insert();

        });
    }

    /**
     * For the three special-group fields, up to two rows are written, each naming the column. For
     * example, CASH_GROUP_ID changing from 4 to 9 writes a NEW_VALUE row on group 9 and an
     * OLD_VALUE row on group 4. TECH_ENTITY_ID instead writes a single field-change row.
     */
    static void recordSpecialBucketChanges(AuditClassifCreatorFactory creatorFactory, FieldValueSet fieldValues,
            Key moKey) {
        fieldValues.safeApplyOnFields((field, value, oldValue) -> {
            if (Utils.equals(value, oldValue)) {
                return;
            }
            if (UdSegmentType.UNASSIGNED_GROUP_ID.equals(field)
                    || UdSegmentType.CASH_GROUP_ID.equals(field)
                    || UdSegmentType.AGGREGATED_GROUP_ID.equals(field)) {
                insertSpecialBucketAudit(value, field, creatorFactory, ClassifAuditType.NEW_VALUE);
                insertSpecialBucketAudit(oldValue, field, creatorFactory, ClassifAuditType.OLD_VALUE);
            } else if (UdSegmentType.TECH_ENTITY_ID.equals(field)) {
                Integer segmentId = moKey.getValue(UdSegmentType.ID);
                insertTechEntityBucketAudit(value, oldValue, field, creatorFactory, segmentId);
            }
        });

    }

    private static void insertSpecialBucketAudit(Object value, Field field,
            AuditClassifCreatorFactory creatorFactory, StringField valueField) {
        // A null side of the change is skipped, so setting a bucket from nothing writes only the
        // new-value row. The cast requires the field's value to be an Integer.
        if (value != null) {
            Integer groupId = (Integer) value;
            Key groupKey = KeyBuilder.createSingle(UdGroupType.INSTANCE, groupId);
            creatorFactory.getCreator(groupKey)
                    .update(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID, TClassifChangesTypeType.MO_SPECIAL_GROUP.getId())
                    .update(valueField, field.getColumnName())
                    .insert();
        }
    }

    private static void insertTechEntityBucketAudit(Object value, Object oldValue, Field field,
            AuditClassifCreatorFactory creatorFactory,
            Integer segmentId) {
        // Nothing is recorded when the new value is null, even if an old value existed; the row is
        // keyed on the segment's id.
        if (value != null) {
            Key groupKey = KeyBuilder.createSingle(UdGroupType.INSTANCE, segmentId);
            creatorFactory.getCreator(groupKey)
                    .update(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID, TClassifChangesTypeType.MO_FIELD.getId())
                    .update(ClassifAuditType.CLASSIF_CHANGES_VALUE, field.getColumnName())
                    .update(ClassifAuditType.OLD_VALUE, IntegerUtils.get((Integer) oldValue))
                    .update(ClassifAuditType.NEW_VALUE, IntegerUtils.get((Integer) value))
                    .insert();
        }

    }

    static void recordTimeLineCreation(Key timeLineKey, AuditClassifCreatorFactory creatorFactory,
            ReadOnlyMoSet readOnlyMoSet) {

        // The dates are not part of the key, so creation reads them from the stored time line; the
        // object must be present in the read-only set.
        ManagedObject timeLineMo = readOnlyMoSet.findMo(timeLineKey);
        Date beginDate = timeLineMo.get(TypologyGroupTimeLineType.BEGIN_DATE);
        Date endDate = timeLineMo.get(TypologyGroupTimeLineType.END_DATE);

        Integer groupId = timeLineKey.getValue(TypologyGroupTimeLineType.GROUP_ID);
        Integer typoDescrId = timeLineKey.getValue(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID);
        Integer typoId = timeLineKey.getValue(TypologyGroupTimeLineType.TYPOLOGY_ID);

        creatorFactory.getCreator(KeyBuilder.createSingle(UdGroupType.INSTANCE, groupId))
                .update(ClassifAuditType.CLASSIF_CHANGES_VALUE,
                        ClassifAuditType.stringifiedTypologyGroupKeys(typoDescrId, typoId))
                .update(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID, MO_TIME_LINE.getId())
                .update(ClassifAuditType.NEW_VALUE, ClassifAuditType.stringifiedPeriod(beginDate, endDate))
                .insert();
    }

    static void recordTimeLineDeletion(Key timeLineKey, AuditClassifCreatorFactory creatorFactory) {
        // After deletion only the key is available, so the old period has its begin date and a
        // null end date.
        Date beginDate = timeLineKey.getValue(TypologyGroupTimeLineType.BEGIN_DATE);

        Integer groupId = timeLineKey.getValue(TypologyGroupTimeLineType.GROUP_ID);
        Integer typoDescrId = timeLineKey.getValue(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID);
        Integer typoId = timeLineKey.getValue(TypologyGroupTimeLineType.TYPOLOGY_ID);

        creatorFactory.getCreator(KeyBuilder.createSingle(UdGroupType.INSTANCE, groupId))
                .update(ClassifAuditType.CLASSIF_CHANGES_VALUE,
                        ClassifAuditType.stringifiedTypologyGroupKeys(typoDescrId, typoId))
                .update(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID, MO_TIME_LINE.getId())
                .update(ClassifAuditType.OLD_VALUE, ClassifAuditType.stringifiedPeriod(beginDate, null))
                .insert();
    }

    static void recordTimeLineUpdate(Key timeLineKey, AuditClassifCreatorFactory creatorFactory,
            FieldValueSet fieldValueSet) {
        Integer groupId = timeLineKey.getValue(TypologyGroupTimeLineType.GROUP_ID);
        Integer typoDescrId = timeLineKey.getValue(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID);
        Integer typoId = timeLineKey.getValue(TypologyGroupTimeLineType.TYPOLOGY_ID);
        // One row is prepared before the loop; if END_DATE is not among the changed fields, it is
        // still inserted without old or new values.
        AuditClassifCreator auditClassifCreator = creatorFactory.getCreator(
                KeyBuilder.createSingle(UdGroupType.INSTANCE, groupId))
                .update(ClassifAuditType.CLASSIF_CHANGES_VALUE,
                        ClassifAuditType.stringifiedTypologyGroupKeys(typoDescrId, typoId))
                .update(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID, MO_TIME_LINE.getId());

        fieldValueSet.safeApplyOnFields((field, value, oldValue) -> {
            if (TypologyGroupTimeLineType.END_DATE.equals(field)) {
                // The begin date is part of the key, so only the end date can differ between the
                // old and new periods.
                Date beginDate = timeLineKey.getValue(TypologyGroupTimeLineType.BEGIN_DATE);
                auditClassifCreator.update(ClassifAuditType.OLD_VALUE,
                        ClassifAuditType.stringifiedPeriod(beginDate, (Date) oldValue));
                auditClassifCreator.update(ClassifAuditType.NEW_VALUE,
                        ClassifAuditType.stringifiedPeriod(beginDate, (Date) value));

            }
        });

        auditClassifCreator.insert();
    }

    static void recordSectorCurrencyCreation(Key groupCurrencyKey,
            AuditClassifCreatorFactory creatorFactory, ReadOnlyMoSet readOnlyMoSet) {
        // The group id, date and currency are all read from the stored object, which must be
        // present in the read-only set.
        ManagedObject groupCurrencyMo = readOnlyMoSet.findMo(groupCurrencyKey);
        creatorFactory.getCreator(KeyBuilder.createSingle(UdGroupType.INSTANCE,
                groupCurrencyMo.get(UdGroupCurrencyType.UD_GROUP_ID)))
                .update(ClassifAuditType.CLASSIF_CHANGES_VALUE,
                        DateUtils.format(groupCurrencyMo.get(UdGroupCurrencyType.DATE)))
                .update(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID, MO_SECTOR_CURRENCY.getId())
                .update(ClassifAuditType.NEW_VALUE,
                        IntegerUtils.get(groupCurrencyMo.get(UdGroupCurrencyType.CURRENCY_ID)))
                .insert();
    }

    static void recordSectorCurrencyDeletion(Key groupCurrencyKey, AuditClassifCreatorFactory creatorFactory) {
        // Deletion records only the change type and the formatted date taken from the key, with no
        // old currency.
        Date date = groupCurrencyKey.getValue(UdGroupCurrencyType.DATE);

        Integer groupId = groupCurrencyKey.getValue(UdGroupCurrencyType.UD_GROUP_ID);

        creatorFactory.getCreator(KeyBuilder.createSingle(UdGroupType.INSTANCE, groupId))
                .update(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID, MO_SECTOR_CURRENCY.getId())
                .update(ClassifAuditType.CLASSIF_CHANGES_VALUE, DateUtils.format(date))
                .insert();
    }

    static void recordSectorCurrencyUpdate(Key groupCurrencyKey,
            AuditClassifCreatorFactory creatorFactory,
            FieldValueSet fieldValueSet) {
        Integer groupId = groupCurrencyKey.getValue(UdGroupCurrencyType.UD_GROUP_ID);
        Date date = groupCurrencyKey.getValue(UdGroupCurrencyType.DATE);
        AuditClassifCreator auditClassifCreator = creatorFactory.getCreator(
                KeyBuilder.createSingle(UdGroupType.INSTANCE, groupId))
                .update(ClassifAuditType.CLASSIF_CHANGES_VALUE, DateUtils.format(date))
                .update(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID, MO_SECTOR_CURRENCY.getId());
        // Only CURRENCY_ID changes fill the row, and a null currency is recorded as an empty
        // string rather than null.
        fieldValueSet.safeApplyOnFields((field, value, oldValue) -> {
            if (UdGroupCurrencyType.CURRENCY_ID.equals(field)) {
                auditClassifCreator.update(ClassifAuditType.OLD_VALUE, oldValue == null ? ""
                        : IntegerUtils.get((Integer) oldValue));
                auditClassifCreator.update(ClassifAuditType.NEW_VALUE, value == null ? ""
                        : IntegerUtils.get((Integer) value));
            }
        });
        // Inserted once after the loop, even when CURRENCY_ID did not change.
        auditClassifCreator.insert();
    }
}
