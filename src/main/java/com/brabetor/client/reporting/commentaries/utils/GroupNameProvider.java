/*
 * Builds and caches full path names for user-defined groups, such as "Parent / Child".
 * resetGroupNames snapshots all groups and all classification nodes without a portfolio id, then
 * walks each group's chain of parent nodes up to the root and joins the group names top-down.
 * getGroupName only reads that cache, so it returns null until resetGroupNames has run, or for an
 * id that was not a group at the last reset.
 */
package com.brabetor.client.reporting.commentaries.utils;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.segmentation.PortfolioClassificationType;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class GroupNameProvider {

    private final MoSet moSet;
    /**
     * Filled only by resetGroupNames, which clears it first.
     */
    private final Map<Integer, String> groupNameByGroupId = new HashMap<>();
    private MoList groupMos;
    /**
     * Group-only classification nodes; the parent walk searches this snapshot, not the live set.
     */
    private MoList parentClassifMos;

    public GroupNameProvider(MoSet moSet) {
        this.moSet = moSet;
    }

    public void resetGroupNames() {
        groupNameByGroupId.clear();
        groupMos = moSet.getAll(UdGroupType.INSTANCE);
        parentClassifMos = moSet.getAll(PortfolioClassificationType.INSTANCE, new IsNullFilter(PortfolioClassificationType.PORTFOLIO_ID));
        groupMos.forEachMoRun(groupMo -> {
            Integer groupId = groupMo.get(UdGroupType.ID);
            groupNameByGroupId.put(groupId, getUdGroupName(groupId));
        });
    }

    public String getGroupName(Integer bucketId) {
        return groupNameByGroupId.get(bucketId);
    }

    private String getUdGroupName(Integer bucketId) {
        Stack<Integer> stack = new Stack<>();
        retrieveParentUdGroupForBucket(bucketId, stack);
        // The walk pushes the starting group first and the root last, so reversing gives
        // root-first order: with C under B under A, the stack [C, B, A] becomes [A, B, C] and the
        // result reads "A / B / C" in stringified names.
        Collections.reverse(stack);
        StringBuilder buf = new StringBuilder();
        int count = 0;
        for (Integer udGroupId: stack) {
            buf.append(getName(udGroupId));
            count++;
            // The separator goes only between names, never after the last one.
            if (count != stack.size()) {
                buf.append(" / ");
            }
        }
        return buf.toString();
    }

    private String getName(Integer bucketId) {
        ManagedObject udGroupMo = moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, bucketId));
        return TypeStringifiers.getStringifier(UdGroupType.INSTANCE).toString(udGroupMo, moSet);
    }

    private void retrieveParentUdGroupForBucket(Integer bucketId, Stack<Integer> parentStack) {
        // If a group sits in several group-only nodes, each match and its parents are pushed onto
        // the same stack, so every path ends up in one name.
        MoList classifMos = parentClassifMos.filter(new MoFieldFilter(PortfolioClassificationType.UD_GROUP_ID, bucketId));
        for (ManagedObject classifMo : classifMos) {
            parentStack.add(classifMo.get(PortfolioClassificationType.UD_GROUP_ID));
            Integer parentId = classifMo.get(PortfolioClassificationType.PARENT_ID);
            if (parentId != null) {
                ManagedObject parentMo = moSet.findMo(KeyBuilder.createSingle(PortfolioClassificationType.INSTANCE, parentId));
                // The parent node is fetched from the live set by key, and its group id continues
                // the walk, which ends at a node without a parent.
                retrieveParentUdGroupForBucket(parentMo.get(PortfolioClassificationType.UD_GROUP_ID), parentStack);
            }
        }
    }
}
