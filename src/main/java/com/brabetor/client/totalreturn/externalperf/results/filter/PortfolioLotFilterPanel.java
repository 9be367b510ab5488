/*
 * Filters results when a portfolio lot is selected. A portfolio/share combo panel lists only
 * portfolios that have result rows and belong to the lot over the chosen dates, and a portfolio or
 * share selection narrows the result rows. On refresh the lot composition is resolved by an
 * operation run through moAccess and its portfolio ids are stored. Only then is the combo panel
 * refreshed, so its portfolio filter sees the new membership.
 */
package com.brabetor.client.totalreturn.externalperf.results.filter;

import com.brabetor.client.components.share.PortfolioShareComboPanel;
import com.brabetor.client.components.share.PortfolioShareComboPanelBuilder;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.PortfolioLotCompositionOperationContext;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

class PortfolioLotFilterPanel extends MoFilterPanel {
    private final PortfolioShareComboPanel portfolioShareComboPanel;
    /**
     * Portfolio ids of the selected lot, replaced on every refresh. The list is empty before the
     * first refresh, so no portfolio is offered until then.
     */
    private List<Integer> portfolioInLotIds = new ArrayList<>();


    PortfolioLotFilterPanel(final MoSet moSet, final MoAccess moAccess, final RefreshFunctor resultsRefreshFunctor) {
        super(moSet, moAccess, resultsRefreshFunctor);
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(),
                false);

        portfolioShareComboPanel = PortfolioShareComboPanelBuilder.init(moSet, moAccess, selectionHandler, selectionHandler, editorFactory, 400, this)
                .withoutShortcuts()
                .withPortfolioFilter(portfMo -> {
                    // Three checks in order: a lot is selected, the portfolio appears in the
                    // results, and it belongs to the lot.
                    if (selectedEntityMo == null) {
                        return false;
                    }
                    final Integer portfId = portfMo.get(PortfolioType.ID);
                    if (!resultPortfIds.contains(portfId)) {
                        return false;
                    }
                    return portfolioInLotIds.contains(portfId);
                })
                .withShareComboName("shareComboForPortfolioLot")
                .withPortfolioComboName("portfolioComboForPortfolioLot")
                .get();

        add(portfolioShareComboPanel, BorderLayout.CENTER);

        // Both a share selection and a portfolio selection re-run result filtering.
        selectionHandler.addListener(PortfolioShareClassType.INSTANCE, (MoSingleSelectionListener) shareMo -> resultsRefreshFunctor.refresh());
        selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) shareMo -> resultsRefreshFunctor.refresh());
    }

    @Override
    public boolean accept(final ManagedObject resultMo) {

        // When filtering rows, a selected share takes priority over the selected portfolio.
        return acceptForShareMo(resultMo, selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE),
                selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE));
    }

    @Override
    public void refresh() {
        // Expects selectedEntityMo to be a portfolio lot set by the base refresh.
        final Integer portfLotId = selectedEntityMo.get(PortfolioLotType.ID);
        final PortfolioLotCompositionOperationContext context;
        // Without a begin date, composition is taken at the end date alone; with one, it covers
        // the whole period from begin to end.
        if (beginDate == null) {
            context = PortfolioLotCompositionOperationContext.resolveAtDate(portfLotId, endDate);
        } else {
            context = PortfolioLotCompositionOperationContext.resolveForPeriod(portfLotId, beginDate, endDate);
        }
        // getPortfolioIds is read only after the operation has run on the context.
        moAccess.runOperation(context);
        portfolioInLotIds = context.getPortfolioIds();
        portfolioShareComboPanel.refresh();
    }

    @Override
    protected void clear() {
        portfolioShareComboPanel.clearSelection();
    }

    @Override
    protected void setPanelEnabled(final boolean enabled) {
        portfolioShareComboPanel.setEnabled(enabled);
    }

    @Override
    protected boolean isFilterEnabled() {
        // Active when either a portfolio or a share is selected.
        return selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE) != null
                || selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE) != null;
    }

}
