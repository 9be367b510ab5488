/*
 * Hosts the by-factor risk view and owns the MoSet it renders from. At construction the set is
 * filled with cached typologies and users, queried portfolios, portfolio-benchmark links and risk
 * factors, then handed to a ByFactorTreePanel. refresh loads results for a portfolio,
 * configuration and date into that same set, then asks the tree panel to rebuild. The tree panel
 * keeps a reference to this set, so results must be reset in it before refreshResultsView runs.
 */
package com.brabetor.client.risk.multifactor.restitution.byfactor;

import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.risk.operations.multifactor.RiskMultiFactorResultsOperationContext;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.metamodel.risk.RiskFactorType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;

public class ByFactorPanel extends JPanel {

    private final MoAccess moAccess;
    private final ByFactorTreePanel treePanel;
    /**
     * Shared with the tree panel. Reference data loaded once stays for the panel's life, while
     * result, yield-curve and hierarchy-association objects are replaced on each refresh.
     */
    private final MoSet moSet;

    public ByFactorPanel(MoAccess moAccess, TechWrapper techWrapper) {
        setLayout(new BorderLayout());
        setName("byFactorPanel");
        this.moAccess = moAccess;
        // Must run before the tree panel is built, because the tree panel receives this set in its
        // constructor.
        moSet = loadData();
        treePanel = new ByFactorTreePanel(moSet, moAccess, techWrapper);
        add(treePanel, BorderLayout.CENTER);
    }

    /**
     * loadResults takes configId before portfId, so the arguments are reordered on the call;
     * swapping them silently would query the wrong portfolio.
     */
    public void refresh(Integer portfId, Integer configId, Date nearestCalculDate) {
        loadResults(configId, nearestCalculDate, portfId);
        treePanel.refreshResultsView();
    }

    /**
     * Builds the set in the access locale. Portfolios are filtered by a constraint and fetch only
     * name, code and id, whereas benchmark links and risk factors fetch every attribute.
     */
    private MoSet loadData() {
        return MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(new ObjectType[]{TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE,
                        TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE,
                        TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TechUserType.INSTANCE}))
                .addAll(moAccess.runQueries(new MoQuery[]{
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint())
                                .select(PortfolioType.NAME).select(PortfolioType.CODE).select(PortfolioType.ID),
                        moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE).selectAll(),
                        moAccess.startQuery(RiskFactorType.INSTANCE).selectAll()}))
                .getMoSet();
    }

    private void loadResults(Integer configId, Date nearestCalculDate, Integer portfId) {
        MoList allDataMos = new MoList();
        // With no calculation date no operation runs, and the reset below is given an empty list
        // for the result types.
        if (nearestCalculDate != null) {
            RiskMultiFactorResultsOperationContext operationContext =
                    new RiskMultiFactorResultsOperationContext(portfId, configId, nearestCalculDate,
                            new MoOperationErrorCallbackDialog(this));
            moAccess.runOperation(operationContext);
            MoList riskMultiFactorResultMos = operationContext.getRiskMultiFactorResultMos();
            allDataMos.addAll(riskMultiFactorResultMos);
            // Results and their yield curves go into one list, so both types are replaced together
            // in a single reset.
            allDataMos.addAll(operationContext.getRiskMultiFactorYieldCurveMos());
        }
        // Hierarchy associations are reset as well because the tree panel creates new ones in this
        // set on every refresh, so links built from earlier results are not carried over.
        moSet.reset(new ObjectType[]{RiskMultiFactorResultType.INSTANCE,
                YieldCurveType.INSTANCE,
                HierarchyAssocType.ASSOCIATION_TYPE},
                allDataMos);
    }

}
