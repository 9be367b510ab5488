/*
 * Builds the "Treatments" menu of the client menu bar, with one submenu per calculation family.
 * Each submenu holds items that open a launcher, simulation, audit, review or recalculation frame.
 * The public entry point takes the menu bar builder from the given BOneMenuBuilder, enters the top
 * menu, calls the private helpers in a fixed order with separators between groups, and then leaves
 * the menu. Every helper drives the same MenuBarBuilder through one fluent chain that opens a
 * submenu, configures its items in turn and ends with leave().
 */
package com.brabetor.attrib.client.menus.bone;

import java.awt.event.KeyEvent;

import com.brabetor.attrib.client.frames.EquitySimulationIFrame;
import com.brabetor.attrib.client.frames.ExecutionCalculMoIFrame;
import com.brabetor.attrib.client.frames.FixedIncomeSimulationIFrame;
import com.brabetor.attrib.client.frames.LaunchPortfolioInternalReturnsIFrame;
import com.brabetor.attrib.client.menus.BOneMenuBuilder;
import com.brabetor.attrib.client.menus.functors.CheckResults;
import com.brabetor.attrib.client.menus.functors.Checks;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.assetallocation.launch.AssetAllocationLauncherIFrame;
import com.brabetor.client.assetallocation.launch.AssetAllocationSimulationLauncherIFrame;
import com.brabetor.client.composites.fundUniverseAnalysis.frames.FundUniverseAnalysisCalculationIFrame;
import com.brabetor.client.composites.gips.launch.LaunchGipsComputeResultsFrameBuilder;
import com.brabetor.client.composites.gips.portfolioreturns.LaunchGipsComputePortfolioReturnsFrame;
import com.brabetor.client.eqafia.irr.ExecutionCalculIrrMoIFrame;
import com.brabetor.client.fia.audit.AuditTauxFrame;
import com.brabetor.client.impact.impact.recompute.RecomputeCompositeAndFirmIFrame;
import com.brabetor.client.impact.impact.recompute.RecomputePortfolioReturnsIFrame;
import com.brabetor.client.impact.impact.recompute.RecomputeTotalReturnStatisticsIFrame;
import com.brabetor.client.menu.ATRMenu;
import com.brabetor.client.risk.ampere.launcher.RiskAmpereLauncherIFrame;
import com.brabetor.client.risk.exante.launcher.RiskExAnteLauncherFrame;
import com.brabetor.client.risk.exante.matrix.management.RiskExAnteMatrixManagementFrame;
import com.brabetor.client.risk.exante.simulation.RiskExAnteSimulationFrame;
import com.brabetor.client.risk.exante.whatif.RiskExAnteWhatIfFrame;
import com.brabetor.client.risk.expost.RiskExpostLauncherIFrame;
import com.brabetor.client.risk.multifactor.audit.RiskExAnteMultiFactorAuditLauncherFrame;
import com.brabetor.client.risk.multifactor.launcher.RiskMultiFactorLauncherFrame;
import com.brabetor.client.tech.processes.followup.MoFollowUpFrameBuilder;
import com.brabetor.client.totalreturn.externalperf.frames.TotalReturnLauncherIFrame;
import com.brabetor.client.totalreturn.externalperf.frames.TotalReturnLauncherSimulationIFrame;
import com.brabetor.client.totalreturn.guise.GuiseIndicatorLauncherIFrame;
import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

/**
 * Holds no state; all work happens in static methods that write into the MenuBarBuilder passed to
 * them.
 */
