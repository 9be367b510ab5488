/*
 * Offers an action that opens the association dialog to create firm–portfolio associations for one
 * portfolio object fixed at construction. Its icon and descriptions are set once in the
 * constructor. Whether it is enabled depends only on the firm dashboard rights read from MoAccess
 * at that time, never on a selection. Running it hands the stored portfolio, id provider, object
 * set, description handler, locking manager and parent panel to EditAssociationDialog in its
 * creation-from-associated mode.
 */
package com.brabetor.client.composites.gips.firm.associations.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.associations.EditAssociationDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.gips.GipsFirmPortfolioAssoc;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.JPanel;

public class CreateAssociationFromFirmAction extends CustomAbstractAction {

    private final ManagedObject portfolioMo;
    private final NextIdProvider firmAssocNextIdProvider;
    private final MoSet mainMoSet;
    private final MoDescriptionHandler descriptionHandler;
    private final DataLockingManager dataLockingManager;
    private final JPanel parent;
    
    /**
     * Both rights flags are captured once when the action is built, so isEnabled does not see
     * later changes to the user's rights.
     */
    private final boolean isAccessible;
    private final boolean isRightReadOnly;

    public CreateAssociationFromFirmAction(ManagedObject portfolioMo, NextIdProvider firmAssocNextIdProvider,
            MoSet mainMoSet, MoAccess moAccess, DataLockingManager dataLockingManager, JPanel parent) {
        this.portfolioMo = portfolioMo;
        this.firmAssocNextIdProvider = firmAssocNextIdProvider;
        this.mainMoSet = mainMoSet;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.dataLockingManager = dataLockingManager;
        this.parent = parent;
        this.putValue(SMALL_ICON, IconsResource.getImageIcon("add"));
        this.putValue(LONG_DESCRIPTION, ATRResource.getString("Portfolio.firm.compositions.new") + "...");
        this.putValue(SHORT_DESCRIPTION, ATRResource.getString("Portfolio.firm.compositions.new") + "...");
        this.isAccessible = moAccess.isAccessible(TechUnitRightType.GIPS_FIRM_DASHBOARD);
        this.isRightReadOnly = moAccess.isRightReadOnly(TechUnitRightType.GIPS_FIRM_DASHBOARD);
        this.setEnabled(false);
    }

    /**
     * Enablement comes from the two rights flags alone: it is true only when the dashboard is
     * accessible and not read-only. The false passed to setEnabled in the constructor does not
     * change what this returns.
     */
    @Override
    public boolean isEnabled() {
        return isAccessible && !isRightReadOnly;
    }

    /**
     * The single portfolio is wrapped in a one-element MoList and paired with a fresh
     * GipsFirmPortfolioAssoc for the dialog to fill in.
     */
    public void actionPerformed() {
        EditAssociationDialog.initForCreationFromAssociated(new MoList(portfolioMo), firmAssocNextIdProvider, mainMoSet,
                descriptionHandler, dataLockingManager, parent, new GipsFirmPortfolioAssoc()).display();
    }
}
