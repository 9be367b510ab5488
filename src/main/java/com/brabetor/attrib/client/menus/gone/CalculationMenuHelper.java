/*
 * Builds the Treatments top-level menu with two submenus, GIPS portfolio returns and then GIPS
 * results, each holding launch, follow-up, result-display and recalculation items.
 * addCalculationSubMenu enters the menu, each private helper enters and leaves its own submenu,
 * and the final leave() closes the menu, so the helpers rely on being called between those two
 * calls. Several items are also passed to putInToolBar with the "composite" key.
 */
package com.brabetor.attrib.client.menus.gone;

import com.brabetor.attrib.client.menus.GOneMenuBuilder;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.gips.launch.LaunchGipsComputeResultsFrameBuilder;
import com.brabetor.client.composites.gips.portfolioreturns.GipsPortfolioReturnsResultsFrame;
import com.brabetor.client.composites.gips.portfolioreturns.LaunchGipsComputePortfolioReturnsFrame;
import com.brabetor.client.composites.gips.results.aum.GipsAumResultsFrame;
import com.brabetor.client.composites.gips.results.restitution.historical.GipsHistoricalResultsFrame;
import com.brabetor.client.composites.gips.results.restitution.panel.GipsResultsFrame;
import com.brabetor.client.impact.impact.recompute.RecomputeCompositeAndFirmIFrame;
import com.brabetor.client.impact.impact.recompute.RecomputePortfolioReturnsIFrame;
import com.brabetor.client.tech.processes.followup.MoFollowUpFrameBuilder;
import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

/**
 * Static-only helper; it keeps no state and writes everything into the caller's menu bar builder.
 */
public class CalculationMenuHelper {

	public static void addCalculationSubMenu(GOneMenuBuilder gOneMenuBuilder) {
		
		// Fetched once and handed to both helpers, so every step works on the same nesting
		// position.
		MenuBarBuilder menuBarBuilder = gOneMenuBuilder.getMenuBarBuilder();
		 
		// Opened here and closed by the leave() at the end of this method; each helper assumes it
		// runs inside this menu.
		menuBarBuilder.enterMenu("Treatments").setMenuMnemo('C'); 
		
		// Portfolio returns come first; swapping the two calls would reorder the submenus.
		addGipsPortofioReturnsSubMenu(menuBarBuilder);
		
		// This helper starts with addSeparator, which lands between the two submenus only because
		// it runs second; called first, it would put the separator at the top of Treatments.
		addGipsIndicatorsSubMenu(menuBarBuilder);

		// Closes Treatments so that whatever the caller adds next is not nested in it.
		menuBarBuilder.leave();
	}
	

	/**
	 * The two launch items share a right and an icon but use different frame builders,
	 * initWithoutHistoric and initWithHistoric. The three display items are registered with
	 * Frame.many, while the launch, follow-up and recalculation items use Frame.single.
	 */
	private static void addGipsIndicatorsSubMenu(MenuBarBuilder menuBarBuilder) {
		// Both review items take their mnemonic from the first character of the same resource
		// string, so they share one letter, and an empty value would make charAt(0) throw
		// StringIndexOutOfBoundsException.
		menuBarBuilder
			.addSeparator()
			.enterSubMenu("gips.results")

				.newMenuItem("run.gipsComputeResults", "GIPS_COMPUTE_RESULTS").ellipse()
					.setIcon("gips.compositeIndicators.run").setDesc("gipsComputeResults")
					.setRight(TechUnitRightType.LAUNCH_GIPS_CALCULATION)
					.setScreenCode(ScreenCodesType.LAUNCH_GIPS_RESULTS)
					.putInToolBar("composite")
					.add(Frame.single(LaunchGipsComputeResultsFrameBuilder.initWithoutHistoric()))
					
				.newMenuItem("run.gipsComputeResults.historic", "GIPS_COMPUTE_HISTORICAL_RESULTS").ellipse()
					.setIcon("gips.compositeIndicators.run").setDesc("gipsComputeResults.historic")
					.setRight(TechUnitRightType.LAUNCH_GIPS_CALCULATION)
					.setScreenCode(ScreenCodesType.LAUNCH_GIPS_HISTORIC_RESULTS)
					.add(Frame.single(LaunchGipsComputeResultsFrameBuilder.initWithHistoric()))

				.newMenuItem("Review", "GIPS_COMPUTE_RESULTS_FOLLOW_UP").ellipse()
						.setIcon("action.followup")
						.setRight(TechUnitRightType.GIPS_CALCULATION_FOLLOW_UP)
						.setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
						.setScreenCode(ScreenCodesType.GIPS_REVIEW_RESULTS)
						.add(Frame.single(MoFollowUpFrameBuilder.init(344)))
				
				.newMenuItem("Review.aum", "GIPS_COMPUTE_AUM_FOLLOW_UP").ellipse()
						.setIcon("action.followup")
						.setRight(TechUnitRightType.GIPS_AUM_CALCULATION_FOLLOW_UP)
						.setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
						.setScreenCode(ScreenCodesType.GIPS_REVIEW_AUM_RESULTS)
						.add(Frame.single(MoFollowUpFrameBuilder.init(347)))
				
				.addSeparator()
				
				.newMenuItem("Restitution", "GIPS_RESULTS").ellipse().setDesc("gips.results.desc")
						.setIcon("gips.results.chained")
						.setRight(TechUnitRightType.GIPS_RESULTS)
						.setScreenCode(ScreenCodesType.GIPS_RESULTS)
						.putInToolBar("composite")
						.add(Frame.many(GipsResultsFrame.class))
						
				.newMenuItem("gips.results.history", "GIPS_HISTORICAL_RESULTS").ellipse()
						.setIcon("gips.results.historical")	.setDesc("gips.results.history")
						.setRight(TechUnitRightType.GIPS_HISTORICAL_RESULTS)
						.setScreenCode(ScreenCodesType.GIPS_HISTORICAL_RESULTS)
						.putInToolBar("composite")
						.add(Frame.many(GipsHistoricalResultsFrame.class))
					
				.newMenuItem("gips.firm.aum.menu", "GIPS_AUM_RESULTS").ellipse()
						.setIcon("gips.results.aum").setDesc("gips.firm.aum.menu")
						.setRight(TechUnitRightType.GIPS_AUM_RESULTS)
						.setScreenCode(ScreenCodesType.GIPS_AUM_RESULTS)
						.putInToolBar("composite")
						.add(Frame.many(GipsAumResultsFrame.class))
				
				.addSeparator()

				.newMenuItem("recalculate.results", "RECALCULATE_GIPS_COMPOSITE_AND_FIRM").ellipse()
						.setRight(TechUnitRightType.NO_RIGHT_DEFINED)
						.setIcon("gips.compositeIndicators.run")
						.setDesc("recalculate.results").ellipse()
						.setScreenCode(ScreenCodesType.RECALCULATE_GIPS_COMPOSITE_AND_FIRM)
						.add(Frame.single(RecomputeCompositeAndFirmIFrame.class))
			.leave();
	}

