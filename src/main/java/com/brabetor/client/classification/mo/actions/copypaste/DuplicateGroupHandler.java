/*
 * Copies a group object and its dependent records from a read-only source set into a writable
 * target set, giving the copy a fresh id and the caller's segment. duplicateGroupMo is the entry
 * point: it copies name and code, then the language rows and the dated currency rows, and
 * optionally the typology associations with their time lines. A caller-owned map from source group
 * to copy makes repeated calls for the same group return the first copy. Sharing one handler and
 * one map across a whole paste therefore yields exactly one copy per source group. All new group
 * ids are drawn from the single provider built in the constructor.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.metamodel.segmentation.CategoryDescription;
import com.brabetor.metamodel.segmentation.CategoryLoader;
import com.brabetor.metamodel.segmentation.UdGroupCurrencyType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Methods for duplicating mos from UdGroupType.
 */
class DuplicateGroupHandler {

    /**
     * Non-key fields of the currency type, computed once per class; they are copied value by value
     * to each new currency row, while the key fields (group id and date) are set through the key
     * instead.
     */
    private static final List<Field> WITHOUT_KEY_FIELDS = UdGroupCurrencyType.INSTANCE.getFieldsWithoutKeyFields();

    /**
     * When false, typology associations and their time lines are not copied; language and currency
     * rows are copied either way.
     */
    private final boolean duplicateTypoGroup;
    private final MoAccess moAccess;
    private final NextIdProvider nextIdProvider;

    DuplicateGroupHandler(boolean duplicateTypoGroup, MoAccess moAccess) {
        this.duplicateTypoGroup = duplicateTypoGroup;
        this.moAccess = moAccess;
        // Built once per handler, so every group this instance copies takes its id from this same
        // provider.
        this.nextIdProvider = NextIdUtils.getNextIdProvider(50, UdGroupType.INSTANCE, moAccess);
    }

    /**
     * Duplicate a group in the targeted {@link MoSet}, unless the group was already duplicated, as recorded in
     * copiedGroupMoByInitialGroupMos.
     */
    ManagedObject duplicateGroupMo(ManagedObject groupMo, Map<ManagedObject, ManagedObject> copiedGroupMoByInitialGroupMos, Integer currentSegmentId,
            ReadOnlyMoSet moSetForCopy, MoSet moSet) {
        // A group reached twice, for example as a selected group and again as the child of another
        // selected group, yields the existing copy rather than a second one.
        if (copiedGroupMoByInitialGroupMos.containsKey(groupMo)) {
            return copiedGroupMoByInitialGroupMos.get(groupMo);
        }

        // The group row is created before its dependent rows, because those rows are keyed by
        // newUdGroupId.
        int newUdGroupId = nextIdProvider.nextId();
        ManagedObject createdGroupMo = moSet.create(KeyBuilder.createSingle(UdGroupType.INSTANCE, newUdGroupId));
        // The copy belongs to the caller's segment, not to the segment of the source group.
        moSet.update(createdGroupMo.getKey(), UdGroupType.UD_SEGMENT_ID, currentSegmentId);
        moSet.update(createdGroupMo.getKey(), UdGroupType.EXT_NAME, groupMo.get(UdGroupType.EXT_NAME));
        moSet.update(createdGroupMo.getKey(), UdGroupType.EXT_CODE, groupMo.get(UdGroupType.EXT_CODE));
        // Dependent rows are found in moSetForCopy by the source group's id and written to moSet
        // under the new id.
        duplicateGroupLgs(groupMo, createdGroupMo, moSetForCopy, moSet);
        duplicateUdGroupCurrencyMos(groupMo, moSetForCopy, moSet, newUdGroupId);

        if (duplicateTypoGroup) {
            duplicateTypoGroups(groupMo, createdGroupMo, moSetForCopy, moSet);
        }

        // The mapping is recorded only after the group and all its dependent rows exist.
        copiedGroupMoByInitialGroupMos.put(groupMo, createdGroupMo);
        return createdGroupMo;
    }

    private void duplicateUdGroupCurrencyMos(ManagedObject groupMo, ReadOnlyMoSet moSetForCopy, MoSet moSet, int newUdGroupId) {
        // An empty result creates no currency rows.
        MoList udGroupCurrencyMos = moSetForCopy.find(UdGroupCurrencyType.INSTANCE, UdGroupCurrencyType.UD_GROUP_ID, groupMo.get(UdGroupType.ID));
        for (ManagedObject udGroupCurrencyMo : udGroupCurrencyMos) {
            // The key keeps the source row's date, so dated rows map one to one onto the copy:
            // rows for the source group dated D1 and D2 become rows for newUdGroupId dated D1 and
            // D2.
            Key createdKey = KeyBuilder.init(UdGroupCurrencyType.INSTANCE).set(UdGroupCurrencyType.UD_GROUP_ID, newUdGroupId)
                    .set(UdGroupCurrencyType.DATE, udGroupCurrencyMo.get(UdGroupCurrencyType.DATE)).getKey();
            moSet.create(createdKey);

            // Every non-key field is copied as-is, including null values.
            for (Field withoutKeyField : WITHOUT_KEY_FIELDS) {
                moSet.update(createdKey, withoutKeyField, udGroupCurrencyMo.get(withoutKeyField));
            }
        }

    }

