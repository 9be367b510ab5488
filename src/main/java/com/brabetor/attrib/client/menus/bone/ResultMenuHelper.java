/*
 * Builds the Restitution menu of result screens: external performance, attribution, asset
 * allocation, IRR, risk, guise indicator, GIPS and consistency-check results. addResultSubMenu
 * enters the menu once, adds entries through several separate builder chains and four private
 * helpers, and leaves it once at the very end. Each entry declares an icon, description, access
 * right, screen code and sometimes a mnemonic and toolbar group before being bound to its frame.
 * Two helpers open a nested submenu and close it themselves, while the other two add a single item
 * at the current level.
 */
package com.brabetor.attrib.client.menus.bone;

import java.awt.event.KeyEvent;

import com.brabetor.attrib.client.menus.BOneMenuBuilder;
import com.brabetor.attrib.client.panels.check.returnconsistency.ReturnsConsistencyCheckIFrame;
import com.brabetor.attrib.client.panels.restitution.MultiplePtfRestitutionBrinsonFrame;
import com.brabetor.attrib.client.panels.restitution.brinson.RestitutionBrinsonMainFrame;
import com.brabetor.attribtaux.client.restitution.fixedIncome.mainpanels.RestitutionFIAMainFrame;
import com.brabetor.attribtaux.client.restitution.fixedIncome.multiptf.MultiPtfRestitutionFIAFrame;
import com.brabetor.client.assetallocation.results.AssetAllocationResultsIFrame;
import com.brabetor.client.composites.gips.portfolioreturns.GipsPortfolioReturnsResultsFrame;
import com.brabetor.client.composites.gips.results.aum.GipsAumResultsFrame;
import com.brabetor.client.composites.gips.results.restitution.historical.GipsHistoricalResultsFrame;
import com.brabetor.client.composites.gips.results.restitution.panel.GipsResultsFrame;
import com.brabetor.client.eqafia.irr.ResultsIrrFrame;
import com.brabetor.client.menu.ATRMenu;
import com.brabetor.client.risk.ampere.restitution.RiskAmpereRestitutionFrame;
import com.brabetor.client.risk.ampere.restitution.RiskAmpereRestitutionSimpleFrame;
import com.brabetor.client.risk.exante.matrix.RiskExAnteMatrixFrame;
import com.brabetor.client.risk.exante.restitution.RestitutionRiskExAnteFrame;
import com.brabetor.client.risk.expost.RiskExPostRestitutionIFrame;
import com.brabetor.client.risk.multifactor.restitution.RiskMultiFactorRestitutionFrame;
import com.brabetor.client.totalreturn.externalperf.frames.ExternalPerfResultIFrame;
import com.brabetor.client.totalreturn.guise.GuiseRestitutionIFrame;
import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

/**
 * Stateless; the static entry point works on the builder held by the BOneMenuBuilder it receives.
 */
public class ResultMenuHelper implements ATRMenu {

