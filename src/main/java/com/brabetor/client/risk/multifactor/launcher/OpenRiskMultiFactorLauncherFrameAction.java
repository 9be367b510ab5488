package com.brabetor.client.risk.multifactor.launcher;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.RiskMultiFactorLauncherFrameType;
import com.brabetor.client.risk.multifactor.restitution.RiskMultiFactorRestitutionPanel;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

/**
 * Action to open the multi factor risk engine launcher frame.
 *
 */
public class OpenRiskMultiFactorLauncherFrameAction extends MoOpenFrameAction {

    // constructor fields
    private final RiskMultiFactorRestitutionPanel.SelectionProvider selectionsProvider;

    /**
     * Constructor for the risk engine launcher frame action.
     *
     * @param moAccess Accesses to tech units and tech codes (manage rights).
     * @param selectionProvider Gives access to the selections made in the search panel.
     */
    public OpenRiskMultiFactorLauncherFrameAction(MoAccess moAccess, RiskMultiFactorRestitutionPanel.SelectionProvider selectionProvider) {
        this.selectionsProvider = selectionProvider;
        // titre
        putValue(Action.NAME, ATRResource.getString("calculation.run") + "...");
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("RiskTreatmentFrame.risk.multiFactorExAnte.run"));
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("action.running.exanteMultiFactor"));
        // manage accesses
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.LAUNCH_RISK_EX_ANTE_MULTI_FACTOR));
    }

    /**
     * Passes the search panel's current portfolio, config, begin date and calculation date, read
     * at click time rather than at construction.
     */
    public void actionPerformed() {
        FrameManager.open(RiskMultiFactorLauncherFrameType.frameMo(selectionsProvider.getPortfolioMo(), selectionsProvider.getConfigMo(), selectionsProvider.getBeginDate(), selectionsProvider.getCalculDate()));
    }
}
