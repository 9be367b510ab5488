/*
 * Assignment action for yield-curve objects. The parent gets YieldCurveType and the list selection
 * handler, while a second, tree selection handler is kept for the functor. When the action runs,
 * the functor builds a new AssignFunctor from the tree handler and the inherited tree set,
 * read-only flag and hierarchy manager, and applies it to the first selected object.
 * initDescriptions supplies the label, tooltip and icon.
 */
package com.brabetor.client.eqafia.params.classifassignment;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.eqafia.params.classifassignment.actionfunctor.AssignFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

class AssignMoAction extends AssignmentMoAction {
  private final MoSelectionHandler treeSelectionHandler;

  AssignMoAction(
      MoSelectionHandler treeSelectionHandler,
      MoSelectionHandler selectionHandler,
      boolean isRightReadOnly,
      MoSet treeMoSet,
      HierarchyManager hierarchyManager
  ) {
    super(YieldCurveType.INSTANCE, selectionHandler, isRightReadOnly, treeMoSet, hierarchyManager);
    this.treeSelectionHandler = treeSelectionHandler;
  }

  /**
   * The parent constructor calls this before treeSelectionHandler is assigned. The anonymous class
   * reads that field only when process runs, so by then it holds the assigned handler.
   */
  @Override
  public AssignmentFunctor getFunctor() {
    return new AssignmentFunctor() {
      public void process(ManagedObject[] moList) {
        // Only the first element is processed, so the array must hold at least one object.
        new AssignFunctor(
                        treeSelectionHandler,
                        treeMoSet,
                        isRightReadOnly,
                        hierarchyManager
        ).accept(moList[0]);
      }
    };
  }

  @Override
  public void initDescriptions() {
    putValue(Action.NAME, ATRResource.getString("assign"));
    putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("assign"));
    putValue(Action.SMALL_ICON, IconsResource.getImageIcon("left"));
  }
}