public class CalculationMenuHelper implements ATRMenu {
  /**
   * The order of the helper calls below is the order in which the submenus appear under the menu.
   * Each addSeparator call puts a divider between groups: attribution calculations, IRR, risk,
   * reconciliation, guise and the GIPS pair. Each helper pairs its enterSubMenu with a closing
   * leave(), so the next helper adds its submenu alongside rather than inside the previous one.
   */
  public static void addCalculationSubMenu(BOneMenuBuilder menuBuilder) {
    // The single builder fetched here is passed to every helper, so all submenus are added through
    // the same menu bar builder.
    final MenuBarBuilder mb = menuBuilder.getMenuBarBuilder();
    // Opens the top-level menu with the C mnemonic; the calls up to the matching leave() at the
    // end add their submenus beneath it.
    mb.enterMenu("Treatments").setMenuMnemo(KeyEvent.VK_C);
    addTotalReturnsAndStatisticsCalculationsSubMenu(mb);
    addFundUniverseAnalysisSubMenu(mb);
    mb.addSeparator();
    // Portfolio internal returns, equity attribution and fixed income attribution form one group.
    // The equity and fixed income helpers both open ExecutionCalculMoIFrame, built through
    // different Builder factories.
    addPortfolioInternalReturnsSubMenu(mb);
    addEquityAttributionSubMenu(mb);
    addFixedIncomeAttributionCalculationsSubMenu(mb);
    mb.addSeparator();
    addAssetAllocationSubMenu(mb);

    mb.addSeparator();
    // The IRR submenu sits alone between two separators.
    addIrrSubMenu(mb);

    mb.addSeparator();

    // The four risk submenus are grouped together. Only ex-ante and ex-post set explicit key-code
    // mnemonics, X and P, on their submenu headers.
    addExAnteRiskSubMenu(mb);
    addExAnteMultifactorRiskSubMenu(mb);
    addExPostRiskSubMenu(mb);
    addAmpereRiskSubMenu(mb);

    mb.addSeparator();
    addResultsReconciliationsSubMenu(mb);

    mb.addSeparator();
    addGuiseIndicatorSubMenu(mb);
    mb.addSeparator();

    // The two GIPS submenus come last, after the final separator, and each ends with its own
    // recalculation item.
    addGipsPortofioReturnsSubMenu(mb);
    addGipsIndicatorsSubMenu(mb);

    // Closes the top menu entered above, pairing with the enterMenu call at the start of this
    // method.
    mb.leave();
  }

