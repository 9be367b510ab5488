/*
 * Supplies AbstractHierarchyMoStringifier with what it needs to label nodes of a Brinson result
 * hierarchy: a HierarchyManager rooted at the given root result, and a node stringifier. One
 * SegmentableResultHierarchy is shared by both. The manager uses it for the parent-child
 * structure, and the node stringifier asks it which nodes are renamed.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.SegmentableResultHierarchy;
import com.brabetor.metamodel.segmentation.AbstractHierarchyMoStringifier;
import com.brabetor.metamodel.segmentation.ClassificationSorter;

public class HierarchyStringifier extends AbstractHierarchyMoStringifier {

    private final HierarchyManager hierarchyManager;

    /**
     * Fully qualified, so this is the class from the results package, not the same-named class in
     * this package.
     */
    private final com.brabetor.metamodel.results.EquityResultNodeStringifier equityNodeStringifier;

    public static HierarchyStringifier initialise(ManagedObject rootResultMo, AttrResult attrResult, MoDescriptionHandler descriptionHandler, MoSet moSet) {
        return new HierarchyStringifier(rootResultMo, attrResult, descriptionHandler, moSet);
    }

    private HierarchyStringifier(ManagedObject rootResultMo, AttrResult attrResult, MoDescriptionHandler descriptionHandler, MoSet hierarchyMoSet) {
        super(true);

        SegmentableResultHierarchy equityHierarchyFunctor = new SegmentableResultHierarchy(attrResult);
        this.equityNodeStringifier = new com.brabetor.metamodel.results.EquityResultNodeStringifier(attrResult, descriptionHandler, equityHierarchyFunctor);
        // Results of the result type are declared with the shared functor and sorted by
        // ClassificationSorter on the user-defined group and instrument fields; the manager is
        // rooted at rootResultMo.
        this.hierarchyManager = HierarchyManagerBuilder.init(hierarchyMoSet).declare(attrResult.getId().getObjectType(), equityHierarchyFunctor).registerSorter(attrResult.getId().getObjectType(), new ClassificationSorter(attrResult.getUserDefinedGroupField(), attrResult.getInstrumentField(), hierarchyMoSet))
                .get(rootResultMo);
    }

    @Override
    protected ManagedObject getNodeMoToStringify(ManagedObject mo) {
        // Nodes are labelled as they are, with no mapping to another MO.
        return mo;
    }

    @Override
    protected HierarchyManager getHierarchyManager() {
        return hierarchyManager;
    }

    @Override
    protected MoStringifier getNodeMoStringifier() {
        return equityNodeStringifier;
    }

}
