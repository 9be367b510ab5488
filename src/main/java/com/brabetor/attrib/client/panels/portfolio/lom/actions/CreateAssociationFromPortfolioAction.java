/*
 * Enables a create-association action only while a portfolio manager and at least one portfolio
 * are selected and access is allowed, then opens the association creation dialog for them. The
 * constructor stores the collaborators, sets icon and descriptions, starts disabled and registers
 * one listener for manager selection and one for portfolio selection. Each listener combines the
 * value it is given with the handler's last selection of the other type, so either selection order
 * gives the same enablement. actionPerformed reads both selections again at click time and passes
 * them, with the stored collaborators, to the dialog.
 */
package com.brabetor.attrib.client.panels.portfolio.lom.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.associations.EditAssociationDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.rights.Access;
import com.brabetor.gips.PortfolioAssoc;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.gips.PortfolioManagerType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

/**
 * Create action from portfolios to create association.
 */
public class CreateAssociationFromPortfolioAction extends CustomAbstractAction {

    /**
     * Opens the association dialog for the last selected portfolio manager and the selected
     * portfolios.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Only handed on to the dialog; this action never calls it itself.
     */
    private final NextIdProvider portfolioManagerAssocNextIdProvider;
    private final MoSet mainMoSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Fixed at construction, so getAccess returns the same value for the life of this action, and
     * when true no listener can ever enable it.
     */
    private final boolean isReadOnly;
    private final Component parent;
    /**
     * Passed through unchanged as the dialog's last argument.
     */
    private final PortfolioAssoc porfolioAssoc;

    public CreateAssociationFromPortfolioAction(MoSelectionHandler selectionHandler, NextIdProvider portfolioManagerAssocNextIdProvider, MoSet mainMoSet, MoDescriptionHandler descriptionHandler, boolean isReadOnly,
            Component parent, PortfolioAssoc portfolioAssoc) {
        super();

        this.selectionHandler = selectionHandler;
        this.portfolioManagerAssocNextIdProvider = portfolioManagerAssocNextIdProvider;
        this.mainMoSet = mainMoSet;
        this.descriptionHandler = descriptionHandler;
        this.isReadOnly = isReadOnly;
        this.parent = parent;
        this.porfolioAssoc = portfolioAssoc;

        putValue(SMALL_ICON, IconsResource.getImageIcon("right"));
        putValue(LONG_DESCRIPTION, ATRResource.getString("Portfolio.compositions.new"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("Portfolio.compositions.new"));

        // Stays disabled until one of the listeners registered below runs, even if a manager and
        // portfolios are already selected.
        setEnabled(false);

        addListeners(selectionHandler);
    }

    @Override
    public Access getAccess() {
        // Read-only users get no access; the portfolio listener checks this before enabling.
        return this.isReadOnly ? Access.NONE : Access.FULL;
    }

    @Override
    public void actionPerformed() {
        // Portfolios are read from the handler at click time rather than kept from listener
        // callbacks, so the dialog gets the current selection.
        ManagedObject[] selectedPortfMos = this.selectionHandler.getLastSelectedMos(PortfolioType.INSTANCE);
        ManagedObject portfolioManagerMo = this.selectionHandler.getLastSelectedMo(PortfolioManagerType.INSTANCE);
        // Assumes a portfolio manager is selected, which the listeners require before enabling.
        final Integer portfolioManagerId = portfolioManagerMo.get(PortfolioManagerType.ID);

        // Data locking is disabled for this dialog by passing the NULL manager.
        EditAssociationDialog.initForCreationFromPortfolio(portfolioManagerId, //
                new MoList(selectedPortfMos), //
                this.portfolioManagerAssocNextIdProvider, //
                this.mainMoSet, //
                this.descriptionHandler, //
                DataLockingManager.NULL, //
                this.parent, //
                porfolioAssoc).display();
    }

    private void addListeners(final MoSelectionHandler selectionHandler) {
        // On manager selection, enables when at least one portfolio is also selected and access
        // is allowed.
        selectionHandler.addListener(PortfolioManagerType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject portfolioManagerMo) {
                // The portfolio selection is read from the handler because this callback only
                // carries the manager.
                ManagedObject[] selectedPortfMos = selectionHandler.getLastSelectedMos(PortfolioType.INSTANCE);
                // For example, with FULL access, a manager and two portfolios enable the action,
                // while a null or empty portfolio array keeps it disabled.
                setEnabled(getAccess().isAllowed() && portfolioManagerMo != null && selectedPortfMos != null && selectedPortfMos.length > 0);
            }
        });

        // Multiple portfolios may be selected, so both single and multi selection callbacks update
        // enablement.
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSelectionListener() {

            @Override
            public void moSelected(final ManagedObject portfMo) {
                // A null portfolio from a cleared single selection disables the action even when a
                // manager is still selected.
                ManagedObject selectedPortfolioManagerMo = selectionHandler.getLastSelectedMo(PortfolioManagerType.INSTANCE);
                // Requires access, a selected manager and a portfolio at once.
                setEnabled(getAccess().isAllowed() && selectedPortfolioManagerMo != null && portfMo != null);
            }

            @Override
            public void mosSelected(final ManagedObject[] portfMos) {
                ManagedObject selectedPortfolioManagerMo = selectionHandler.getLastSelectedMo(PortfolioManagerType.INSTANCE);
                // For example, with FULL access and a manager selected, an array of three
                // portfolios enables the action and an empty or null array disables it.
                setEnabled(getAccess().isAllowed() && selectedPortfolioManagerMo != null && portfMos != null && portfMos.length > 0);
            }
        });
    }
}
