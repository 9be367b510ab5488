/*
 * Swing action that opens the purge frame for multi-factor ex-ante results. The frame is prefilled
 * from the selection provider with the portfolio, configuration, begin date and calculation date,
 * and access to the action depends on the purge right.
 */
package com.brabetor.client.risk.multifactor.launcher;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.RiskExAnteMultiFactorPurgeFrameType;
import com.brabetor.client.risk.multifactor.restitution.RiskMultiFactorRestitutionPanel;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class OpenRiskMultifactorPurgeResultsFrameAction extends MoOpenFrameAction {

    private final RiskMultiFactorRestitutionPanel.SelectionProvider selectionsProvider;

    public OpenRiskMultifactorPurgeResultsFrameAction(MoAccess moAccess, RiskMultiFactorRestitutionPanel.SelectionProvider selectionsProvider) {
        this.selectionsProvider = selectionsProvider;
        // titre
        putValue(Action.NAME, ATRResource.getString("Purge") + "...");
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("Purge"));
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("purge"));
        // manage accesses
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.PURGE_RISK_EX_ANTE_MULTI_FACTOR));
    }

    /**
     * The provider is queried on each click, so the frame opens with the selections current at
     * that moment rather than those present when the action was built.
     */
    public void actionPerformed() {
        FrameManager.open(RiskExAnteMultiFactorPurgeFrameType.frameMo(selectionsProvider.getPortfolioMo(), selectionsProvider.getConfigMo(), selectionsProvider.getBeginDate(), selectionsProvider.getCalculDate()));
    }

}
