/*
 * Builds, for one segment, a tree of group nodes where each node carries the filter that decides
 * membership in that group. The constructor loads everything through the loader and indexes it in
 * a GroupMoContainer. It then finds the root group by the segment id and walks the hierarchy
 * records depth-first, creating one child node per record. A child's filter is OR_NULL for the
 * unassigned or aggregated group. Otherwise it combines, with AND, one OR filter per typology
 * batch, each limited to its own time-line periods. The built tree, the segment record, the
 * unassigned node and the time-line begin dates are read through the getters after init.
 */
package com.brabetor.functionaltools.classification.impl;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.functionaltools.classification.filter.FUAOutsourcedFilteredTypology;
import com.brabetor.functionaltools.classification.filter.Filter;
import com.brabetor.functionaltools.classification.filter.FilteredTypologyBuilder;
import com.brabetor.functionaltools.classification.filter.MemoryAndFilter;
import com.brabetor.functionaltools.classification.filter.MemoryOrFilter;
import com.brabetor.functionaltools.classification.filter.details.DetailsFactory;
import com.brabetor.functionaltools.classification.loader.SegmentationLoader;
import com.brabetor.functionaltools.classification.services.TypologyDescriptorManager;
import com.brabetor.metamodel.segmentation.TimeLine;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SegmentationEngineTreeBuilder {

    private final Integer segmentId;
    private final TypologyDescriptorManager typologyDescriptorManager;
    private final DetailsFactory detailsFactory;
    private final ObjectType objectType;
    /**
     * Filled during construction, before any child node is created, because createChildNode
     * compares group ids against its unassigned and aggregated group ids.
     */
    private ManagedObject segmentMo;
    private Node rootNode;
    /**
     * Stays null when no group in the hierarchy has the segment's unassigned group id.
     */
    private Node unassignedChildNode;
    /**
     * Starts empty and is replaced by the container's begin dates once the whole hierarchy is
     * built.
     */
    private List<Date> beginDatesTimeLines = new ArrayList<>();

    private SegmentationEngineTreeBuilder(SegmentationLoader segmentationLoader,
            TypologyDescriptorManager typologyDescriptorManager,
            DetailsFactory detailsFactory, ObjectType objectType) {
        this.segmentId = segmentationLoader.getSegmentId();
        this.typologyDescriptorManager = typologyDescriptorManager;
        this.detailsFactory = detailsFactory;
        this.objectType = objectType;
        // All loading and tree building happen here, so a builder never exists in a half-built
        // state; failures surface as InvalidDataException from init.
        loadDataAndInitNode(segmentationLoader);
    }

    public static SegmentationEngineTreeBuilder init(SegmentationLoader segmentationLoader,
            TypologyDescriptorManager typologyDescriptorManager,
            DetailsFactory detailsFactory, ObjectType objectType) {
        return new SegmentationEngineTreeBuilder(segmentationLoader, typologyDescriptorManager, detailsFactory, objectType);
    }

    public Node getRootNode() {
        return rootNode;
    }

    public ManagedObject getSegmentMo() {
        return segmentMo;
    }

    public Node getUnassignedChildNode() {
        return unassignedChildNode;
    }

    public List<Date> getBeginDatesTimeLines() {
        return beginDatesTimeLines;
    }

    private void loadDataAndInitNode(SegmentationLoader segmentationLoader) {
        // Must run before any loader getter, since the getters read what load fetched.
        segmentationLoader.load();
        segmentMo = segmentationLoader.getSegmentMo();
        List<ManagedObject> udGroupMos = segmentationLoader.getGroupMos();

        // A segment with no groups cannot have a root, so it is rejected early with a message
        // naming the segment.
        if (udGroupMos.isEmpty()) {
            throw new InvalidDataException(Message.error("msg.segmentation.noGroupFound")
                    .setLgEntity("NAME", KeyBuilder.createSingle(UdSegmentType.INSTANCE, segmentId))
            );
        }
        GroupMoContainer groupMoContainer = new GroupMoContainer(udGroupMos);
        // The root is the group whose id matches the segment id; it becomes the only node built
        // without a typology filter.
        ManagedObject rootGroup = groupMoContainer.findGroupMo(segmentId);
        if (rootGroup == null) {
            throw new InvalidDataException(Message.error("msg.segmentation.noRoot")
                    .setLgEntity("NAME", KeyBuilder.createSingle(UdSegmentType.INSTANCE, segmentId))
            );
        }

        rootNode = new Node(rootGroup);
        // Hierarchies, typology groups and time lines must all be in the container before
        // createHierarchy, because the recursion and the filter building query them.
        groupMoContainer.addHierarchy(segmentationLoader.getHierarchyMos());
        groupMoContainer.addTypologyGroup(segmentationLoader.getTypoGroupMos());
        groupMoContainer.addTimeLine(segmentationLoader.getTimeLinesMos());

        createHierarchy(rootNode, groupMoContainer);
        beginDatesTimeLines = groupMoContainer.getBeginDatesTimeLines();
    }

    /**
     * Depth-first: each hierarchy record under the node's group id names a child group, whose
     * subtree is built fully before the next sibling is handled.
     */
    private void createHierarchy(Node node, GroupMoContainer groupMoContainer) {
        List<ManagedObject> hierarchyChildrenMos = groupMoContainer.findHierarchies(node.getGroup().get(UdGroupType.ID));
        for (ManagedObject udHierarchyMo : hierarchyChildrenMos) {
            Integer udGroupId = udHierarchyMo.get(UdHierarchyType.GROUP_ID);
            ManagedObject udGroupMo = groupMoContainer.findGroupMo(udGroupId);

            Node childNode = createChildNode(udGroupMo, groupMoContainer);

            node.add(childNode);
            createHierarchy(childNode, groupMoContainer);
        }
    }

    /**
     * The unassigned check comes first, so if both special ids name the same group, that node is
     * also remembered as the unassigned node.
     */
    private Node createChildNode(ManagedObject udGroupMo, GroupMoContainer groupMoContainer) {
        Integer udGroupId = udGroupMo.get(UdGroupType.ID);
        if (Utils.equals(udGroupId, segmentMo.get(UdSegmentType.UNASSIGNED_GROUP_ID))) {
            Node childNode = new Node(udGroupMo, Filter.OR_NULL);
            unassignedChildNode = childNode;
            return childNode;
        }
        if (Utils.equals(udGroupId, segmentMo.get(UdSegmentType.AGGREGATED_GROUP_ID))) {
            return new Node(udGroupMo, Filter.OR_NULL);
        }
        Filter filterForNode = getTypologyFilter(udGroupId, groupMoContainer);

        return new Node(udGroupMo, filterForNode);
    }

    @NotNull
    private Filter getTypologyFilter(Integer udGroupId, GroupMoContainer groupMoContainer) {
        MemoryAndFilter andFilter = new MemoryAndFilter();
        groupMoContainer.processTypologyGroups(udGroupId, (typoGroupMos, timeLineMos) -> {
            Filter filter = createOrFilter(typoGroupMos, timeLineMos);
            andFilter.getFilters().add(filter);
        });
        if (andFilter.getFilters().isEmpty()) {
            return Filter.AND_NULL;
        }
        if (andFilter.getFilters().size() == 1) {
            return andFilter.getFilters().get(0);
        }

        return andFilter;
    }

    private Filter createOrFilter(List<ManagedObject> typologyGroupMos, List<ManagedObject> timeLineMos) {
        // Sorts the caller's list in place by begin date, so time lines are ordered by begin date
        // before they are split per typology.
        timeLineMos.sort(new MoFieldComparator(TypologyGroupTimeLineType.BEGIN_DATE));

        Filter filter = Filter.OR_NULL;
        // With no typology groups, the result is OR_NULL; one group is returned unwrapped rather
        // than inside a one-element MemoryOrFilter.
        if (typologyGroupMos.isEmpty()) {
            return filter;
        }
        if (typologyGroupMos.size() == 1) {
            ManagedObject typoGroupMo = typologyGroupMos.get(0);
            // Keeps only the time lines whose typology id matches this typology group, so each
            // filter sees just its own periods.
            List<ManagedObject> filteredTimeLineMos = MoUtils.filter(timeLineMos, new MoFieldFilter(
                    TypologyGroupTimeLineType.TYPOLOGY_ID, typoGroupMo.get(TypologyGroupType.TYPOLOGY_ID)));
            return createTypologyFilter(typoGroupMo, filteredTimeLineMos);
        } else {
            MemoryOrFilter memoryOrFilter = new MemoryOrFilter();
            for (ManagedObject typoGroupMo : typologyGroupMos) {
                List<ManagedObject> filteredTimeLineMos = MoUtils.filter(timeLineMos, new MoFieldFilter(
                        TypologyGroupTimeLineType.TYPOLOGY_ID, typoGroupMo.get(TypologyGroupType.TYPOLOGY_ID)));
                memoryOrFilter.getFilters().add(createTypologyFilter(typoGroupMo, filteredTimeLineMos));
            }

            filter = memoryOrFilter;
        }
        return filter;
    }

    private Filter createTypologyFilter(ManagedObject typologyGroupMo, List<ManagedObject> filteredTimeLineMos) {

        Integer typoDescrId = typologyGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID);
        int typoId = typologyGroupMo.get(TypologyGroupType.TYPOLOGY_ID);

        // When the outsourced flag equals 1, the filter is built from ids alone, skipping the
        // descriptor lookup and both validity checks below.
        if (IntegerUtils.equals(typologyGroupMo.get(TypologyGroupType.OUTSOURCED_FUA_ENABLED), 1)) {
            return new FUAOutsourcedFilteredTypology(typoDescrId, typoId, detailsFactory);
        }

        // The descriptor is looked up in the context of this segment; an unknown descriptor id
        // stops the whole build.
        ManagedObject typoDescrMo = typologyDescriptorManager.useTypologyDescrId(segmentId, typoDescrId);
        if (typoDescrMo == null) {
            throw new InvalidDataException(Message.error("msg.typology.unknownTypology").set("ID", typoDescrId));
        }

        // The descriptor must fit the segment's type, and the error carries the descriptor id plus
        // the segment's id, name and type to locate the mismatch.
        if (!typologyDescriptorManager.isValid(typoDescrId, segmentMo.get(UdSegmentType.SEGMENT_TYPE_ID))) {
            throw new InvalidDataException(Message.error("msg.typology.mismatchTypologyDescription")
                    .set("ID", typoDescrId)
                    .set("CLASSIF_ID", segmentId)
                    .set("CLASSIF", segmentMo.get(UdSegmentType.EXT_NAME))
                    .set("CLASSIF_TYPE", segmentMo.get(UdSegmentType.SEGMENT_TYPE_ID)));
        }
        // The field the typology classifies on depends on the object type given at init, so one
        // descriptor can map to different fields.
        Field typologieFieldId = typologyDescriptorManager.getSegmentedField(typoDescrId, objectType);
        return FilteredTypologyBuilder.init(typoDescrId, typoId, getPeriodTimeLines(filteredTimeLineMos),
                typologieFieldId, typoDescrMo.get(TypologyDescriptionType.TYPOGEN_TYPE_ID), detailsFactory
        ).create();
    }

    /**
     * Turns each time-line record into a begin/end TimeLine, keeping the input order; an empty
     * input returns the immutable empty list instead of a new list.
     */
    private List<TimeLine> getPeriodTimeLines(List<ManagedObject> filteredTimeLineMos) {
        if (filteredTimeLineMos.isEmpty()) {
            return Collections.emptyList();
        }

        List<TimeLine> periods = new ArrayList<>();
        for (ManagedObject timeLineMo : filteredTimeLineMos) {

            Date beginDate = timeLineMo.get(TypologyGroupTimeLineType.BEGIN_DATE);
            Date endDate = timeLineMo.get(TypologyGroupTimeLineType.END_DATE);
            periods.add(new TimeLine(beginDate, endDate));
        }
        return periods;
    }
}