	/**
	 * The launch and recalculation items are both gated by LAUNCH_GIPS_PORTFOLIO_RETURNS and share
	 * an icon; the results display is the only item here added through Frame.many.
	 */
	private static void addGipsPortofioReturnsSubMenu(MenuBarBuilder menuBarBuilder) {
		// The trailing leave() closes this submenu, so the separator that the results helper adds
		// next goes in at the Treatments level.
		menuBarBuilder
			.enterSubMenu("gips.portfolioReturns")

				.newMenuItem("Execution", "GIPS_COMPUTE_PORTFOLIO_RETURNS").ellipse()
					.setIcon("gips.portfolioReturns.run").setDesc("gipsComputeData")
					.setRight(TechUnitRightType.LAUNCH_GIPS_PORTFOLIO_RETURNS)
					.setScreenCode(ScreenCodesType.LAUNCH_GIPS_PORTFOLIO_RETURNS)
					.putInToolBar("composite")
					.add(Frame.single(LaunchGipsComputePortfolioReturnsFrame.class))

				.newMenuItem("Review", "GIPS_COMPUTE_PORTFOLIO_RETURNS_FOLLOW_UP").ellipse()
						.setIcon("action.followup")
						.setRight(TechUnitRightType.GIPS_PORTFOLIO_RETURNS_FOLLOW_UP)
						.setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
						.setScreenCode(ScreenCodesType.GIPS_REVIEW_PORTFOLIO_RETURNS)
						.add(Frame.single(MoFollowUpFrameBuilder.init(340)))
						
				.newMenuItem("Restitution", "GIPS_PORTFOLIO_RETURNS_DATA").ellipse().setDesc("gips.portfolioReturns.results")
						.setIcon("gips.portfolioReturns.results")
						.setRight(TechUnitRightType.GIPS_PORTFOLIO_RETURNS)
						.setScreenCode(ScreenCodesType.GIPS_PORTFOLIO_RETURNS)
						.putInToolBar("composite")
						.add(Frame.many(GipsPortfolioReturnsResultsFrame.class))
				
				.addSeparator()

				.newMenuItem("recalculate.results", "RECALCULATE_GIPS_PORTFOLIO_RETURN ").ellipse()
						.setRight(TechUnitRightType.LAUNCH_GIPS_PORTFOLIO_RETURNS)
						.setIcon("gips.portfolioReturns.run")
						.setDesc("recalculate.results").ellipse()
						.setScreenCode(ScreenCodesType.RECALCULATE_GIPS_PORTFOLIO_RETURNS)
						.add(Frame.single(RecomputePortfolioReturnsIFrame.class))

			.leave();
	}

}
