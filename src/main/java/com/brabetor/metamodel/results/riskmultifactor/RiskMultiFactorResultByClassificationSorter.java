/*
 * Orders the children of each node in the multi-factor risk result hierarchy, and the rule depends
 * on the parent. Under the root, the systematic total goes first. Under the systematic root or a
 * user-defined group, ClassificationSorter compares nodes by USER_DEFINED_GROUP_ID and INSTR_ID.
 * Everywhere else, nodes are ordered by the labels that
 * RiskMultiFactorResultByClassificationStringifier produces. The array passed in is reordered in
 * place.
 */
package com.brabetor.metamodel.results.riskmultifactor;

import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.metamodel.segmentation.ClassificationSorter;

import java.util.Arrays;
import java.util.Comparator;

public class RiskMultiFactorResultByClassificationSorter implements HierarchyManagerBuilder.Sorter {

    private final MoSet moSet;
    private final ClassificationSorter classificationSorter;

    public RiskMultiFactorResultByClassificationSorter(MoSet moSet) {
        this.moSet = moSet;
        // Built once per sorter and reused for every sort call on the same MoSet.
        this.classificationSorter = new ClassificationSorter(RiskMultiFactorResultType.USER_DEFINED_GROUP_ID, RiskMultiFactorResultType.INSTR_ID, moSet);
    }

    @Override
    public void sort(final HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
        // Arrays.sort on objects is stable, so root children that compare equal keep the order
        // they arrived in.
        Arrays.sort(nodes, new Comparator<HierarchyManager.Node>() {
            @Override
            public int compare(HierarchyManager.Node node1, HierarchyManager.Node node2) {
                // Under the root the systematic total always sorts first. Siblings that are both
                // systematic or both non-systematic compare as equal.
                if (RiskMultiFactorResultType.isRoot(parent.getMo())) {
                    // Systematic total at first place
                    boolean systematic1 = RiskMultiFactorResultType.isSystematicRoot(node1.getMo());
                    boolean systematic2 = RiskMultiFactorResultType.isSystematicRoot(node2.getMo());
                    // For example, if node1 is not systematic and node2 is, the result is 1, so
                    // node2 moves ahead.
                    return systematic1 == systematic2 ? 0 : (systematic1 ? -1 : 1);
                }
                else if (RiskMultiFactorResultType.isSystematicRoot(parent.getMo()) || RiskMultiFactorResultType.isGroup(parent.getMo())) {
                    // Parent types are tested in this order, so a parent that is the root never
                    // reaches this branch.
                    return classificationSorter.compare(node1, node2);
                }
                else {
                    // Alphabetic order
                    RiskMultiFactorResultByClassificationStringifier resultStringifier = new RiskMultiFactorResultByClassificationStringifier();
                    // Labels are recomputed on every comparison, so the order matches exactly what
                    // the stringifier shows.
                    return StringUtils.compare(resultStringifier.toString(node1.getMo(), moSet),
                            resultStringifier.toString(node2.getMo(), moSet));
                }
            }
        });
    }

    /**
     * The sorter keeps no cached state, so there is nothing to clear.
     */
    @Override
    public void clearCache() {
        // Nothing to do in this context
    }
}