  /**
   * Expects the menu bar at its top level. The enterMenu in the first chain and the leave() in the
   * last are the only calls that open and close Restitution, so every statement between them adds
   * to that menu.
   */
  public static void addResultSubMenu(BOneMenuBuilder bOneMenuBuilder) {

    // Opens Restitution and adds external performance, then the Brinson pair and the fixed-income
    // pair, each group set apart by a separator. The main Brinson and both fixed-income frames use
    // Frame.many, the multi-portfolio Brinson frame Frame.single, and putInToolBar gets only a
    // group name here, with no index.
    bOneMenuBuilder.getMenuBarBuilder()
    .enterMenu("Restitution").setMenuMnemo(KeyEvent.VK_R)
    .newMenuItem("External.Performances", "EXTERNAL_PERF_RESULT_MENU_ACTION").ellipse().setIcon("restTotalReturn")
    .setDesc("External.Perf.Result")
    .putInToolBar("total.return")
    .setRight(TechUnitRightType.TOTAL_RETURN_RESULTS).setItemMnemo() //FIXME mnemo
    .setScreenCode(ScreenCodesType.RESULTS_TOTAL_RETURN_AND_STATISTICS)
    .add(Frame.single(ExternalPerfResultIFrame.class))
    .addSeparator()
    .newMenuItem("RestitutionAction", "ATTRIBUTION_RESTITUTION_MENU_ACTION").ellipse().setIcon("action.restitution-action")
    .setDesc("RestitutionAction.results")
    .putInToolBar("eqa")
    .setRight(TechUnitRightType.EQUITY_ATTRIBUTION_RESULTS).setItemMnemo(KeyEvent.VK_A)
    .setScreenCode(ScreenCodesType.RESULTS_BRINSON_ATTRIBUTION)
    .add(Frame.many(RestitutionBrinsonMainFrame.class))
    .newMenuItem("RestitutionMultiPtf" , "RESTITUTION_MULTI_PTF_MENU_ACTION").ellipse().setIcon("action.restitution-action-multi-ptf")
    .setDesc("RestitutionMultiPtf.results")
    .setRight(TechUnitRightType.EQUITY_ATTRIBUTION_MULTI_PTF)
    .setScreenCode(ScreenCodesType.RESULTS_BRINSON_ATTRIBUTION_MULTI_PTF).setItemMnemo(KeyEvent.VK_M)
    .add(Frame.single(MultiplePtfRestitutionBrinsonFrame.class))
    .addSeparator()
    .newMenuItem("RestitutionTaux", "RESTITUTION_TAUX_MENU_ACTION").ellipse().setIcon("action.restitution-taux")
    .setDesc("fia.result")
    .putInToolBar("fia")
    .setRight(TechUnitRightType.FIA_RESULTS).setItemMnemo() //FIXME mnemo
    .setScreenCode(ScreenCodesType.RESULTS_FIA)
    .add(Frame.many(RestitutionFIAMainFrame.class))
    .newMenuItem("RestitutionMultiPtfRate" , "RESTITUTION_MULTI_PTF_RATE_MENU_ACTION").ellipse().setIcon("action.restitution-taux-multi-ptf")
    .setDesc("RestitutionMultiPtfRate.results")
    .setRight(TechUnitRightType.FIA_RESULTS_MULTI_PTF)
    .setScreenCode(ScreenCodesType.RESULTS_FIA_MULTI_PTF).setItemMnemo(KeyEvent.VK_I)
    .add(Frame.many(MultiPtfRestitutionFIAFrame.class))
    ;

    // Each later statement restarts from getMenuBarBuilder() and adds at the level still entered,
    // inside Restitution, and this separator sets asset allocation apart from the attribution
    // items above.
    bOneMenuBuilder.getMenuBarBuilder().addSeparator()
    .newMenuItem("assetAllocation", "ASSET_ALLOCATION_RESULTS_ACTION").ellipse().setIcon("AA04")
    .setDesc("AA04")
    .putInToolBar("AA")
    .setRight(TechUnitRightType.ASSET_ALLOCATION_RESULT)
    .setScreenCode(ScreenCodesType.REPORTING_ASSET_ALLOCATION_RESULTS)
    .add(Frame.single(AssetAllocationResultsIFrame.class))

    ;

    // IRR results sit between two separators, and the trailing one divides them from the risk
    // entries that follow.
    bOneMenuBuilder.getMenuBarBuilder().addSeparator()
    .newMenuItem("RestitutionIrr", "RESTITUTION_IRR_ACTION_MENU_ACTION").ellipse().setIcon("irr.result")
    .setDesc("RestitutionIrr.results")
    .putInToolBar("irr")
    .setRight(TechUnitRightType.IRR_RESULTS)
    .setScreenCode(ScreenCodesType.RESULTS_IRR).setItemMnemo(KeyEvent.VK_I)
    .add(Frame.many(ResultsIrrFrame.class))
    .addSeparator()
    ;

    // risk results
    addExAnteRiskResultsSubMenu(bOneMenuBuilder);
    // Local builder for the two helpers that take a MenuBarBuilder; each adds one plain item
    // directly into Restitution, between the ex-ante submenu and the Ampere submenu.
    MenuBarBuilder menuBarBuilder = bOneMenuBuilder.getMenuBarBuilder();
    addExAnteMultiFactorRiskResultsSubMenu(menuBarBuilder);
    addExPostRiskResultsSubMenu(menuBarBuilder);
    // Ampere comes last among the risk entries and closes its own submenu, since the separator and
    // guise item that follow belong to Restitution.
    addAmpereRiskResultsSubMenu(bOneMenuBuilder);

    // Sets the risk block apart from the guise indicator item below.
    bOneMenuBuilder.getMenuBarBuilder().addSeparator();

    bOneMenuBuilder.getMenuBarBuilder()
    .newMenuItem("guiseIndicator", "GUISE_INDICATOR_RESULT_MENU_ACTION").ellipse()
    .setDesc("guiseIndicatorResult")
    .setRight(TechUnitRightType.GUISE_RESULTS).setItemMnemo(KeyEvent.VK_G)
    .setScreenCode(ScreenCodesType.RESULTS_GUISE_INDICATORS)
    .add(Frame.single(GuiseRestitutionIFrame.class));

    // GIPS group of portfolio returns, AUM, chained results and historical results, placed at
    // composite toolbar indexes 1, 3, 4 and 5; index 2 is not assigned in this method. Each opens
    // through Frame.many.
    bOneMenuBuilder.getMenuBarBuilder()
    .addSeparator()
    .newMenuItem("gips.portfolioReturns", "GIPS_PORTFOLIO_RETURNS_DATA").ellipse().setIcon("gips.portfolioReturns.results")
    .setDesc("gips.portfolioReturns.results")
    .setRight(TechUnitRightType.GIPS_PORTFOLIO_RETURNS)
    .setScreenCode(ScreenCodesType.GIPS_PORTFOLIO_RETURNS)
    .putInToolBar("composite", 1)
    .add(Frame.many(GipsPortfolioReturnsResultsFrame.class))
    .newMenuItem("gips.firm.aum.menu", "GIPS_AUM_RESULTS").ellipse().setIcon("gips.results.aum")
    .setDesc("gips.firm.aum.menu")
    .setRight(TechUnitRightType.GIPS_AUM_RESULTS)
    .setScreenCode(ScreenCodesType.GIPS_AUM_RESULTS)
    .putInToolBar("composite", 3)
    .add(Frame.many(GipsAumResultsFrame.class))
    .newMenuItem("gips.results", "GIPS_RESULTS").ellipse().setIcon("gips.results.chained")
    .setDesc("gips.results.desc")
    .setRight(TechUnitRightType.GIPS_RESULTS)
    .setScreenCode(ScreenCodesType.GIPS_RESULTS)
    .putInToolBar("composite", 4)
    .add(Frame.many(GipsResultsFrame.class))
    .newMenuItem("gips.results.history", "GIPS_HISTORICAL_RESULTS").ellipse().setIcon("gips.results.historical")
    .setDesc("gips.results.history")
    .setRight(TechUnitRightType.GIPS_HISTORICAL_RESULTS)
    .setScreenCode(ScreenCodesType.GIPS_HISTORICAL_RESULTS)
    .putInToolBar("composite", 5)
    .add(Frame.many(GipsHistoricalResultsFrame.class));

    // The consistency check sits alone after its own separator and is the last item before
    // Restitution is closed.
    bOneMenuBuilder.getMenuBarBuilder()
    .addSeparator()
    .newMenuItem("returns.consistency.check", "CHECK_RETURN_CONSISTENCY").ellipse().setIcon("results.check.gips")
    .setDesc("returns.consistency.check")
    .setRight(TechUnitRightType.CHECK_RETURN_CONSISTENCY)
    .setScreenCode(ScreenCodesType.CHECK_RETURN_CONSISTENCY)
    .add(Frame.many(ReturnsConsistencyCheckIFrame.class))
    ;

    // Pairs with the enterMenu of the first chain; without it the menu bar would stay inside
    // Restitution for whatever is built next.
    bOneMenuBuilder.getMenuBarBuilder()
    .leave()
    ;
  }

