/*
 * Action that expands the portfolio associated with one off-portfolio result line in the
 * classification panel. It starts disabled. A selection listener recomputes the enabled state, and
 * specificallyEnabled answers the same way on demand. It is enabled only for a selected result
 * whose instrument is the off-portfolio security id, and only when the first portfolio/benchmark
 * link object holds a master portfolio id.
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
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

/**
 * Action affichant le portefeuille associé à une ligne hors-portefeuille.
 */
public class ShowOffPortfolioSecuritiesAction extends MoAction {
    private final RestitutionFIAClassifPanel restitutionFIAClassifPanel;
    private final ObjectType resultObjectType;
    private final MoSelectionHandler treeTablesSelectionHandler;
    private final AttrResult result;
    private final MoSet moSet;
    
    public ShowOffPortfolioSecuritiesAction(RestitutionFIAClassifPanel restitutionFIAClassifPanel, MoSet moSet,
                                            ObjectType resultObjectType, AttrResult result,
                                            MoSelectionHandler treeTablesSelectionHandler) {
        // Access.FULL is passed to the MoAction base together with the result type and selection
        // handler that it is bound to.
        super(resultObjectType, treeTablesSelectionHandler, Access.FULL);
        this.restitutionFIAClassifPanel = restitutionFIAClassifPanel;
        this.resultObjectType = resultObjectType;
        this.result = result;
        this.moSet = moSet;
        this.treeTablesSelectionHandler = treeTablesSelectionHandler;
        
        putValue(Action.NAME, ATRResource.getString("view.associated.off.portfolio.results"));
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("configuration.master"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("view.associated.off.portfolio.results"));
        // Disabled until a selection event supplies a result line to test.
        setEnabled(false);

        // Each selection of the result type re-evaluates the rules below, so the action follows
        // the current row.
        treeTablesSelectionHandler.addListener(resultObjectType, (MoSingleSelectionListener) resultMo -> setEnabled(enableOrDisable(resultMo)));
    }
    
    public void actionPerformed() {
        ManagedObject resultMo = treeTablesSelectionHandler.getLastSelectedMo(resultObjectType);
        // Passes false, asking the panel to expand only the selected line rather than every
        // off-portfolio line.
        restitutionFIAClassifPanel.expandOffPortfolioSecurity(resultMo, false);
    }
    
    protected boolean specificallyEnabled() {
        return enableOrDisable(treeTablesSelectionHandler.getLastSelectedMo(resultObjectType));
    }
    
    private boolean enableOrDisable(ManagedObject resultMo) {
        if (resultMo == null) {
            return false;
        }
        
        Integer instrId = resultMo.get(result.getInstrumentField());
        // The constant is on the left, so a result with a null instrument gives false instead of
        // throwing.
        if (!InstrumentType.OFF_PORTFOLIO_SECURITY_ID.equals(instrId)) {
            return false;
        }
        
        // Only the first link object counts. With none loaded, there is no master portfolio to
        // show.
        ManagedObject configMo = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE).getFirstOrNull();
        if (configMo == null) {
            return false;
        }
        Integer masterPtfId = configMo.get(ATTRLinkAttrPtfBenchType.MASTER_PTF_ID);
        // A link object without a master portfolio id leaves nothing to expand, so the action
        // stays disabled.
        return masterPtfId != null;
    }

}
