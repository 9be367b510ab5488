/*
 * Indexes group managed objects by their ID and attaches to each group the hierarchy rows,
 * typology groups and typology time lines that point to it. The constructor registers the groups
 * first. addHierarchy, addTypologyGroup and addTimeLine then route each row to its group through a
 * foreign-key field and silently drop rows whose group was not registered, so they only work after
 * construction with the full group list. Within a group, typology groups and time lines are
 * bucketed by typology description ID, and processTypologyGroups hands each bucket pair to a
 * TypologyGroupProcessor callback. getBeginDatesTimeLines walks every bucket of every group to
 * collect the day boundaries of all time lines.
 */
package com.brabetor.functionaltools.classification.impl;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Container of group Managed Objects (included in {@link UdGroupType})
 */
class GroupMoContainer {

    /**
     * Keyed by UdGroupType.ID and filled only by the constructor, so the later add methods never
     * create entries.
     */
    private final Map<Integer, GroupData> dataByGroupId = new HashMap<>();

    /**
     * Callback for one typology-description bucket: the typology groups and time lines that share
     * a descriptor ID, each list in insertion order.
     */
    interface TypologyGroupProcessor {
        void process(List<ManagedObject> typoGroupMos, List<ManagedObject> timeLineMos);
    }

    private static class GroupData {
        private final ManagedObject groupMo;
        private final List<ManagedObject> children = new ArrayList<>();
        /**
         * Keying by TYPOLOGY_DESCR_ID puts a typology group and the time lines with the same
         * descriptor into one TypoData, even when they arrive through separate add calls. Being a
         * HashMap, bucket iteration order is not defined.
         */
        private final Map<Integer, TypoData> typoDataByDescrId = new HashMap<>();

        GroupData(final ManagedObject groupMo) {
            this.groupMo = groupMo;
        }


        ManagedObject getGroupMo() {
            return this.groupMo;
        }

        List<ManagedObject> getHierarchies() {
            return this.children;
        }

        /**
         * Calls the processor once per descriptor bucket. A bucket created only by time lines
         * passes an empty typoGroups list, and a bucket created only by typology groups passes an
         * empty timeLines list.
         */
        void processTypologyGroups(final TypologyGroupProcessor processor) {
            for (final TypoData typoData : this.typoDataByDescrId.values()) {
                processor.process(typoData.typoGroups, typoData.timeLines);
            }
        }

        void addHierarchy(final ManagedObject hierarchyMo) {
            this.children.add(hierarchyMo);
        }

        void addTypologyGroup(final ManagedObject typoGroupMo) {
            final TypoData typoData = this.getOrCreateTypoData(typoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID));
            typoData.addTypoGroup(typoGroupMo);
        }

        void addTypologyGroupTimeLine(final ManagedObject timeLineMo) {
            final TypoData typoData = this.getOrCreateTypoData(timeLineMo.get(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID));

            typoData.addTimeLine(timeLineMo);
        }

        /**
         * Creates the bucket on first use of a descriptor ID. A null ID is a valid HashMap key and
         * gets its own bucket.
         */
        private TypoData getOrCreateTypoData(final Integer descrId) {
            if (!this.typoDataByDescrId.containsKey(descrId)) {
                final TypoData typoData = new TypoData();
                this.typoDataByDescrId.put(descrId, typoData);
                return typoData;
            }
            return this.typoDataByDescrId.get(descrId);
        }


        private static class TypoData {
            private final List<ManagedObject> typoGroups = new ArrayList<>();
            private final List<ManagedObject> timeLines = new ArrayList<>();

            TypoData() {
                // nothing to do
            }

            void addTypoGroup(final ManagedObject typoGroupMo) {
                this.typoGroups.add(typoGroupMo);
            }

