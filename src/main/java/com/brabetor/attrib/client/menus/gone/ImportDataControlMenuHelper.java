/*
 * Builds the import and data-control menu of the client menu bar through one fluent builder chain.
 * addImportDataControlSubMenu opens a top-level menu and then calls four private helpers in turn:
 * import, missing-data checks, pre-calculation and consistency checks. It then appends the
 * additional-process item and closes the menu. Every helper works on the same MenuBarBuilder taken
 * from the GOneMenuBuilder and matches each enterSubMenu it makes with a leave(), so the order of
 * the helper calls sets the order of the submenus. Each item gets a label, an action command, an
 * icon, one or more TechUnitRightType rights, a ScreenCodesType and the frame it opens.
 */
package com.brabetor.attrib.client.menus.gone;

import com.brabetor.attrib.client.menus.GOneMenuBuilder;
import com.brabetor.attrib.client.menus.functors.CheckResults;
import com.brabetor.attrib.client.menus.functors.Checks;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.checks.gips.CompositeCheckResultsIFrame;
import com.brabetor.client.checks.gips.LaunchCompositeChecksFrame;
import com.brabetor.client.datamgt.benchmark.valuation.LaunchBmkValuationIFrame;
import com.brabetor.client.datamgt.integration.LaunchIndexCoefIntegrationFrame;
import com.brabetor.client.datamgt.integration.mixedsources.MixedSourcesAnalyticsGenerationLauncherIFrame;
import com.brabetor.client.datamgt.integration.versioning.InstrumentVersioningLauncherIFrame;
import com.brabetor.client.datamgt.portfolio.precalcul.LaunchBackfillIFrame;
import com.brabetor.client.datamgt.portfolio.precalcul.LaunchDoubleCountingIFrame;
import com.brabetor.client.datamgt.portfolio.precalcul.LaunchIntegrationOSTIFrame;
import com.brabetor.client.di.DILaunchFrame;
import com.brabetor.client.di.audit.DIDashboardAuditFrame;
import com.brabetor.client.impact.impact.recompute.LaunchRecomputeValuationsFrame;
import com.brabetor.client.tech.additionnalprocess.AdditionnalProcessIFrame;
import com.brabetor.client.tech.processes.followup.MoFollowUpFrameBuilder;
import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

/**
 * Holds no state; all members are static and only build menu entries on the builder passed in.
 */
public class ImportDataControlMenuHelper {


  /**
   * The enterMenu call below is paired with the leave() that ends the final chain, and the four
   * helpers between them balance their own enter and leave calls, so the additional-process item
   * is added back at this menu's level.
   */
  public static void addImportDataControlSubMenu(GOneMenuBuilder gOneMenuBuilder) {
    gOneMenuBuilder.getMenuBarBuilder().enterMenu("menu.check_datas").setMenuMnemo(73);

    // This helper takes the MenuBarBuilder itself rather than the GOneMenuBuilder; it is called
    // first, so the import submenu precedes the check and preparation submenus.
    addImportSubMenu(gOneMenuBuilder.getMenuBarBuilder());
    addMissingDataControlsSubMenu(gOneMenuBuilder);
    addPreCalculationSubMenu(gOneMenuBuilder);
    // Called last of the four; its closing leave() is a separate statement at the end of the
    // method, so editing the chain and that statement must keep them paired.
    addDataConsistencyControslSubMenu(gOneMenuBuilder);

    // After a separator, adds the additional-process item guarded by ADDITIONAL_PROCESS; the
    // trailing leave() pairs with enterMenu("menu.check_datas").
    gOneMenuBuilder.getMenuBarBuilder().addSeparator().newMenuItem("menu.treatment_complementary", "SQL_TREATMENT_PARAM_MENU_ACTION").
        ellipse().setRight(TechUnitRightType.ADDITIONAL_PROCESS).setIcon("additionnalTreatment").setItemMnemo(84).
        setScreenCode(ScreenCodesType.DATA_PRESENCE_USER_DEFINED_PROCESS).add(Frame.single(AdditionnalProcessIFrame.class)).
        leave();
  }

