/*
 * Refresh action for the classification view, bound to segments. It delegates both its enabling
 * rule and its work to an ActionFunctor.
 */
package com.brabetor.client.classification.mo.actions.navigation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.ActionFunctor;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.resources.IconsResource;

class RefreshClassificationMoAction extends MoAction {

    private final ActionFunctor actionFunctor;

    RefreshClassificationMoAction(MoSelectionHandler selectionHandler, ActionFunctor actionFunctor) {
        // Created with full access, so rights do not restrict it.
        super(UdSegmentType.INSTANCE, selectionHandler, Access.FULL);

        this.actionFunctor = actionFunctor;
        putValue(NAME, "refresh");
        putValue(SMALL_ICON, IconsResource.getImageIcon("refresh.icon"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("batch.BatchPanel.btRefresh"));
        putValue(LONG_DESCRIPTION, ATRResource.getString("batch.BatchPanel.btRefresh"));
    }

    @Override
    public void actionPerformed() {
        // The refresh work itself is done by the functor.
        actionFunctor.process();
    }

    @Override
    protected boolean specificallyEnabled() {
        // Whether a refresh is possible is decided by the functor.
        return actionFunctor.isEnabled();
    }
}