            void addTimeLine(final ManagedObject timeLineMo) {
                this.timeLines.add(timeLineMo);
            }
        }

    }

    /**
     * Builds the dataByGroupId field field with given list of group mo.
     * @param udGroupMos {@link ManagedObject} from {@link UdGroupType}.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    GroupMoContainer(final List udGroupMos) {
        // Unchecked cast: the raw list must hold only ManagedObjects, or a ClassCastException is
        // thrown here. A duplicate group ID replaces the earlier GroupData.
        for (final ManagedObject groupMo : (List<ManagedObject>) udGroupMos) {
            final Integer groupId = groupMo.get(UdGroupType.ID);

            this.dataByGroupId.put(groupId, new GroupData(groupMo));
        }

    }

    ManagedObject findGroupMo(final Integer groupId) {
        final GroupData groupData = this.findGroupData(groupId);
        if (groupData != null) {
            return groupData.getGroupMo();
        }

        return null;
    }

    /**
     * Returns the group's own list, not a copy. An unknown ID yields an immutable empty list.
     */
    List<ManagedObject> findHierarchies(final Integer groupId) {
        final GroupData groupData = this.findGroupData(groupId);
        if (groupData != null) {
            return groupData.getHierarchies();
        }

        return Collections.emptyList();
    }

    /**
     * For an unknown group ID the processor is never called.
     */
    void processTypologyGroups(final Integer groupId, final TypologyGroupProcessor processor) {
        final GroupData groupData = this.findGroupData(groupId);
        if (groupData == null) {
            return;
        }

        groupData.processTypologyGroups(processor);
    }

    /**
     * Calculates and returns the begin/end dates time lines of the time line parts contained in this container.
     * @return the list of begin/end dates of time lines and './MIN_DATE'.</br>
     * <b>Warning</b>: time is removed.
     */
    @SuppressWarnings({ "unchecked" })
    List<Date> getBeginDatesTimeLines() {
        // first we calculate the begin dates of the different time parts according to the time line parts
        final Set<Date> beginDatesTimeLines = new HashSet<>();
        // Each time line contributes its begin day and, when present, its end day, both truncated
        // to midnight. A line running from day 3 in the afternoon to day 8 in the morning adds day
        // 3 and day 8. A null end date adds nothing.
        final TypologyGroupProcessor processor = (typoGroupMos, timeLineMos) -> timeLineMos.forEach(timeLineMo -> {
            final Date beginTime = timeLineMo.get(TypologyGroupTimeLineType.BEGIN_DATE);
            final Date endTime = timeLineMo.get(TypologyGroupTimeLineType.END_DATE);

            beginDatesTimeLines.add(DateUtils.removeTimeFromDate(beginTime));
            if (endTime != null) {
                beginDatesTimeLines.add(DateUtils.removeTimeFromDate(endTime));
            }
        });

        // The set merges duplicate days across all groups and descriptors.
        this.dataByGroupId.values().forEach(g -> g.processTypologyGroups(processor));

        // With no time line at all the result is empty, rather than a list holding MIN_DATE alone.
        if (beginDatesTimeLines.isEmpty()) {
            return Collections.emptyList();
        }

        // MIN_DATE joins only when at least one time line exists. Lines spanning day 5 to day 9
        // then give [MIN_DATE, day 5, day 9] after sorting, provided MIN_DATE precedes every time
        // line date.
        beginDatesTimeLines.add(DateUtils.MIN_DATE);

        final List<Date> beginDates = new ArrayList<>(beginDatesTimeLines);
        Collections.sort(beginDates);
        return beginDates;
    }

    /**
     * Links each hierarchy row to its ancestor group through ANCESTOR_ID. Rows whose ancestor is
     * not registered are skipped.
     */
    void addHierarchy(final List<ManagedObject> hierarchyMos) {
        for (final ManagedObject hierarchyMo : hierarchyMos) {
            final Integer groupId = hierarchyMo.get(UdHierarchyType.ANCESTOR_ID);

            final GroupData groupData = this.findGroupData(groupId);
            if (groupData != null) {
                groupData.addHierarchy(hierarchyMo);
            }
        }
    }

    /**
     * Routes each row by GROUP_ID, then by descriptor ID inside that group. Rows for unknown
     * groups are skipped.
     */
    void addTypologyGroup(final List<ManagedObject> typoGroupMos) {
        for (final ManagedObject typoGroupMo : typoGroupMos) {
            final Integer groupId = typoGroupMo.get(TypologyGroupType.GROUP_ID);

            final GroupData groupData = this.findGroupData(groupId);
            if (groupData != null) {
                groupData.addTypologyGroup(typoGroupMo);
            }
        }
    }

    /**
     * Uses the same routing as addTypologyGroup, so a time line lands in the bucket of the
     * typology group with the same group and descriptor IDs.
     */
    void addTimeLine(final List<ManagedObject> timeLineMos) {
        for (final ManagedObject timeLineMo : timeLineMos) {
            final Integer groupId = timeLineMo.get(TypologyGroupTimeLineType.GROUP_ID);

            final GroupData groupData = this.findGroupData(groupId);
            if (groupData != null) {
                groupData.addTypologyGroupTimeLine(timeLineMo);
            }
        }
    }

    /**
     * Returns null for an ID with no registered group, including null itself unless a group with a
     * null ID was stored. Every caller checks for null before use.
     */
    private GroupData findGroupData(final Integer groupId) {
        if (this.dataByGroupId.containsKey(groupId)) {
            return this.dataByGroupId.get(groupId);
        }

        return null;
    }
}