  /**
   * Adds one submenu with an Execution item that opens Checks.dataAvailability() and a Restitution
   * item that opens CheckResults.dataAvailability(). Both the portfolio and the index rights are
   * passed to setRight for each item: launch rights for Execution and review rights for
   * Restitution.
   */
  private static void addMissingDataControlsSubMenu(final GOneMenuBuilder gOneMenuBuilder) {
    // The Restitution mnemonic is the first character of the menu.FollowUp.mnemonic resource, and
    // every follow-up item in this class uses it the same way. charAt(0) throws
    // StringIndexOutOfBoundsException while the menu is being built if that resource is empty.
    gOneMenuBuilder.getMenuBarBuilder().enterSubMenu("menu.data.checks").setMenuMnemo().
        newMenuItem("Execution", "ACTION_COMMAND_CHECK_PTF_POST_LOAD").
        ellipse().setIcon("run.check").setRight(TechUnitRightType.LAUNCH_PTF_CHECK, TechUnitRightType.LAUNCH_INDEX_CHECK).
        setScreenCode(ScreenCodesType.IMPORT_MISSING_DATA_CONTROL_RUN).add(Frame.single(Checks.dataAvailability()))
        .newMenuItem("Restitution", "ACTION_COMMAND_RESULT_PTF_POST_LOAD")
        .ellipse().setIcon("results.check")
        .setRight(TechUnitRightType.REVIEW_PTF_CHECK, TechUnitRightType.REVIEW_INDEX_CHECK)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).setScreenCode(ScreenCodesType.IMPORT_MISSING_DATA_CONTROL_RESULT).add(Frame.single(CheckResults.dataAvailability()))
        .leave();

  }

  /**
   * Builds a consistency-check submenu holding two nested submenus with a separator between them.
   * The portfolio/index submenu reuses the missing-data rights but opens Checks.dataConsistency()
   * and CheckResults.dataConsistency(). The GIPS submenu opens LaunchCompositeChecksFrame and
   * CompositeCheckResultsIFrame under its own GIPS rights.
   */
  private static void addDataConsistencyControslSubMenu(final GOneMenuBuilder gOneMenuBuilder) {
    // This chain enters three submenu levels but calls leave() only twice, once after each nested
    // submenu; the outer menu.data.consistency.checks level is paired with the separate leave() at
    // the end of the method.
    gOneMenuBuilder.getMenuBarBuilder().enterSubMenu("menu.data.consistency.checks").setMenuMnemo().
        enterSubMenu("check.portfolio.index").
        newMenuItem("Execution", "ACTION_COMMAND_CHECK_PTF_PRE_CALCUL").
        ellipse().setIcon("run.check").setRight(TechUnitRightType.LAUNCH_PTF_CHECK, TechUnitRightType.LAUNCH_INDEX_CHECK).
        setScreenCode(ScreenCodesType.DATA_PRESENCE_PTF_INDEX_RUN).add(Frame.single(Checks.dataConsistency()))
        .newMenuItem("Restitution", "ACTION_COMMAND_RESULT_PTF_PRE_CALCUL")
        .ellipse().setIcon("results.check")
        .setRight(TechUnitRightType.REVIEW_PTF_CHECK, TechUnitRightType.REVIEW_INDEX_CHECK)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.DATA_PRESENCE_PTF_INDEX_RESULT).add(Frame.single(CheckResults.dataConsistency())).leave().
        addSeparator().
        enterSubMenu("menu.check.gips").setMenuMnemo()
        .newMenuItem("Execution", "ACTION_COMMAND_CHECK_GIPS")
        .ellipse().setIcon("run.check.gips")
        .setRight(TechUnitRightType.LAUNCH_GIPS_CHECK).setScreenCode(ScreenCodesType.GIPS_CHECK_RUN).add(Frame
                                                                                                             .single(LaunchCompositeChecksFrame.class)).newMenuItem("Restitution", "ACTION_COMMAND_RESULT_CHECK_GIPS").ellipse()
        .setIcon("results.check.gips")
        .setRight(TechUnitRightType.REVIEW_GIPS_CHECK).setScreenCode(ScreenCodesType.GIPS_CHECK_RESULTS)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .add(Frame.single(CompositeCheckResultsIFrame.class)).leave();

    // Pairs with enterSubMenu("menu.data.consistency.checks"); without it the enter and leave
    // calls made by addImportDataControlSubMenu would no longer balance.
    gOneMenuBuilder.getMenuBarBuilder().leave();
  }

  /**
   * Builds the preparation submenu from five nested Execution/Review submenus: position
   * adjustment, backfill, double counting, index coefficients and benchmark valuation. A separator
   * comes before the index coefficient submenu and another before a standalone
   * recalculate-valuations item. Each Execution item opens its own launcher frame. Each Review
   * item opens a frame from MoFollowUpFrameBuilder.init, and these differ only in the integer
   * passed to it.
   */
  private static void addPreCalculationSubMenu(final GOneMenuBuilder gOneMenuBuilder) {
    // Each nested submenu is closed by its own leave() before the next one opens, and the leave()
    // after the recalculate item pairs with enterSubMenu("menu.preparation").
    // menu.integration.doubleCounting is the only nested submenu here without a setMenuMnemo call.
    // The index coefficient Execution item is the only one in this class registered with
    // Frame.many rather than Frame.single.
    gOneMenuBuilder.getMenuBarBuilder().enterSubMenu("menu.preparation").setMenuMnemo().
        enterSubMenu("menu.integration.positionAjustment").setMenuMnemo(86).
        newMenuItem("Execution", "POSITION_AJUSTMENT_INTEGRATION_MENU_ACTION").ellipse().setIcon("action_treatment").
        setRight(TechUnitRightType.LAUNCH_VALO_ADJUST).
        setItemMnemo(85).setScreenCode(ScreenCodesType.IMPORT_PRECALCUL_PORTFOLIO_ADJUSTMENT_RUN).add(Frame.single(LaunchIntegrationOSTIFrame.class))
        .newMenuItem("Review", "FOLLOW_INTEG_OST_MENU_ACTION")
        .ellipse().setIcon("action.followup")
        .setRight(TechUnitRightType.VALO_ADJUST_FOLLOW_UP)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.IMPORT_PRECALCUL_PORTFOLIO_ADJUSTMENT_REVIEW).add(Frame.single(MoFollowUpFrameBuilder.init(32)))
        .leave().
        enterSubMenu("menu.backfill").setMenuMnemo(66).
        newMenuItem("Execution", "BACKFILL_MENU_ACTION").ellipse().setIcon("action_treatment").
        setRight(TechUnitRightType.LAUNCH_BACKFILL).
        setItemMnemo(85).setScreenCode(ScreenCodesType.IMPORT_PRECALCUL_BACKFILL_RUN).add(Frame.single(LaunchBackfillIFrame.class)).
        newMenuItem("Review", "FOLLOW_BACKFILL_MENU_ACTION")
        .ellipse().setIcon("action.followup")
        .setRight(TechUnitRightType.BACKFILL_FOLLOW_UP)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.IMPORT_PRECALCUL_BACKFILL_REVIEW).add(Frame.single(MoFollowUpFrameBuilder.init(3222)))
        .leave().
        enterSubMenu("menu.integration.doubleCounting").
        newMenuItem("Execution", "PORTFOLIO_DOUBLE_COUNTING_MENU_ACTION").ellipse().setIcon("action_treatment").
        setRight(TechUnitRightType.LAUNCH_PTF_DOUBLE_COUNTING).
        setItemMnemo(85).setScreenCode(ScreenCodesType.IMPORT_PRECALCUL_PORTFOLIO_DOUBLE_COUNTING_RUN).add(Frame.single(LaunchDoubleCountingIFrame.class))
        .newMenuItem("Review", "FOLLOW_PORTFOLIO_DOUBLE_COUNTING_MENU_ACTION")
        .ellipse().setIcon("action.followup")
        .setRight(TechUnitRightType.PTF_DOUBLE_COUNTING_FOLLOW_UP)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.IMPORT_PRECALCUL_PORTFOLIO_DOUBLE_COUNTING_REVIEW)
        .add(Frame.single(MoFollowUpFrameBuilder.init(60)))
        .leave().addSeparator().
        enterSubMenu("menu.integration.indexCoef").setMenuMnemo(73)
        .newMenuItem("Execution", "INDEX_COEF_MENU_ACTION")
        .ellipse().setIcon("action_treatment")
        .setRight(TechUnitRightType.LAUNCH_INDEX_ADJUST)
        .setScreenCode(ScreenCodesType.IMPORT_PRECALCUL_INDEX_ADJUSTMENT_RUN)
        .setItemMnemo(85).add(Frame.many(LaunchIndexCoefIntegrationFrame.class)).
        newMenuItem("Review", "INDEX_COEF_MENU_FOLLOW_ACTION")
        .ellipse().setIcon("action.followup")
        .setRight(TechUnitRightType.INDEX_ADJUST_FOLLOW_UP)
        .setScreenCode(ScreenCodesType.IMPORT_PRECALCUL_INDEX_ADJUSTMENT_REVIEW)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .add(Frame.single(MoFollowUpFrameBuilder.init(300001))).leave()
        .enterSubMenu("Valorization").setMenuMnemo(66)
        .newMenuItem("Execution", "BENCHMARK_VALORISATION_EXECUTION")
        .ellipse().setIcon("action_treatment")
        .setRight(TechUnitRightType.LAUNCH_BENCHMARK_VALO)
        .setScreenCode(ScreenCodesType.IMPORT_PRECALCUL_BMK_VALUATION_RUN)
        .setItemMnemo(85).add(Frame.single(LaunchBmkValuationIFrame.class)).
        newMenuItem("Review", "BENCHMARK_VALORISATION_FOLLOW")
        .ellipse().setIcon("action.followup")
        .setRight(TechUnitRightType.BENCHMARK_VALO_FOLLOW_UP)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.IMPORT_PRECALCUL_BMK_VALUATION_REVIEW)
        .add(Frame.single(MoFollowUpFrameBuilder.init(11))).leave()
        .addSeparator()
        .newMenuItem("impact.recalculate.valuations", "RECALCULATE_VALUATIONS_ACTION")
        .ellipse().setIcon("action_treatment")
        .setRight(TechUnitRightType.LAUNCH_RECALCULATE_VALUATIONS)
        .setScreenCode(ScreenCodesType.IMPORT_PRECALCUL_RECALCULATE_VALUATIONS_RUN)
        .add(Frame.single(LaunchRecomputeValuationsFrame.class)).leave()
    ;
  }

  /**
   * Builds the import submenu, starting with the data-import Execution and Audit items, which are
   * also placed in the data.import toolbar at 1 and 2. After a separator come two nested
   * Execution/Review submenus, for instrument generation and mixed-sources analytics. In each
   * nested pair both items pass the same right to setRight, and the Review item makes no
   * setItemMnemo call.
   */
  private static void addImportSubMenu(final MenuBarBuilder menuBarBuilder) {
    // The chain ends with leave().leave(): the first closes MixedSourcesAnalyticsGeneration and
    // the second pairs with enterSubMenu("menu.import"), so this helper balances without a
    // separate closing statement.
    menuBarBuilder.enterSubMenu("menu.import").setMenuMnemo(73).newMenuItem("Execution", "DI_LAUNCH_MENU_ACTION")
        .ellipse().setRight(TechUnitRightType.LAUNCH_DATA_IMPORT).setIcon("action.running")
        .setItemMnemo(85).putInToolBar("data.import", 1)
        .setScreenCode(ScreenCodesType.IMPORT_DATA_CONTROL_RUN).add(Frame.single(DILaunchFrame.class)).
        newMenuItem("Audit", "DI_FOLLOW_UP_MENU_ACTION")
        .ellipse().setRight(TechUnitRightType.AUDIT_FORMATED_DATA)
        .setIcon("action.followup").putInToolBar("data.import", 2)
        .setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
        .setScreenCode(ScreenCodesType.IMPORT_DATA_CONTROL_AUDIT).add(Frame.single(DIDashboardAuditFrame.class)).addSeparator().enterSubMenu("InstrumentGeneration")
        .newMenuItem("Execution", "INFOCENTER_INTEGRATION_MENU_ACTION")
        .ellipse().setDesc("InstrumentGeneration").setRight(TechUnitRightType.INFO_CENTRE)
        .setIcon("action.running").setItemMnemo(73)
        .setScreenCode(ScreenCodesType.IMPORT_INSTRUMENT_VERSION_MANAGEMENT_RUN)
        .add(Frame.single(InstrumentVersioningLauncherIFrame.class)).
        newMenuItem("Review", "INFOCENTER_INTEGRATION_MENU_FOLLOW_UP")
        .ellipse().setDesc("InstrumentGeneration.review").setRight(TechUnitRightType.INFO_CENTRE)
        .setIcon("action.followup").setScreenCode(ScreenCodesType.IMPORT_INSTRUMENT_VERSION_MANAGEMENT_REVIEW)
        .add(Frame.single(MoFollowUpFrameBuilder.init(7))).leave()
        .enterSubMenu("MixedSourcesAnalyticsGeneration")
        .newMenuItem("Execution", "MIXED_SOURCES_ANALYTICS_GENERATION_RUN_MENU_ACTION")
        .ellipse().setDesc("MixedSourcesAnalyticsGeneration").setRight(TechUnitRightType.MIXED_SOURCES_ANALYTICS_GENERATION)
        .setIcon("action.running").setItemMnemo(77).setScreenCode(ScreenCodesType.MIXED_SOURCES_ANALYTICS_GENERATION_RUN)
        .add(Frame.single(MixedSourcesAnalyticsGenerationLauncherIFrame.class)).
        newMenuItem("Review", "MIXED_SOURCES_ANALYTICS_GENERATION_REVIEW_MENU_ACTION")
        .ellipse().setDesc("MixedSourcesAnalyticsGeneration.review").setRight(TechUnitRightType.MIXED_SOURCES_ANALYTICS_GENERATION)
        .setIcon("action.followup").setScreenCode(ScreenCodesType.MIXED_SOURCES_ANALYTICS_GENERATION_REVIEW)
        .add(Frame.single(MoFollowUpFrameBuilder.init(503))).leave().leave();

  }
}
