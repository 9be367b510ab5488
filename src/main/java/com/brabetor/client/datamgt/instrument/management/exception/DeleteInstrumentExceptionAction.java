/*
 * Action that deletes the selected classification overrides from the context's MoSet. The public
 * constructor chains to a private one that sets the icon and labels and starts the action
 * disabled. specificallyEnabled makes it usable only when an override is selected. The deletion
 * runs as a callback handed to the parent panel's refreshTable.
 */
package com.brabetor.client.datamgt.instrument.management.exception;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

class DeleteInstrumentExceptionAction extends MoAction {

    private MoPanelContext context;
    private InstrumentExceptionPanel parent;

    DeleteInstrumentExceptionAction(MoPanelContext instrumentExceptionContext, InstrumentExceptionPanel parent) {
        // The chained call must come first, so the context and parent are assigned only after
        // MoAction is set up with the selection handler.
        this(instrumentExceptionContext.getSelectionHandler());
        this.context = instrumentExceptionContext;
        this.parent = parent;
    }

    private DeleteInstrumentExceptionAction(MoSelectionHandler selectionHandler) {
        super(PtfClassificationOverrideType.INSTANCE, selectionHandler, Access.FULL);
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        putValue(Action.NAME, ATRResource.getString("DeleteGroupAction.name"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("DeleteGroupAction.name"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("DeleteGroupAction.name"));
        // Starts disabled until a selection makes specificallyEnabled true.
        setEnabled(false);
    }

    /** {@inheritDoc} */
    @Override
    public void actionPerformed() {

        parent.refreshTable(() -> {
            // Takes every selected override, not just the last one, and deletes each by key.
            ManagedObject[] lastSelectedMos = selectionHandler.getLastSelectedMos(PtfClassificationOverrideType.INSTANCE);

            for (ManagedObject instrumentExceptionMo : lastSelectedMos) {
                context.getMoSet().delete(instrumentExceptionMo.getKey());
            }
        });
    }

    @Override
    protected boolean specificallyEnabled() {

        ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(PtfClassificationOverrideType.INSTANCE);

        // True whenever at least one override is selected.
        return lastSelectedMo != null;
    }
}
