/*
 * Enables or disables a frame-opening action as the selection in a single-selection model changes:
 * it is turned off when nothing is selected or when the selected composite result's id is in the
 * created-id set, and turned on otherwise. The set is kept by reference, not copied, so ids added
 * to it later take effect on the next selection.
 */
package com.brabetor.client.composites.gips.results.restitution.listener;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.gips.GipsCompositeResultType;

import java.util.Set;

public class ActionSingleSelectionListener implements MoSingleSelectionListener {

    private final MoOpenFrameAction showElementaryAction;
    private final Set<Long> createdGipsResultIds;

    public ActionSingleSelectionListener(final MoOpenFrameAction showElementaryAction, final Set<Long> createdGipsResultIds) {
        this.showElementaryAction = showElementaryAction;
        this.createdGipsResultIds = createdGipsResultIds;
    }

    @Override
    public void moSelected(final ManagedObject mo) {
        if(mo == null) {
            this.showElementaryAction.setEnabled(false);
            return;
        }
        final Long resultId = mo.get(GipsCompositeResultType.ID);
        // The set is read at every selection, so a result whose id was added after construction
        // still disables the action.
        if(this.createdGipsResultIds.contains(resultId)) {
            this.showElementaryAction.setEnabled(false);
            return;
        }
        this.showElementaryAction.setEnabled(true);
    }

}