    private void duplicateGroupLgs(ManagedObject fromGroupMo, ManagedObject toGroupMo, ReadOnlyMoSet moSetForCopy, MoSet moSet) {
        MoList groupLgMos = loadUdGroupLg(fromGroupMo, moSetForCopy);
        // The new language rows take the id already set on the created group, not the source
        // group's id.
        Integer groupId = toGroupMo.get(UdGroupType.ID);
        for (ManagedObject groupLgMo : groupLgMos) {
            Key newGroupLgKey = KeyBuilder.init(UdGroupLgType.INSTANCE).set(UdGroupLgType.UD_GROUP_ID, groupId)
                    .set(UdGroupLgType.LANGUAGE_ISO_CODE, groupLgMo.get(UdGroupLgType.LANGUAGE_ISO_CODE)).getKey();

            moSet.create(newGroupLgKey);
            // Apart from the key, NAME is the only field copied.
            moSet.update(newGroupLgKey, UdGroupLgType.NAME, groupLgMo.get(UdGroupLgType.NAME));
        }
    }

    private void duplicateTypoGroups(ManagedObject fromGroupMo, ManagedObject toGroupMo, ReadOnlyMoSet moSetForCopy, MoSet moSet) {
        MoList typoGroupMos = loadTypoGroup(fromGroupMo, moSetForCopy);
        // The loader works against the target set, so categories are loaded only when they are
        // absent there.
        CategoryLoader categoryLoader = CategoryLoader.initialise(moSet, moAccess, false);
        List<Integer> typoDescrIds = MoUtils.getValues(typoGroupMos, TypologyGroupType.TYPOLOGY_DESCR_ID);
        for (Integer typoDescrId : typoDescrIds) {
            // A description already present in the target set is skipped, so only missing
            // categories are loaded.
            if (!CategoryDescription.isCategoryInMoSet(typoDescrId, moSet)) {
                categoryLoader.loadValues(typoDescrId);
            }
        }
        // Loaded types and value objects are handed to moSet.reset before any association row
        // below is created.
        moSet.reset(categoryLoader.getLoadedTypes(), categoryLoader.getLoadedValuesMos());

        for (ManagedObject typoGroupMo : typoGroupMos) {
            Key typoGroupMoKey = KeyBuilder.init(TypologyGroupType.INSTANCE).set(TypologyGroupType.GROUP_ID, toGroupMo.get(UdGroupType.ID))
                    .set(TypologyGroupType.TYPOLOGY_DESCR_ID, typoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID))
                    .set(TypologyGroupType.TYPOLOGY_ID, typoGroupMo.get(TypologyGroupType.TYPOLOGY_ID)).getKey();

            // A key already present in the target (same group id, description and typology) is not
            // created again; its time lines are still copied below.
            if (!moSet.contains(typoGroupMoKey)) {
                moSet.create(typoGroupMoKey);
            }
            duplicateTimeLines(typoGroupMo, toGroupMo, moSetForCopy, moSet);
        }
    }

    private void duplicateTimeLines(ManagedObject typoGroupMo, ManagedObject toGroupMo, ReadOnlyMoSet moSetForCopy, MoSet moSet) {
        MoList timeLineGroupMos = loadTimeLines(typoGroupMo, moSetForCopy);
        for (ManagedObject timeLineGroupMo : timeLineGroupMos) {
            Integer typoDescrId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID);
            Integer typoId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_ID);
            Date beginDate = timeLineGroupMo.get(TypologyGroupTimeLineType.BEGIN_DATE);
            Date endDate = timeLineGroupMo.get(TypologyGroupTimeLineType.END_DATE);
            // Keyed by the target group and the begin date, so source periods with distinct begin
            // dates stay distinct in the copy.
            Key key = KeyBuilder.init(TypologyGroupTimeLineType.INSTANCE).set(TypologyGroupTimeLineType.GROUP_ID, toGroupMo.get(UdGroupType.ID))
                    .set(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID, typoDescrId).set(TypologyGroupTimeLineType.TYPOLOGY_ID, typoId)
                    .set(TypologyGroupTimeLineType.BEGIN_DATE, beginDate).getKey();
            // When a row with this key already exists, only its end date is replaced by the source
            // value.
            if (!moSet.contains(key)) {
                moSet.create(key);
            }
            moSet.update(key, TypologyGroupTimeLineType.END_DATE, endDate);

        }
    }

    private MoList loadUdGroupLg(ManagedObject groupMo, ReadOnlyMoSet moSetForCopy) {
        return moSetForCopy.find(UdGroupLgType.INSTANCE, UdGroupLgType.UD_GROUP_ID, groupMo.get(UdGroupType.ID));
    }

    private MoList loadTypoGroup(ManagedObject groupMo, ReadOnlyMoSet moSetForCopy) {
        return moSetForCopy.find(TypologyGroupType.INSTANCE, TypologyGroupType.GROUP_ID, groupMo.get(UdGroupType.ID));
    }

    private MoList loadTimeLines(ManagedObject typoGroupMo, ReadOnlyMoSet moSetForCopy) {
        // Matched on the source association's group id, so the time lines come from the source
        // group and not from the copy.
        Integer groupId = typoGroupMo.get(TypologyGroupType.GROUP_ID);
        Integer typoDescrId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID);
        Integer typoId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_ID);
        return moSetForCopy.getAll(TypologyGroupTimeLineType.INSTANCE, new AndFilter(new MoFieldFilter(TypologyGroupTimeLineType.GROUP_ID, groupId),
                new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID, typoDescrId), new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_ID, typoId)));
    }
}
