/*
 * Provides an action that creates associations between the last selected firm and the last
 * selected portfolios, opening the association dialog in creation-from-portfolio mode. It
 * subscribes to the shared MoSelectionHandler in its constructor. It recomputes its enabled state
 * whenever a firm or portfolios are selected, and requires both kinds of selection plus write
 * access. When run, it reads the same handler again for the current firm and portfolios, so the
 * dialog always gets the selection as it is at click time rather than a copy held by the action.
 */
package com.brabetor.client.composites.gips.firm.associations.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.associations.EditAssociationDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.rights.Access;
import com.brabetor.gips.GipsFirmPortfolioAssoc;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

public class CreateAssociationFromPortfolioAction extends CustomAbstractAction {
    private final MoSelectionHandler selectionHandler;
    private final NextIdProvider firmAssocNextIdProvider;
    private final MoSet mainMoSet;
    private final MoDescriptionHandler descriptionHandler;
    private final DataLockingManager dataLockingManager;
    /**
     * Fixed at construction; through getAccess it drives every enablement decision made by the
     * selection listeners.
     */
    private final boolean isReadOnly;

    private final Component parent;

    public CreateAssociationFromPortfolioAction(MoSelectionHandler selectionHandler,
            NextIdProvider firmAssocNextIdProvider, MoSet mainMoSet, MoDescriptionHandler descriptionHandler,
            DataLockingManager dataLockingManager, boolean isReadOnly, Component parent) {
        this.selectionHandler = selectionHandler;
        this.firmAssocNextIdProvider = firmAssocNextIdProvider;
        this.mainMoSet = mainMoSet;
        this.descriptionHandler = descriptionHandler;
        this.dataLockingManager = dataLockingManager;
        this.isReadOnly = isReadOnly;
        this.parent = parent;
        this.putValue(SMALL_ICON, IconsResource.getImageIcon("right"));
        this.putValue(LONG_DESCRIPTION, ATRResource.getString("Portfolio.compositions.new"));
        this.putValue(SHORT_DESCRIPTION, ATRResource.getString("Portfolio.compositions.new"));
        // Starts disabled until a selection listener finds both a firm and at least one portfolio.
        this.setEnabled(false);
        addListeners(selectionHandler);
    }

    /**
     * The listeners test the result through isAllowed, so a read-only action (NONE) and a writable
     * one (FULL) differ only here.
     */
    public Access getAccess() {
        return isReadOnly ? Access.NONE : Access.FULL;
    }

    public void actionPerformed() {
        // Both lookups use the last selection recorded by the handler. The dialog receives the
        // firm's ID field value, not the firm object itself.
        ManagedObject[] selectedPortfMos = selectionHandler.getLastSelectedMos(PortfolioType.INSTANCE);
        ManagedObject firmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
        Integer firmId = firmMo.get(GipsFirmType.ID);

        EditAssociationDialog.initForCreationFromPortfolio(firmId, new MoList(selectedPortfMos),
                firmAssocNextIdProvider, mainMoSet, descriptionHandler, dataLockingManager, parent,
                new GipsFirmPortfolioAssoc()).display();
    }

    /**
     * Registers one listener per selected type, firm and portfolio, because each kind of selection
     * change must re-check the other kind still stored in the handler.
     */
    private void addListeners(final MoSelectionHandler selectionHandler) {
        selectionHandler.addListener(GipsFirmType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject firmMo) {
                ManagedObject[] selectedPortfMos = selectionHandler.getLastSelectedMos(PortfolioType.INSTANCE);
                // Like the portfolio listeners, this one checks access, so selecting a firm never
                // enables the action when it is read-only.
                setEnabled(getAccess().isAllowed() && firmMo != null && selectedPortfMos != null && selectedPortfMos.length > 0);
            }
        });
        
        // Single and multiple portfolio selections are handled separately: one needs a non-null
        // portfolio, the other a non-empty array. In both cases the last selected firm must also
        // be non-null.
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSelectionListener() {
            public void moSelected(ManagedObject portfMo) {
                ManagedObject selectedFirmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
                setEnabled(getAccess().isAllowed() && selectedFirmMo != null && portfMo != null);
            }
            public void mosSelected(ManagedObject[] portfMos) {
                ManagedObject selectedFirmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
                setEnabled(getAccess().isAllowed() && selectedFirmMo != null && portfMos != null && portfMos.length > 0);
            }
        });
    }

}
