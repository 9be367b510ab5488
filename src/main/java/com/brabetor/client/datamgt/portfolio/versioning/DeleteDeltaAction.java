package com.brabetor.client.datamgt.portfolio.versioning;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.resources.IconsResource;

import java.util.Date;

/**
 * Action to remove a delta from a versionnable's versions table
 */
class DeleteDeltaAction extends MoAction implements JMoButton.Functor {

    private final PortfolioFieldVersionsPanel.DeltaType deltaType;
    private final PortfolioFieldVersionsPanel.DeltaContainer deltaContainer;
    private final MoSet localMoSet;

    DeleteDeltaAction(final PortfolioFieldVersionsPanel.DeltaType deltaType,
                      final PortfolioFieldVersionsPanel.DeltaContainer deltaContainer, final MoSet localMoSet,
                      final MoSelectionHandler selectionHandler, final boolean rightReadOnly) {
        // Read-only rights give the action no access at all; otherwise it gets full access.
        super(deltaType.instance, selectionHandler, rightReadOnly ? Access.NONE : Access.FULL);
        this.deltaType = deltaType;
        this.deltaContainer = deltaContainer;
        this.localMoSet = localMoSet;

        putValue(MoAction.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        putValue(MoAction.LONG_DESCRIPTION, ATRResource.getString("button.Remove")); //$NON-NLS-1$
    }

    /**
     * Configuration method
     *
     * @param selectedDeltaMo selected delta.
     * @return boolean indicating validation of filter
     */
    @Override
    public boolean shouldEnabled(final ManagedObject selectedDeltaMo) {
        if (selectedDeltaMo == null) {
            return false;
        }
        // The current (last) delta can never be removed; any other selected delta can.
        return !this.deltaContainer.isCurrentDeltaMo(selectedDeltaMo.getKey());
    }

    protected boolean specificallyEnabled() {
        return shouldEnabled(this.selectionHandler.getLastSelectedMo(deltaType.instance));
    }

    /**
     * Delta removal.
     * <p/>
     * <p>Triggered on clic.</p>
     */
    @Override
    public void actionPerformed() {
        final ManagedObject selectedDeltaMo = this.selectionHandler.getLastSelectedMo(deltaType.instance);
        if (selectedDeltaMo == null) {
            return;
        }

        // The bounds are read before deletion, because the object cannot be read once it is
        // removed from the set.
        final Date beginDate = selectedDeltaMo.get(deltaType.beginDate);
        final Date endDate = selectedDeltaMo.get(deltaType.endDate);
        this.localMoSet.delete(selectedDeltaMo.getKey());

        // find row to update
        final MoList nextDeltaMos = this.localMoSet
                .find(deltaType.instance, deltaType.beginDate, endDate);

        // the next delta is contiguous with the deleted one :
        // its begin date is equal to the end date of the deleted mo
        final ManagedObject nextDeltaMo = nextDeltaMos.getFirstOrNull();

        // The next delta takes over the deleted delta's begin date, so [Jan, Mar) plus [Mar, Jun)
        // become [Jan, Jun) with no gap. This uses the found row directly, so it relies on such a
        // row existing.
        this.localMoSet.update(nextDeltaMo.getKey(), deltaType.beginDate, beginDate);

    }
}