  /**
   * Adds no submenu: a single ex-ante multi-factor item without a mnemonic is appended at the
   * builder's current level, which is Restitution when called from addResultSubMenu.
   */
  private static void addExAnteMultiFactorRiskResultsSubMenu(MenuBarBuilder menuBarBuilder) {
    menuBarBuilder

    .newMenuItem("riskExAnteMultiFactor", "RISK_EXANTE_MULTI_FACTOR_RESTITUTION_MENU_ACTION").ellipse()
            .setIcon("action.restitution-risk-ExanteMultiFactor")
            .setDesc("riskExAnteMultiFactor.results")
            .setRight(TechUnitRightType.RISK_EX_ANTE_MULTI_FACTOR_RESULTS)
            .setScreenCode(ScreenCodesType.RESULTS_RISK_EX_ANTE_MULTI_FACTOR)
            .add(Frame.many(RiskMultiFactorRestitutionFrame.class))
    ;
  }

  /**
   * Adds the riskExAnte submenu with the ex-ante results item and the matrix view item, then
   * leaves it so the caller resumes in Restitution. The matrix item is gated by
   * LAUNCH_RISK_EX_ANTE, not by the RISK_EX_ANTE_RESULTS right of the item above it.
   */
  private static void addExAnteRiskResultsSubMenu(BOneMenuBuilder bOneMenuBuilder) {
    bOneMenuBuilder.getMenuBarBuilder()
    .enterSubMenu("riskExAnte")
    .newMenuItem("riskExAnte", "RISK_EXANTE_RESTITUTION_MENU_ACTION").ellipse().setIcon("action.restitution-risk-Exante")
    .setDesc("RiskExAnteRestitution.results")
    .setRight(TechUnitRightType.RISK_EX_ANTE_RESULTS).setItemMnemo(KeyEvent.VK_R)
    .setScreenCode(ScreenCodesType.RESULTS_RISK_EX_ANTE)
    .add(Frame.many(RestitutionRiskExAnteFrame.class))
    .newMenuItem("view.matrix", "RISK_EXANTE_VIEW_MATRIX_MENU_ACTION").ellipse().setIcon("matrix")
    .setDesc("view.matrix")
    .setRight(TechUnitRightType.LAUNCH_RISK_EX_ANTE)
    .setScreenCode(ScreenCodesType.RESULTS_RISK_EXANTE_MATRIX)
    .add(Frame.many(RiskExAnteMatrixFrame.class))
    .leave();
  }

