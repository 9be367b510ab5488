/*
 * Provides the new button action that creates a linked fund constituent. Its enabled state follows
 * portfolio selections (PortfolioType), not constituent selections, and its initial state depends
 * on whether the linked fund filter is displayed. When triggered, it reads the linked fund id
 * through LinkedFundIdFunctor and passes it, with the MoSet and MoAccess, to
 * EntityConstituentPanel.initForCreation. The resulting dialog opens over mainPanel with the
 * RefreshFunctor.
 */
package com.brabetor.attrib.client.panels.portfolio.linkedFund.actions;

import com.brabetor.attrib.client.panels.portfolio.linkedFund.EntityConstituentPanel;
import com.brabetor.attrib.client.panels.portfolio.linkedFund.LinkedFundConstituentsPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

public class NewConstituentAction extends CustomAbstractAction {
    /**
     * Supplies the target linked fund id on demand, so the new constituent goes under whichever
     * fund the caller reports at click time rather than one fixed at construction.
     */
    public static interface LinkedFundIdFunctor {
        public int getLinkedFundId();
    }

    private final LinkedFundIdFunctor linkedFundIdFunctor;
    private final LinkedFundConstituentsPanel mainPanel;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final RefreshFunctor refreshFunctor;

    public NewConstituentAction(final MoSelectionHandler selectionHandler, final MoSet moSet, final MoAccess moAccess, final LinkedFundConstituentsPanel mainPanel, final RefreshFunctor refreshFunctor,
            final LinkedFundIdFunctor linkedFundIdFunctor, final boolean rightReadOnly, final boolean displayLinkedFundFilter) {
        this.linkedFundIdFunctor = linkedFundIdFunctor;
        this.mainPanel = mainPanel;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.refreshFunctor = refreshFunctor;

        putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));

        putValue(LONG_DESCRIPTION, ATRResource.getString("button.New"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("button.New"));
        putValue(NAME, ATRResource.getString("button.New"));

        // The selectionHandler is used only for this listener and is not stored. The first
        // portfolio selection event overrides the initial state set below. For example, with the
        // filter shown and a writable right, the button stays disabled until a non-null portfolio
        // is selected.
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(final ManagedObject mo) {
                setEnabled(mo != null && !rightReadOnly);
            }
        });

        // When the linked fund filter is shown, the action waits for a portfolio selection;
        // otherwise it starts enabled, unless the right is read-only, even before any selection.
        setEnabled(!displayLinkedFundFilter && !rightReadOnly);
    }

    @Override
    public void actionPerformed() {
        // getLinkedFundId is called on each click, so a fund change between clicks is picked up
        // without rebuilding the action.
        EntityConstituentPanel.initForCreation(this.linkedFundIdFunctor.getLinkedFundId(), this.moSet, this.moAccess).showDialog(this.mainPanel, this.refreshFunctor);
    }

}
