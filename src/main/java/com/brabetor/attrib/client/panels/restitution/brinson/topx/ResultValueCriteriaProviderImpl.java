package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;

class ResultValueCriteriaProviderImpl implements ResultValueCriteriaProvider {
    /**
     * Null until initSelectedCriteria runs, and then whatever the selection handler returned.
     */
    private ManagedObject selectedCriteria;

    private final MoSelectionHandler selectionHandler;

    ResultValueCriteriaProviderImpl(final MoSelectionHandler selectionHandler) {
        super();
        this.selectionHandler = selectionHandler;
    }

    /**
     * The currently selected criteria to perform attribution
     */
    @Override
    public ManagedObject getSelectedCriteria() {
        // Not re-read from the selection handler, so a later selection shows up only after
        // initSelectedCriteria is called again.
        return selectedCriteria;
    }

    /**
     * Takes the last selected result value criteria from the selection handler.
     */
    @Override
    public void initSelectedCriteria() {
        // Only objects of the result value criteria type are considered; selections of other types
        // are ignored.
        selectedCriteria = selectionHandler.getLastSelectedMo(ResultValueCriteriaType.INSTANCE);
    }
}