  /**
   * Adds one ex-post risk results item with mnemonic X at the current level, opening no submenu,
   * like the multi-factor helper.
   */
  private static void addExPostRiskResultsSubMenu(MenuBarBuilder menuBarBuilder) {
    menuBarBuilder
    .newMenuItem("RiskExpostCalcul", "RISK_EXPOST_RESTITUTION_MENU_ACTION").ellipse().setIcon("action.restitution-risk-Expost")
    .setDesc("RiskExPostRestitution.results")
    .setRight(TechUnitRightType.RISK_EX_POST_RESULTS).setItemMnemo(KeyEvent.VK_X)
    .setScreenCode(ScreenCodesType.RESULTS_RISK_EX_POST)
    .add(Frame.many(RiskExPostRestitutionIFrame.class));

  }

  /**
   * Adds the riskAmpere submenu with the transposed and the simple results views, both under the
   * RISK_AMPERE_RESULTS right and the same icon, each with its own screen code and frame, and
   * leaves it before returning.
   */
  private static void addAmpereRiskResultsSubMenu(BOneMenuBuilder bOneMenuBuilder) {
    bOneMenuBuilder.getMenuBarBuilder()
    .enterSubMenu("riskAmpere")
    .newMenuItem("riskAmpere.transposedResultsView", "RISK_AMPERE_RESTITUTION_MENU_ACTION")
    .ellipse()
    .setIcon("action.restitution-risk-Ampere")
    .setDesc("riskAmpere.transposedResultsView")
    .setRight(TechUnitRightType.RISK_AMPERE_RESULTS)
    .setItemMnemo(KeyEvent.VK_R)
    .setScreenCode(ScreenCodesType.RESULTS_RISK_AMPERE_TRANSPOSED)
    .add(Frame.many(RiskAmpereRestitutionFrame.class))
    .newMenuItem("riskAmpere.simpleResultsView", "RISK_AMPERE_SIMPLE_RESTITUTION_MENU_ACTION")
    .ellipse()
    .setIcon("action.restitution-risk-Ampere")
    .setDesc("riskAmpere.simpleResultsView")
    .setDesc("riskAmpere.simpleResultsView")
    .setRight(TechUnitRightType.RISK_AMPERE_RESULTS)
    .setItemMnemo(KeyEvent.VK_R)
    .setScreenCode(ScreenCodesType.RESULTS_RISK_AMPERE)
    .add(Frame.many(RiskAmpereRestitutionSimpleFrame.class))
    .leave();
  }

}
