/*
 * Action that asks the classification panel to expand the off-portfolio securities for all result
 * lines. It starts disabled. A listener then recomputes the enabled state on each selection of the
 * result type, and specificallyEnabled gives the same answer on request. It is enabled only when
 * the panel has off-portfolio securities, a result is selected, and the first portfolio/benchmark
 * link object carries a master portfolio id.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.RestitutionFIAClassifPanel;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

/**
 * Action affichant le potefeuille associé de toutes les lignes hors-portefeuille.
 */
public class ShowAllOffPortfolioSecuritiesAction extends MoAction {
    private final RestitutionFIAClassifPanel restitutionFIAClassifPanel;
    private final ObjectType resultObjectType;
    private final MoSelectionHandler treeTablesSelectionHandler;
    private final MoSet moSet;
    
    public ShowAllOffPortfolioSecuritiesAction(RestitutionFIAClassifPanel restitutionFIAClassifPanel, MoSet moSet,
                                               ObjectType resultObjectType,
                                               MoSelectionHandler treeTablesSelectionHandler) {
        super(resultObjectType, treeTablesSelectionHandler, Access.FULL);
        this.restitutionFIAClassifPanel = restitutionFIAClassifPanel;
        this.resultObjectType = resultObjectType;
        this.moSet = moSet;
        this.treeTablesSelectionHandler = treeTablesSelectionHandler;
        
        putValue(Action.NAME, ATRResource.getString("view.associated.off.portfolio.all.results"));
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("blueChain"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("view.associated.off.portfolio.all.results"));
        // Stays disabled until the first selection event, because the panel and selection may not
        // meet the conditions yet.
        setEnabled(false);
        
        // Recomputed on every selection change of the result type. A null selection disables the
        // action.
        treeTablesSelectionHandler.addListener(resultObjectType, (MoSingleSelectionListener) resultMo -> setEnabled(enableOrDisable(resultMo)));
    }
    
    public void actionPerformed() {
        ManagedObject resultMo = treeTablesSelectionHandler.getLastSelectedMo(resultObjectType);
        // Passes true, where the single-line action passes false for the same panel call.
        restitutionFIAClassifPanel.expandOffPortfolioSecurity(resultMo, true);
    }
    
    protected boolean specificallyEnabled() {
        return enableOrDisable(treeTablesSelectionHandler.getLastSelectedMo(resultObjectType));
    }
    
    private boolean enableOrDisable(ManagedObject resultMo) {
        // The cheapest global check runs first: with no off-portfolio securities in the panel, the
        // selection does not matter.
        if (!restitutionFIAClassifPanel.hasOffPortfolioSecurities()) {
            return false;
        }
        if (resultMo == null) {
            return false;
        }
        
        // Only the first link object in the set is consulted. If there are none, the action stays
        // disabled.
        ManagedObject configMo = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE).getFirstOrNull();
        if (configMo == null) {
            return false;
        }
        Integer masterPtfId = configMo.get(ATTRLinkAttrPtfBenchType.MASTER_PTF_ID);
        return masterPtfId != null;
    }

}
