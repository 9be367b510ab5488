/*
 * Base class for actions that hand the objects last selected in a given handler to a functor
 * supplied by the subclass. The constructor stores the shared fields and then calls the subclass's
 * initDescriptions and getFunctor, so both run before any subclass field is assigned. The functor
 * is captured once and reused on every actionPerformed. Access is NONE when read-only and FULL
 * otherwise.
 */
package com.brabetor.client.eqafia.params.classifassignment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;

public abstract class AssignmentMoAction extends MoAction {
  final MoSelectionHandler assignmentSelectionHandler;
  protected final boolean isRightReadOnly;
  protected final MoSet treeMoSet;
  protected final HierarchyManager hierarchyManager;
  private final AssignmentFunctor assignmentFunctor;

  protected AssignmentMoAction(
        ObjectType objectType,
        MoSelectionHandler selectionHandler,
        boolean isRightReadOnly,
        MoSet treeMoSet,
        HierarchyManager hierarchyManager) {
    // The parent gets a new MoSelectionHandler of its own. The selection that actionPerformed
    // reads is the one kept in assignmentSelectionHandler.
    super(objectType,
          new MoSelectionHandler(), isRightReadOnly ? Access.NONE : Access.FULL);
    this.assignmentSelectionHandler = selectionHandler;
    this.treeMoSet = treeMoSet;
    this.isRightReadOnly = isRightReadOnly;
    this.hierarchyManager = hierarchyManager;
    initDescriptions();
    // The functor is fetched only once, here. Later changes to what getFunctor would return do not
    // affect this action.
    assignmentFunctor = getFunctor();
    changeAccess(getAccess());
  }

  public abstract AssignmentFunctor getFunctor();

  public abstract void initDescriptions();

  @Override
  public boolean isEnabled() {
    // Enabled only when both the parent's rule and the plain enabled flag allow it.
    return super.isEnabled() && enabled;
  }

  /**
   * Passes on the last selected objects of this action's own object type, taken from the stored
   * handler rather than the parent's.
   */
  public void actionPerformed() {
    assignmentFunctor.process(
        assignmentSelectionHandler
            .getLastSelectedMos(objectType)
    );
  }

  protected boolean specificallyEnabled() {
    return true;
  }


  interface AssignmentFunctor {
    void process(ManagedObject[] moList);
  }
}
