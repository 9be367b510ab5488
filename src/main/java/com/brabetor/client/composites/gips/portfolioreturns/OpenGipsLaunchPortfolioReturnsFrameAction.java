/*
 * Toolbar action that opens the portfolio-returns launch frame, preset from the current selection
 * of the results panel, and enabled only with the launch right. Each time it runs, a visitor turns
 * the selected results option into a screen type. The selected key and the begin and end dates go
 * to the frame together with that screen type.
 */
package com.brabetor.client.composites.gips.portfolioreturns;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.entities.OptionsUtils;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.LaunchGipsComputePortfolioReturnsFrameType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

class OpenGipsLaunchPortfolioReturnsFrameAction extends MoOpenFrameAction {
    private final GipsPortfolioReturnsResultsPanel.SelectionsProvider selectionsProvider;

    OpenGipsLaunchPortfolioReturnsFrameAction(MoAccess moAccess, GipsPortfolioReturnsResultsPanel.SelectionsProvider selectionsProvider) {
        super(ActionInfoBuilder.init()
                .withLabel(ATRResource.getStringWithEllipse("gips.portfolioReturns.run"))
                .withTooltip(ATRResource.getString("gips.portfolioReturns.run"))
                .withIcon(IconsResource.getImageIcon("gips.portfolioReturns.run"))
                .get());
        this.selectionsProvider = selectionsProvider;
        // Access to the action depends on the LAUNCH_GIPS_PORTFOLIO_RETURNS right.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
                .accessible(TechUnitRightType.LAUNCH_GIPS_PORTFOLIO_RETURNS));
    }

    @Override
    public void actionPerformed() {
        ScreenTypeProvider provider = new ScreenTypeProvider();
        // The visitor must run before frameMo is built, since it is what fills
        // provider.screenType.
        selectionsProvider.getResultsOptions().visit(provider);
        FrameManager.open(LaunchGipsComputePortfolioReturnsFrameType.frameMo(
                selectionsProvider.getSelectedMoKey(),
                selectionsProvider.beginDate(),
                selectionsProvider.endDate(),
                provider.screenType
        ));
    }

    /**
     * Maps composites to DATES_ONLY, portfolio lots to PORTFOLIO_LOT and portfolios to PORTFOLIO.
     * visitFirm and visitCompositeLot set nothing, so screenType stays null for those options.
     */
    private static class ScreenTypeProvider implements OptionsUtils.OptionsVisitor {
        private LaunchGipsComputePortfolioReturnsFrameType.ScreenType screenType;
        public void visitFirm() {
        }

        public void visitComposite() {
            this.screenType = LaunchGipsComputePortfolioReturnsFrameType.ScreenType.DATES_ONLY;
        }

        public void visitPortfolioLot() {
            this.screenType = LaunchGipsComputePortfolioReturnsFrameType.ScreenType.PORTFOLIO_LOT;
        }

        public void visitPortfolio() {
            this.screenType = LaunchGipsComputePortfolioReturnsFrameType.ScreenType.PORTFOLIO;
        }

        public void visitCompositeLot() {
        }
    }
}
