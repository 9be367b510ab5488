/*
 * Tree action that removes group assignments. It is built for UdGroupType, labeled and described
 * with the "unassign" resource and shown with the "right" icon. Its functor hands the chosen
 * objects to a new UnassignFunctor, which uses the selection handler, tree MoSet, read-only flag
 * and hierarchy manager held by AssignmentMoAction.
 */
package com.brabetor.client.eqafia.params.classifassignment;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.eqafia.params.classifassignment.actionfunctor.UnassignFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.resources.IconsResource;

class UnAssignMoAction extends AssignmentMoAction {

    UnAssignMoAction(MoSelectionHandler treeSelectionHandler, boolean isRightReadOnly, MoSet treeMoSet, HierarchyManager hierarchyManager) {
        super(UdGroupType.INSTANCE, treeSelectionHandler, isRightReadOnly, treeMoSet, hierarchyManager);
    }

    @Override
    public AssignmentFunctor getFunctor() {
        return new AssignmentFunctor() {
            @Override
            public void process(ManagedObject[] moList) {
                // A new UnassignFunctor for each call, reading the inherited fields at call time
                // rather than when getFunctor ran.
                new UnassignFunctor(assignmentSelectionHandler, treeMoSet, isRightReadOnly, hierarchyManager).process(moList);
            }
        };
    }

    @Override
    public void initDescriptions() {
        putValue(NAME, ATRResource.getString("unassign"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("unassign"));
        putValue(SMALL_ICON, IconsResource.getImageIcon("right"));
    }

}
