/*
 * Toolbar action that opens the purge frame for portfolio-returns results, preset from the current
 * selection of the results panel, and enabled only with the purge right. Each time it runs, a
 * visitor turns the selected results option into a purge screen type. The selected key and dates
 * go to the frame together with it.
 */
package com.brabetor.client.composites.gips.portfolioreturns;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.entities.OptionsUtils;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.LaunchGipsPurgePortfolioReturnsFrameType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

class OpenGipsPurgeResultsFrameAction extends MoOpenFrameAction {
    private final GipsPortfolioReturnsResultsPanel.SelectionsProvider selectionsProvider;

    OpenGipsPurgeResultsFrameAction(MoAccess moAccess, GipsPortfolioReturnsResultsPanel.SelectionsProvider selectionsProvider) {
        super(ActionInfoBuilder.init()
                .withLabel(ATRResource.getStringWithEllipse("Purge"))
                .withTooltip(ATRResource.getString("Purge"))
                .withIcon(IconsResource.getImageIcon("purge"))
                .get());
        this.selectionsProvider = selectionsProvider;
        // Access to the action depends on the PURGE_GIPS_PORTFOLIO_RETURNS_RESULT right.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
                .accessible(TechUnitRightType.PURGE_GIPS_PORTFOLIO_RETURNS_RESULT));
    }

    @Override
    public void actionPerformed() {
        ScreenTypeProvider provider = new ScreenTypeProvider();
        // The visitor must run before frameMo is built, since it is what fills
        // provider.screenType.
        selectionsProvider.getResultsOptions().visit(provider);
        FrameManager.open(LaunchGipsPurgePortfolioReturnsFrameType.frameMo(
                selectionsProvider.getSelectedMoKey(),
                selectionsProvider.beginDate(),
                selectionsProvider.endDate(),
                provider.screenType
        ));
    }

    /**
     * Maps composites to DATES_ONLY, portfolio lots to PORTFOLIO_LOT and portfolios to PORTFOLIO
     * in the purge frame's ScreenType. visitFirm and visitCompositeLot set nothing, so screenType
     * stays null for those options.
     */
    private static class ScreenTypeProvider implements OptionsUtils.OptionsVisitor {
        private LaunchGipsPurgePortfolioReturnsFrameType.ScreenType screenType;
        public void visitFirm() {
        }

        public void visitComposite() {
            this.screenType = LaunchGipsPurgePortfolioReturnsFrameType.ScreenType.DATES_ONLY;
        }

        public void visitPortfolioLot() {
            this.screenType = LaunchGipsPurgePortfolioReturnsFrameType.ScreenType.PORTFOLIO_LOT;
        }

        public void visitPortfolio() {
            this.screenType = LaunchGipsPurgePortfolioReturnsFrameType.ScreenType.PORTFOLIO;
        }

        public void visitCompositeLot() {
        }
    }
}