  /**
   * Builds the GIPS results submenu: two launch items, two review items, then a separated
   * recalculation item. The two launch items share the LAUNCH_GIPS_CALCULATION right and the same
   * icon, and differ only in the frame builder: initWithoutHistoric versus initWithHistoric. Only
   * the first goes into the "composite" toolbar. The two review items open MoFollowUpFrameBuilder
   * frames, each with its own numeric argument and its own follow-up right, so a user may be
   * granted one without the other.
   */
  private static void addGipsIndicatorsSubMenu(MenuBarBuilder mb) {
    // Each newMenuItem call starts a new item, and the calls after it configure that item until
    // the next newMenuItem, addSeparator or leave. The Frame passed to add() supplies what the
    // item opens.
    mb.enterSubMenu("gips.results")
      .newMenuItem("run.gipsComputeResults", "GIPS_COMPUTE_RESULTS")
        .ellipse()
        .setIcon("gips.compositeIndicators.run")
        .setDesc("gipsComputeResults")
        .setRight(TechUnitRightType.LAUNCH_GIPS_CALCULATION)
        .putInToolBar("composite", 2)
        .setScreenCode(ScreenCodesType.LAUNCH_GIPS_RESULTS)
        .add(Frame.single(LaunchGipsComputeResultsFrameBuilder.initWithoutHistoric()))
      .newMenuItem("run.gipsComputeResults.historic", "GIPS_COMPUTE_HISTORICAL_RESULTS")
        .ellipse()
        .setIcon("gips.compositeIndicators.run")
        .setDesc("gipsComputeResults.historic")
        .setRight(TechUnitRightType.LAUNCH_GIPS_CALCULATION)
        .setScreenCode(ScreenCodesType.LAUNCH_GIPS_HISTORIC_RESULTS)
        .add(Frame.single(LaunchGipsComputeResultsFrameBuilder.initWithHistoric()))
      .newMenuItem("Review", "GIPS_COMPUTE_RESULTS_FOLLOW_UP")
        .ellipse()
        .setIcon("action.followup")
        .setRight(TechUnitRightType.GIPS_CALCULATION_FOLLOW_UP)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.GIPS_REVIEW_RESULTS)
        .add(Frame.single(MoFollowUpFrameBuilder.init(344)))
      .newMenuItem("Review.aum", "GIPS_COMPUTE_AUM_FOLLOW_UP")
        .ellipse()
        .setIcon("action.followup")
        .setRight(TechUnitRightType.GIPS_AUM_CALCULATION_FOLLOW_UP)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.GIPS_REVIEW_AUM_RESULTS)
        .add(Frame.single(MoFollowUpFrameBuilder.init(347)))
      .addSeparator()
      .newMenuItem("recalculate.results", "RECALCULATE_GIPS_COMPOSITE_AND_FIRM")
        .ellipse()
        .setRight(TechUnitRightType.NO_RIGHT_DEFINED)
        .setIcon("gips.compositeIndicators.run")
        .setDesc("recalculate.results")
        .ellipse()
        .setScreenCode(ScreenCodesType.RECALCULATE_GIPS_COMPOSITE_AND_FIRM)
        .add(Frame.single(RecomputeCompositeAndFirmIFrame.class))
      .leave();
  }

  /**
   * Builds the GIPS portfolio returns submenu with an execution item, a review item and a
   * separated recalculation item. Execution and recalculation both require
   * LAUNCH_GIPS_PORTFOLIO_RETURNS and share an icon, so granting that right exposes both. The
   * review item needs GIPS_PORTFOLIO_RETURNS_FOLLOW_UP instead. The execution item joins the
   * "composite" toolbar with argument 0, while the GIPS results item uses 2 for the same toolbar.
   */
  private static void addGipsPortofioReturnsSubMenu(MenuBarBuilder mb) {
    mb.enterSubMenu("gips.portfolioReturns")
      .newMenuItem("Execution", "GIPS_COMPUTE_PORTFOLIO_RETURNS")
        .ellipse()
        .setIcon("gips.portfolioReturns.run")
        .setDesc("gipsComputeData")
        .setRight(TechUnitRightType.LAUNCH_GIPS_PORTFOLIO_RETURNS)
        .putInToolBar("composite", 0)
        .setScreenCode(ScreenCodesType.LAUNCH_GIPS_PORTFOLIO_RETURNS)
        .add(Frame.single(LaunchGipsComputePortfolioReturnsFrame.class))
      .newMenuItem("Review", "GIPS_COMPUTE_PORTFOLIO_RETURNS_FOLLOW_UP")
        .ellipse()
        .setIcon("action.followup")
        .setRight(TechUnitRightType.GIPS_PORTFOLIO_RETURNS_FOLLOW_UP)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.GIPS_REVIEW_PORTFOLIO_RETURNS)
        .add(Frame.single(MoFollowUpFrameBuilder.init(340)))
      .addSeparator()
      .newMenuItem("recalculate.results", "RECALCULATE_GIPS_PORTFOLIO_RETURN ")
        .ellipse()
        .setRight(TechUnitRightType.LAUNCH_GIPS_PORTFOLIO_RETURNS)
        .setIcon("gips.portfolioReturns.run")
        .setDesc("recalculate.results")
        .ellipse()
        .setScreenCode(ScreenCodesType.RECALCULATE_GIPS_PORTFOLIO_RETURNS)
        .add(Frame.single(RecomputePortfolioReturnsIFrame.class))
      .leave();
  }

  /**
   * Builds the guise indicator submenu, with the G mnemonic, containing an execution item on
   * mnemonic U and a review item. Like most review items in this file, the review item takes its
   * mnemonic from the first character of the "menu.FollowUp.mnemonic" resource. That resource must
   * therefore be non-empty, because charAt(0) throws StringIndexOutOfBoundsException while the
   * menu is being built.
   */
  private static void addGuiseIndicatorSubMenu(MenuBarBuilder mb) {
    mb.enterSubMenu("guiseIndicator").setMenuMnemo(KeyEvent.VK_G)
        .newMenuItem("Execution", "GUISE_INDICATOR_EXEC_MENU_ACTION").ellipse().setIcon("action.running")
        .setDesc("guiseIndicatorLauncher").setRight(TechUnitRightType.LAUNCH_GUISE).setItemMnemo(KeyEvent.VK_U)
        .setScreenCode(ScreenCodesType.CALCULATIONS_GUISE_INDICATORS_RUN)
        .add(Frame.single(GuiseIndicatorLauncherIFrame.class))
        .newMenuItem("Review", "FOLLOW_UP_GUISE_INDICATOR_MENU_ACTION").ellipse().setIcon("action.followup")
        .setRight(TechUnitRightType.GUISE_FOLLOW_UP)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.CALCULATIONS_GUISE_INDICATORS_REVIEW)
        .add(Frame.single(MoFollowUpFrameBuilder.init(40)))
        .leave();
  }

  /**
   * Builds the results consistency check submenu. Its two items take their frames from the Checks
   * and CheckResults factories rather than from a frame class or MoFollowUpFrameBuilder. Each item
   * is guarded by its own right: LAUNCH_PTF_CHECK for execution and REVIEW_PTF_CHECK for
   * "Restitution". The header uses the no-argument setMenuMnemo(), as do the IRR, portfolio
   * internal returns and equity attribution headers.
   */
  private static void addResultsReconciliationsSubMenu(MenuBarBuilder mb) {
    mb.enterSubMenu("menu.results.consistency.check").setMenuMnemo()
        .newMenuItem("Execution", "ACTION_COMMAND_CHECK_PTF_POST_CALCUL").ellipse()
        .setIcon("action.running")
        .setRight(TechUnitRightType.LAUNCH_PTF_CHECK)
        .setScreenCode(ScreenCodesType.CALCULATIONS_RESULT_RECONCILIATION_RUN)
        .add(Frame.single(Checks.resultsReconciliation()))
        .newMenuItem("Restitution", "ACTION_COMMAND_RESULT_PTF_POST_CALCUL").ellipse()
        .setRight(TechUnitRightType.REVIEW_PTF_CHECK)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.CALCULATIONS_RESULT_RECONCILIATION_REVIEW)
        .add(Frame.single(CheckResults.resultsReconciliation()))
        .leave();
  }

  /**
   * Builds the ex-post risk submenu, with the P mnemonic. The execution item also gets the
   * Ctrl+Shift+R accelerator, so it can be opened from the keyboard without walking the menu. The
   * review item opens a follow-up frame built with its own numeric argument and guarded by
   * RISK_EX_POST_FOLLOW_UP.
   */
  private static void addExPostRiskSubMenu(MenuBarBuilder mb) {
    mb.enterSubMenu("RiskExpostCalcul").setMenuMnemo(KeyEvent.VK_P)
        .newMenuItem("Execution", "RISK_EXPOST_TREATMENT_MENU_ACTION").ellipse()
        .setIcon("action.running.expost").setDesc("RiskExPost.run")
        .setKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)
        .setRight(TechUnitRightType.LAUNCH_RISK_EX_POST)
        .setScreenCode(ScreenCodesType.CALCULATIONS_RISK_EX_POST_RUN)
        .setItemMnemo(KeyEvent.VK_U)
        .add(Frame.single(RiskExpostLauncherIFrame.class))
        .newMenuItem("Review", "RISK_EXPOST_FOLLOW_UP_ACTION").ellipse()
        .setIcon("action.followup.expost")
        .setRight(TechUnitRightType.RISK_EX_POST_FOLLOW_UP)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.CALCULATIONS_RISK_EX_POST_REVIEW)
        .add(Frame.single(MoFollowUpFrameBuilder.init(28))).leave();
  }

  /**
   * Builds the ex-ante risk submenu, with the X mnemonic, holding execution, simulation, matrix
   * management and review items, then a separator and the what-if item. Execution and simulation
   * share the same description key. Matrix management needs the same LAUNCH_RISK_EX_ANTE right as
   * execution, so a user holding that right sees both. What-if has its own RISK_EX_ANTE_WHAT_IF
   * right.
   */
  private static void addExAnteRiskSubMenu(MenuBarBuilder mb) {
    mb.enterSubMenu("riskExAnte").setMenuMnemo(KeyEvent.VK_X)
        .newMenuItem("Execution", "RISK_EXANTE_TREATMENT_MENU_ACTION").ellipse()
        .setIcon("action.running.exante").setDesc("RiskTreatmentFrame.risk.exAnte.run")
        .setRight(TechUnitRightType.LAUNCH_RISK_EX_ANTE).setItemMnemo(KeyEvent.VK_U)
        .setScreenCode(ScreenCodesType.CALCULATIONS_RISK_EX_ANTE_RUN)
        .add(Frame.single(RiskExAnteLauncherFrame.class))
        .newMenuItem("Simulation", "RISK_EXANTE_SIMULATION_MENU_ACTION").ellipse().setIcon("simulation.exante")
        .setDesc("RiskTreatmentFrame.risk.exAnte.run")
        .setRight(TechUnitRightType.LAUNCH_RISK_SIMULATION_EX_ANTE)
        .setScreenCode(ScreenCodesType.RISK_EXANTE_SIMULATION).setItemMnemo(KeyEvent.VK_U)
        .add(Frame.single(RiskExAnteSimulationFrame.class))
        .newMenuItem("riskExAnte.Matrix", "RISK_EXANTE_MATRIX_MENU_ACTION").ellipse().setIcon("matrix")
        .setDesc("riskExAnte.Matrix")
        .setRight(TechUnitRightType.LAUNCH_RISK_EX_ANTE)
        .setScreenCode(ScreenCodesType.RISK_EXANTE_MATRIX_MGNT)
        .add(Frame.single(RiskExAnteMatrixManagementFrame.class))
        .newMenuItem("Review", "RISK_EXANTE_FOLLOW_UP_ACTION").ellipse().setIcon("action.followup.exante")
        .setRight(TechUnitRightType.RISK_EX_ANTE_FOLLOW_UP)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.CALCULATIONS_RISK_EX_ANTE_REVIEW)
        .add(Frame.single(MoFollowUpFrameBuilder.init(25))).addSeparator()
        .newMenuItem("whatIf", "RISK_EXANTE_WHAT_IF_MENU_ACTION").ellipse().setIcon("whatIf")
        .setRight(TechUnitRightType.RISK_EX_ANTE_WHAT_IF)
        .setScreenCode(ScreenCodesType.CALCULATIONS_RISK_EX_ANTE_WHAT_IF)
        .add(Frame.single(RiskExAnteWhatIfFrame.class))
        .leave();
  }

  /**
   * Builds the multi-factor ex-ante risk submenu. Its audit item is one of only two items in this
   * file wrapped with Frame.many rather than Frame.single; the other is the fixed income audit.
   * The audit item shares LAUNCH_RISK_EX_ANTE_MULTI_FACTOR with the execution item, while the
   * review item has its own follow-up right.
   */
  private static void addExAnteMultifactorRiskSubMenu(MenuBarBuilder mb) {
    mb.enterSubMenu("riskExAnteMultiFactor")
        .newMenuItem("Execution", "RISK_EXANTE_MULTI_FACTOR_TREATMENT_MENU_ACTION").ellipse()
        .setIcon("action.running.exanteMultiFactor").setDesc("RiskTreatmentFrame.risk.multiFactorExAnte.run")
        .setRight(TechUnitRightType.LAUNCH_RISK_EX_ANTE_MULTI_FACTOR)
        .setItemMnemo(KeyEvent.VK_U)
        .setScreenCode(ScreenCodesType.CALCULATIONS_RISK_EX_ANTE_MULTI_FACTOR_RUN)
        .add(Frame.single(RiskMultiFactorLauncherFrame.class))
        .newMenuItem("Audit", "RISK_EXANTE_MULTI_FACTOR_AUDIT_MENU_ACTION").ellipse()
        .setIcon("audit.exante.multifactor.risk").setDesc("RiskTreatmentFrame.risk.multiFactorExAnte.audit")
        .setRight(TechUnitRightType.LAUNCH_RISK_EX_ANTE_MULTI_FACTOR)
        .setItemMnemo(KeyEvent.VK_U)
        .setScreenCode(ScreenCodesType.CALCULATIONS_RISK_EX_ANTE_MULTI_FACTOR_AUDIT)
        .add(Frame.many(RiskExAnteMultiFactorAuditLauncherFrame.class))
        .newMenuItem("Review", "RISK_EXANTE_MULTI_FACTOR_FOLLOW_UP_MENU_ACTION").ellipse()
        .setIcon("action.followup").setRight(TechUnitRightType.RISK_EX_ANTE_MULTI_FACTOR_FOLLOW_UP)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.CALCULATIONS_RISK_EX_ANTE_MULTI_FACTOR_REVIEW)
        .add(Frame.single(MoFollowUpFrameBuilder.init(414)))
        .leave();
  }

  /**
   * Builds the Ampere risk submenu with an execution item and a review item. Neither the header
   * nor either item sets a mnemonic or accelerator.
   */
  private static void addAmpereRiskSubMenu(MenuBarBuilder mb) {
    mb.enterSubMenu("riskAmpere")
        .newMenuItem("Execution", "RISK_AMPERE_TREATMENT_MENU_ACTION").ellipse()
        .setIcon("action.running.ampere").setDesc("RiskTreatmentFrame.risk.ampere.run")
        .setRight(TechUnitRightType.LAUNCH_RISK_AMPERE)
        .setScreenCode(ScreenCodesType.CALCULATIONS_RISK_AMPERE_RUN)
        .add(Frame.single(RiskAmpereLauncherIFrame.class))
        .newMenuItem("Review", "RISK_AMPERE_FOLLOW_UP_MENU_ACTION").ellipse().setIcon("action.followup.ampere")
        .setRight(TechUnitRightType.RISK_AMPERE_FOLLOW_UP)
        .setScreenCode(ScreenCodesType.CALCULATIONS_RISK_AMPERE_REVIEW)
        .add(Frame.single(MoFollowUpFrameBuilder.init(408))).leave();
  }

  /**
   * Builds the fixed income attribution submenu, whose header mnemonic is the first character of
   * the "menu.fia.mnemonic" resource. Execution, simulation and audit all go into the "fia"
   * toolbar. Execution also gets Ctrl+Shift+F and opens the frame from
   * ExecutionCalculMoIFrame.Builder.fia(), the same frame class the equity submenu builds with
   * Builder.equity(). The audit item pairs Frame.many and AuditTauxFrame with the no-argument
   * setItemMnemo().
   */
  private static void addFixedIncomeAttributionCalculationsSubMenu(MenuBarBuilder mb) {
    mb.enterSubMenu("menu.attrib_taux")
        .setMenuMnemo(ATRResource.getString("menu.fia.mnemonic").charAt(0))
        .newMenuItem("Execution", "EXECUTION_ATTRIBUTION_TAUX_MENU_ACTION")
        .ellipse()
        .setIcon("action.running.fia")
        .setKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)
        .setRight(TechUnitRightType.LAUNCH_FIA)
        .setDesc("CalculExecutionTaux", "CalculExecutionTaux")
        .putInToolBar("fia")
        .setScreenCode(ScreenCodesType.CALCULATIONS_FIA_RUN)
        .setItemMnemo(KeyEvent.VK_U)
        .add(Frame.single(ExecutionCalculMoIFrame.Builder.fia()))
        .newMenuItem("Simulation", "SIMULATION_FIA_MENU_ACTION").ellipse().setIcon("simulation.fia")
        .putInToolBar("fia")
        .setRight(TechUnitRightType.LAUNCH_FIA_SIMULATION)
        .setScreenCode(ScreenCodesType.CALCULATIONS_FIA_SIMULATION)
        .setItemMnemo(KeyEvent.VK_S)
        .add(Frame.single(FixedIncomeSimulationIFrame.class))
        .newMenuItem("Audit", "AUDIT_CALCUL_TAUX_MENU_ACTION")
        .ellipse()
        .setIcon("audit.fia")
        .setRight(TechUnitRightType.AUDIT_FIA)
        .setDesc("AuditCalculTaux.audit")
        .putInToolBar("fia")
        .setScreenCode(ScreenCodesType.CALCULATIONS_FIA_AUDIT)
        .setItemMnemo()
        .add(Frame.many(AuditTauxFrame.class))
        .newMenuItem("Review", "FOLLOW_UP_RATE_MENU_ACTION").ellipse().setIcon("action.followup.fia")
        .setRight(TechUnitRightType.FIA_FOLLOW_UP)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.CALCULATIONS_FIA_REVIEW)
        .add(Frame.single(MoFollowUpFrameBuilder.init(29)))
        .leave();
  }

  /**
   * Builds the IRR submenu. The execution item uses mnemonic I, goes into the "irr" toolbar and
   * opens ExecutionCalculIrrMoIFrame; the review item is guarded by IRR_FOLLOW_UP.
   */
  private static void addIrrSubMenu(MenuBarBuilder mb) {
    mb.enterSubMenu("menu.irr_action").setMenuMnemo()
        .newMenuItem("Execution", "IRR_MENU_ACTION").ellipse()
        .setDesc("menus.calcul.irr")
        .putInToolBar("irr")
        .setIcon("irr.run")
        .setRight(TechUnitRightType.LAUNCH_IRR)
        .setScreenCode(ScreenCodesType.CALCULATIONS_IRR_RUN).setItemMnemo(KeyEvent.VK_I)
        .add(Frame.single(ExecutionCalculIrrMoIFrame.class))
        .newMenuItem("Review", "FOLLOW_UP_IRR_MENU_ACTION").ellipse().setIcon("action.followup.brinson")
        .setRight(TechUnitRightType.IRR_FOLLOW_UP)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.IRR_REVIEW).add(Frame.single(MoFollowUpFrameBuilder.init(487)))
        .leave();
  }

  /**
   * Builds the fund universe analysis submenu, which holds a single execution item. Its header
   * mnemonic is read from the "menu.fund.universe.analysis.mnemonic" resource, which must be
   * non-empty for the same charAt(0) reason as the follow-up mnemonic.
   */
  private static void addFundUniverseAnalysisSubMenu(MenuBarBuilder mb) {
    mb.enterSubMenu("menu.fund.universe.analysis").setMenuMnemo(ATRResource.getString("menu.fund.universe.analysis.mnemonic").charAt(0))
        .newMenuItem("Execution", "FUND_UNIVERSE_ANALYSIS_EXECUTION_MENU_ACTION").ellipse()
        .setIcon("action.running.fua")
        .setRight(TechUnitRightType.FUND_UNIVERSE_ANALYSIS_CALCULATION)
        .setDesc("fund.universe.analysis.calculation")
        .setScreenCode(ScreenCodesType.FUND_UNIVERSE_ANALYSIS_CALCULATION)
        .setItemMnemo(KeyEvent.VK_U)
        .add(Frame.single(FundUniverseAnalysisCalculationIFrame.class))
        .leave();
  }

  /**
   * Builds the external performances submenu, the first one under the menu. It holds execution and
   * simulation items that both join the "total.return" toolbar, a review item, and a separated
   * recalculation item. The review item is the only one in this file that calls
   * MoFollowUpFrameBuilder.init with an Integer array plus a separate value instead of a single
   * int. Recalculation requires LAUNCH_TOTAL_RETURN, the same right as execution, and reuses its
   * icon.
   */
  private static void addTotalReturnsAndStatisticsCalculationsSubMenu(MenuBarBuilder mb) {
    mb.enterSubMenu("External.Performances")
        .setMenuMnemo(ATRResource.getString("menu.External.Performances.mnemonic").charAt(0))
        .newMenuItem("Execution", "EXTERNAL_PERF_EXEC_MENU_ACTION").ellipse()
        .setIcon("runTotalReturn")
        .setDesc("externalPerfLauncher")
        .putInToolBar("total.return")
        .setRight(TechUnitRightType.LAUNCH_TOTAL_RETURN)
        .setItemMnemo(KeyEvent.VK_U)
        .setScreenCode(ScreenCodesType.CALCULATIONS_TOTAL_RETURN_AND_STATISTICS_RUN)
        .add(Frame.single(TotalReturnLauncherIFrame.class))
        .newMenuItem("Simulation", "EXTERNAL_PERF_SIMU_MENU_ACTION").ellipse()
        .setIcon("simulationTotalReturn")
        .setDesc("Simulation")
        .ellipse()
        .putInToolBar("total.return")
        .setRight(TechUnitRightType.TOTAL_RETURN_SIMULATION)
        .setItemMnemo(KeyEvent.VK_S)
        .setScreenCode(ScreenCodesType.CALCULATIONS_TOTAL_RETURN_AND_STATISTICS_SIMULATION)
        .add(Frame.single(TotalReturnLauncherSimulationIFrame.class))
        .newMenuItem("Review", "FOLLOW_UP_EXTERNAL_PERF_MENU_ACTION").ellipse()
        .setIcon("action.followup")
        .setRight(TechUnitRightType.TOTAL_RETURN_FOLLOW_UP)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.CALCULATIONS_TOTAL_RETURN_AND_STATISTICS_REVIEW)
        .add(Frame.single(MoFollowUpFrameBuilder.init(new Integer[] { 31,
                                                                      412},
                                                      413)))
        .addSeparator()
        .newMenuItem("recalculate.results", "RECALCULATE_TOTAL_RETURN")
        .ellipse()
        .setRight(TechUnitRightType.LAUNCH_TOTAL_RETURN)
        .setIcon("runTotalReturn")
        .setDesc("recalculate.results")
        .ellipse()
        .setScreenCode(ScreenCodesType.RECALCULATE_TOTAL_RETURN)
        .add(Frame.single(RecomputeTotalReturnStatisticsIFrame.class))
        .leave();
  }

  /**
   * Builds the portfolio internal returns submenu with one execution item. The item gets the
   * Ctrl+Shift+P accelerator, goes into the "picon" toolbar, requires the
   * LAUNCH_PORTFOLIO_DECOMPOSED_PERFORMANCE right and opens LaunchPortfolioInternalReturnsIFrame.
   */
  private static void addPortfolioInternalReturnsSubMenu(MenuBarBuilder mb) {
    mb.enterSubMenu("menu.portfolio.decomposed.performance").setMenuMnemo()
      .newMenuItem("Execution", "EXECUTION_PORTFOLIO_RETURNS_ACTION_MENU_ACTION").ellipse()
      .setIcon("Icon.run-decomposed.performances")
      .setKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)
      .setDesc("CalculExecutionPortfolioDecomposedPerformance", "CalculExecutionPortfolioDecomposedPerformance")
      .putInToolBar("picon")
      .setRight(TechUnitRightType.LAUNCH_PORTFOLIO_DECOMPOSED_PERFORMANCE)
      .setScreenCode(ScreenCodesType.CALCULATIONS_PORTFOLIO_DECOMPOSED_PERFORMANCE)
      .add(Frame.single(LaunchPortfolioInternalReturnsIFrame.class))
    .leave();
  }

  /**
   * Builds the equity attribution submenu with execution (Ctrl+Shift+A, mnemonic U), simulation
   * (mnemonic S) and review items. Execution and simulation share the "eqa" toolbar but need
   * different rights, LAUNCH_EQUITY_ATTRIBUTION and LAUNCH_EQUITY_SIMULATION. Execution opens the
   * frame from ExecutionCalculMoIFrame.Builder.equity().
   */
  private static void addEquityAttributionSubMenu(MenuBarBuilder mb) {
    mb.enterSubMenu("menu.attrib_action").setMenuMnemo()
        .newMenuItem("Execution", "EXECUTION_ATTRIBUTION_ACTION_MENU_ACTION").ellipse()
        .setIcon("action.running.brinson")
        .setKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)
        .setDesc("CalculExecutionAction", "CalculExecutionAction")
        .putInToolBar("eqa")
        .setRight(TechUnitRightType.LAUNCH_EQUITY_ATTRIBUTION)
        .setScreenCode(ScreenCodesType.CALCULATIONS_BRINSON_ATTRIBUTION_RUN)
        .setItemMnemo(KeyEvent.VK_U)
        .add(Frame.single(ExecutionCalculMoIFrame.Builder.equity()))
        .newMenuItem("Simulation", "SIMULATION_ATTRIBUTION_MENU_ACTION").ellipse().setIcon("simulation.brinson")
        .putInToolBar("eqa")
        .setRight(TechUnitRightType.LAUNCH_EQUITY_SIMULATION)
        .setScreenCode(ScreenCodesType.CALCULATIONS_BRINSON_ATTRIBUTION_SIMU).setItemMnemo(KeyEvent.VK_S)
        .add(Frame.single(EquitySimulationIFrame.class))
        .newMenuItem("Review", "FOLLOW_UP_ATTRIBUTION_MENU_ACTION").ellipse().setIcon("action.followup.brinson")
        .setRight(TechUnitRightType.EQUITY_ATTRIBUTION_FOLLOW_UP)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.CALCULATIONS_BRINSON_ATTRIBUTION_REVIEW)
        .add(Frame.single(MoFollowUpFrameBuilder.init(3)))
        .leave();
  }

  /**
   * Builds the asset allocation submenu, with the A mnemonic, holding launcher, simulation and
   * review items. The launcher uses "AA02" for its icon and description, and the simulation item
   * uses "AA05"; both join the "AA" toolbar. All three items take their screen codes from the
   * REPORTING_ASSET_ALLOCATION group of ScreenCodesType.
   */
  private static void addAssetAllocationSubMenu(MenuBarBuilder mb) {
    mb.enterSubMenu("assetAllocation").setMenuMnemo(KeyEvent.VK_A)
        .newMenuItem("AA02.menu", "ASSET_ALLOCATION_LAUNCHER_ACTION").ellipse().setIcon("AA02").setDesc("AA02")
        .putInToolBar("AA")
        .setRight(TechUnitRightType.LAUNCH_ASSET_ALLOCATION)
        .setItemMnemo(KeyEvent.VK_U)
        .setScreenCode(ScreenCodesType.REPORTING_ASSET_ALLOCATION_RUN)
        .add(Frame.single(AssetAllocationLauncherIFrame.class))
        .newMenuItem("Simulation", "ASSET_ALLOCATION_SIMULATION_LAUNCHER_ACTION").ellipse().setIcon("AA05").setDesc("AA05")
        .putInToolBar("AA")
        .setRight(TechUnitRightType.LAUNCH_ASSET_ALLOCATION_SIMULATION)
        .setScreenCode(ScreenCodesType.REPORTING_ASSET_ALLOCATION_SIMULATION)
        .add(Frame.single(AssetAllocationSimulationLauncherIFrame.class))
        .newMenuItem("Review", "ASSET_ALLOCATION_LAUNCHER_FOLLOW_UP_ACTION").ellipse().setIcon("action.followup.brinson")
        .setRight(TechUnitRightType.ASSET_ALLOCATION_FOLLOW_UP)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.REPORTING_ASSET_ALLOCATION_REVIEW)
        .add(Frame.single(MoFollowUpFrameBuilder.init(62)))
        .leave();
  }
}
