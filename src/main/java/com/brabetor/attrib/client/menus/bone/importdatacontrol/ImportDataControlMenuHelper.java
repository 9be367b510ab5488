/*
 * Builds the data import and control menu of the client menu bar by driving one shared
 * BOneMenuBuilder through nested enter and leave calls. The public entry point opens a top-level
 * menu and hands the same builder, in a fixed order, to the private import and pre-calculation
 * helpers, to two ControlSubMenuHelper methods and to the instrument-checks helper. It then
 * appends a standalone item and closes the menu. Each helper must leave every submenu it enters,
 * because the next call continues from wherever the previous one left the builder. Most features
 * get an Execution item that opens a launcher frame and a Review item that opens a follow-up
 * frame, each tied to a right and a screen code.
 */
package com.brabetor.attrib.client.menus.bone.importdatacontrol;

import com.brabetor.attrib.client.frames.checks.instrument.LaunchInstrumentCheckIFrame;
import com.brabetor.attrib.client.frames.portfolio.linkedfund.LaunchLinkedFundValuationIFrame;
import com.brabetor.attrib.client.menus.BOneMenuBuilder;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.checks.instrument.results.InstrumentCheckResultFrame;
import com.brabetor.client.checks.instrument.results.InstrumentCheckResultsDashboardFrame;
import com.brabetor.client.datamgt.benchmark.valuation.LaunchBmkValuationIFrame;
import com.brabetor.client.datamgt.calendar.LaunchCalendarGenerationIFrame;
import com.brabetor.client.datamgt.curves.LaunchYieldCurveIFrame;
import com.brabetor.client.datamgt.integration.LaunchCashFrame;
import com.brabetor.client.datamgt.integration.LaunchIndexCoefIntegrationFrame;
import com.brabetor.client.datamgt.integration.PriceRevaluationPreparationIFrame;
import com.brabetor.client.datamgt.integration.mixedsources.MixedSourcesAnalyticsGenerationLauncherIFrame;
import com.brabetor.client.datamgt.integration.versioning.InstrumentVersioningLauncherIFrame;
import com.brabetor.client.datamgt.portfolio.precalcul.LaunchBackfillIFrame;
import com.brabetor.client.datamgt.portfolio.precalcul.LaunchDerivateFrame;
import com.brabetor.client.datamgt.portfolio.precalcul.LaunchDoubleCountingIFrame;
import com.brabetor.client.datamgt.portfolio.precalcul.LaunchHoldingsSimulationIFrame;
import com.brabetor.client.datamgt.portfolio.precalcul.LaunchIntegrationOSTIFrame;
import com.brabetor.client.datamgt.portfolio.precalcul.LaunchPtfValoAdjustIFrame;
import com.brabetor.client.di.DILaunchFrame;
import com.brabetor.client.di.audit.DIDashboardAuditFrame;
import com.brabetor.client.fia.volatilityeffect.LaunchVolatilityEffectIFrame;
import com.brabetor.client.impact.impact.recompute.LaunchRecomputeValuationsFrame;
import com.brabetor.client.menu.ATRMenu;
import com.brabetor.client.tech.additionnalprocess.AdditionnalProcessIFrame;
import com.brabetor.client.tech.processes.followup.MoFollowUpFrameBuilder;
import com.brabetor.client.tech.processes.followup.MoFollowUpTabbedFrameBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

/**
 * Holds only static menu-building methods and declares no fields, so all state lives in the
 * builder passed to each method.
 */
public class ImportDataControlMenuHelper implements ATRMenu{

	/**
	 * Fills the "menu.check_datas" top-level menu. The builder passed in must be at a point where
	 * a top-level menu can be entered. On return the builder has left that menu again, through the
	 * leave() at the end of the last chain. A null builder fails with a NullPointerException on
	 * the first call.
	 */
	public static void addImportDataControlSubMenu(BOneMenuBuilder builder) {
		
		// Enters the top-level menu with mnemonic 'I'. It stays open across all the helper calls
		// below and is closed only by the leave() that ends the complementary-treatment chain.
		builder.getMenuBarBuilder().enterMenu("menu.check_datas").setMenuMnemo('I');
		
		// The import submenu comes first. The helper leaves its nested submenus and "menu.import"
		// itself, so the builder is back at the top-level menu when the next call starts.
		addImportSubMenu( builder );
		
		// Both ControlSubMenuHelper calls run while the top-level menu is still open and take
		// turns with the local helpers. Missing-data controls fall between import and
		// pre-calculation; data-consistency controls fall between pre-calculation and instrument
		// checks.
		ControlSubMenuHelper.addMissingDataControlsSubMenu( builder );
		
		// Pre-calculation must return with "menu.preparation" closed, otherwise the
		// data-consistency controls added next would nest inside it.
		addPreCalculationSubMenu(builder);
		
		// Runs after pre-calculation has closed its submenu, so it works at the top-level menu
		// again.
		ControlSubMenuHelper.addDataConsistencyControlsSubMenu(builder);
		
		// Instrument checks are the last submenu before the separator and the standalone item
		// below.
		addInstrumentsDataChecksSubMenu(builder);

		// The separator and the complementary-treatment item go directly into the top-level menu,
		// after every submenu. The trailing leave() closes the menu entered at the top; dropping
		// it would leave any later builder calls nested inside this menu.
		builder.getMenuBarBuilder().addSeparator().
				newMenuItem("menu.treatment_complementary", "SQL_TREATMENT_PARAM_MENU_ACTION").ellipse()
				.setRight( TechUnitRightType.ADDITIONAL_PROCESS).setIcon("additionnalTreatment")
				.setItemMnemo('T').setScreenCode( ScreenCodesType.DATA_PRESENCE_USER_DEFINED_PROCESS )
				.add( Frame.single( AdditionnalProcessIFrame.class ) )
		.leave();	
		
	}

	/**
	 * Adds the instrument data checks submenu with three items: running the checks, a results
	 * dashboard and a detailed results frame. Each item has its own icon, right and screen code,
	 * and none has a Review follow-up.
	 */
	private static void addInstrumentsDataChecksSubMenu(BOneMenuBuilder builder) {
		// Unlike the other helpers, this chain stops without leave(). The submenu is closed by the
		// separate statement below, so the two statements must stay together and in this order.
		builder.getMenuBarBuilder().enterSubMenu("menu.instruments.data.checks").setMenuMnemo().
			newMenuItem("Execution", "ACTION_COMMAND_INSTRUMENTS_CHECK_DATA").ellipse()
				.setIcon( "instrument.check.run" )
				.setRight( TechUnitRightType.LAUNCH_INSTRUMENT_DATA_CHECKS, TechUnitRightType.LAUNCH_INSTRUMENT_DATA_CHECKS)
				.setScreenCode( ScreenCodesType.INSTRUMENT_DATA_CHECKS_RUN )
				.add( Frame.single(LaunchInstrumentCheckIFrame.class) )
			.newMenuItem("instrumentCheckResultsDashboard.title", "ACTION_COMMAND_INSTRUMENTS_CHECK_RESULT_DASHBOARD").ellipse()
				.setIcon( "instrument.check.dashboard.results" )
				.setRight( TechUnitRightType.INSTRUMENT_DATA_CHECKS_RESULTS_DASHBOARD )
				.setScreenCode( ScreenCodesType.INSTRUMENT_DATA_CHECKS_RESULT_DASHBOARD )
				.add( Frame.single(InstrumentCheckResultsDashboardFrame.class))
			.newMenuItem("instrumentCheckResult.title", "ACTION_COMMAND_INSTRUMENTS_CHECK_RESULT_DATA").ellipse()
				.setIcon( "results.check" )
				.setRight( TechUnitRightType.INSTRUMENT_DATA_CHECKS_RESULTS )
				.setScreenCode( ScreenCodesType.INSTRUMENT_DATA_CHECKS_RESULT )
				.add( Frame.single(InstrumentCheckResultFrame.class));
		
		// Closes "menu.instruments.data.checks" so the caller resumes at the top-level menu.
		builder.getMenuBarBuilder().leave();
	}
		
	/**
	 * Adds the "menu.preparation" submenu as one long chain of nested feature submenus, grouped by
	 * addSeparator. Each block follows the same pattern: enterSubMenu, an Execution item opening a
	 * launcher frame, a Review item opening a follow-up frame from MoFollowUpFrameBuilder.init
	 * with an integer specific to that feature, then leave(). A new feature means copying one
	 * block whole, including its leave(). Without that leave(), every later submenu would nest
	 * inside the new one.
	 */
	private static void addPreCalculationSubMenu(BOneMenuBuilder builder) {
		// Every Review item here takes its mnemonic from the first character of the
		// "menu.FollowUp.mnemonic" resource, read while the menu is built. An empty value would
		// make charAt(0) throw StringIndexOutOfBoundsException and abort building the whole menu.
		// Three Execution items (yield curve, volatility effect, calendar generation) register
		// their launcher with Frame.many, while every other item uses Frame.single. Only the yield
		// curve Review uses MoFollowUpTabbedFrameBuilder, and only the cash Review also passes
		// TreatmentDefinitionType.getCashTreatmentDefIds(). Both calendar items share the CALENDAR
		// right. The standalone recalculate-valuations item has no Review, and the final leave()
		// closes "menu.preparation".
		builder.getMenuBarBuilder().enterSubMenu("menu.preparation").setMenuMnemo()
			.enterSubMenu("menu.integration.positionAjustment").setMenuMnemo('V').newMenuItem("Execution", "POSITION_AJUSTMENT_INTEGRATION_MENU_ACTION")
				.ellipse().setIcon("action_treatment").setRight( TechUnitRightType.LAUNCH_VALO_ADJUST)
				.setItemMnemo('U').setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_PORTFOLIO_ADJUSTMENT_RUN )
				.add( Frame.single( LaunchIntegrationOSTIFrame.class))
			.newMenuItem("Review", "FOLLOW_INTEG_OST_MENU_ACTION")
				.ellipse().setIcon("action.followup").setRight( TechUnitRightType.VALO_ADJUST_FOLLOW_UP )
				.setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_PORTFOLIO_ADJUSTMENT_REVIEW )
				.add( Frame.single( MoFollowUpFrameBuilder.init(32) ))
			.leave()
			
			.enterSubMenu("menu.backfill").setMenuMnemo('B').newMenuItem("Execution", "BACKFILL_MENU_ACTION")
				.ellipse().setIcon("action_treatment").setRight( TechUnitRightType.LAUNCH_BACKFILL)
				.setItemMnemo('U').setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_BACKFILL_RUN )
				.add( Frame.single( LaunchBackfillIFrame.class))
			.newMenuItem("Review", "FOLLOW_BACKFILL_MENU_ACTION")
				.ellipse().setIcon("action.followup").setRight( TechUnitRightType.BACKFILL_FOLLOW_UP )
				.setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_BACKFILL_REVIEW )
				.add( Frame.single( MoFollowUpFrameBuilder.init(3222)) )
			.leave()
			
			.enterSubMenu("menu.integration.ptfValuationAdjustment")
			.newMenuItem("Execution", "PTF_VALO_ADJUST_MENU_ACTION")
				.ellipse().setIcon("action_treatment").setRight( TechUnitRightType.PTF_VALO_ADJUST)
				.setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_LOCAL_CURR_CONVERSION_RUN )
				.setItemMnemo('U').add( Frame.single( LaunchPtfValoAdjustIFrame.class))
			.newMenuItem("Review", "FOLLOW_PTF_VALO_ADJUST_MENU_ACTION")
				.ellipse().setIcon("action.followup").setRight( TechUnitRightType.PTF_VALO_ADJUST_FOLLOW_UP )
				.setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_LOCAL_CURR_CONVERSION_REVIEW )
				.add( Frame.single( MoFollowUpFrameBuilder.init(51) ))
			.leave()
			
			.enterSubMenu("CashCreation").setMenuMnemo()
			.newMenuItem("Execution", "CASH_INTEGRATION_MENU_ACTION")
				.ellipse().setIcon("action_treatment").setRight( TechUnitRightType.LAUNCH_CASH )
				.setItemMnemo('U').setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_CASH_GENERATION_RUN )
				.add( Frame.single( LaunchCashFrame.class))
			.newMenuItem("Review", "FOLLOW_INTEG_CASH_MENU_ACTION")
				.ellipse().setIcon("action.followup").setRight( TechUnitRightType.CASH_FOLLOW_UP )
				.setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_CASH_GENERATION_REVIEW )
				.add( Frame.single( MoFollowUpFrameBuilder.init(TreatmentDefinitionType.getCashTreatmentDefIds(),
						22) ))
			.leave()
			
			.enterSubMenu("menu.Derivates").setMenuMnemo('D')
			.newMenuItem("Execution", "DERIVATES_INTEGRATION_MENU_ACTION")
				.ellipse().setIcon("action_treatment").setRight( TechUnitRightType.LAUNCH_DERIVATIVES )
				.setItemMnemo('U').setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_DERIVATIVE_ADJUSTMENT_RUN )
				.add( Frame.single( LaunchDerivateFrame.class ))
			.newMenuItem("Review", "FOLLOW_INTEG_DERIVATES_MENU_ACTION")
				.ellipse().setIcon("action.followup").setRight( TechUnitRightType.DERIVATIVES_FOLLOW_UP )
				.setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_DERIVATIVE_ADJUSTMENT_REVIEW )
				.add( Frame.single( MoFollowUpFrameBuilder.init(5) ))
			.leave()
			
			.enterSubMenu("menu.integration.holdingsSimulation")
			.newMenuItem("Execution", "HOLDINGS_SIMULATION_MENU_ACTION")
				.ellipse().setIcon("action_treatment").setRight( TechUnitRightType.LAUNCH_HOLDINGS_SIMULATION )
				.setItemMnemo('U').setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_HOLDINGS_SIMULATION_RUN )
				.add( Frame.single( LaunchHoldingsSimulationIFrame.class ))
			.newMenuItem("Review", "FOLLOW_HOLDINGS_SIMULATION_MENU_ACTION")
				.ellipse().setIcon("action.followup").setRight( TechUnitRightType.HOLDINGS_SIMULATION_FOLLOW_UP )
				.setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_HOLDINGS_SIMULATION_REVIEW )
				.add( Frame.single( MoFollowUpFrameBuilder.init(63) ))
			.leave()
			
			.enterSubMenu("menu.integration.doubleCounting")
			.newMenuItem("Execution", "PORTFOLIO_DOUBLE_COUNTING_MENU_ACTION")
				.ellipse().setIcon("action_treatment").setRight( TechUnitRightType.LAUNCH_PTF_DOUBLE_COUNTING )
				.setItemMnemo('U').setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_PORTFOLIO_DOUBLE_COUNTING_RUN )
				.add( Frame.single( LaunchDoubleCountingIFrame.class ))
			.newMenuItem("Review", "FOLLOW_PORTFOLIO_DOUBLE_COUNTING_MENU_ACTION")
				.ellipse().setIcon("action.followup").setRight( TechUnitRightType.PTF_DOUBLE_COUNTING_FOLLOW_UP )
				.setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_PORTFOLIO_DOUBLE_COUNTING_REVIEW )
				.add( Frame.single( MoFollowUpFrameBuilder.init(60) ))
			.leave()
			
			.addSeparator()
			
			.enterSubMenu("menu.integration.indexCoef").setMenuMnemo('I')
			.newMenuItem("Execution", "INDEX_COEF_MENU_ACTION")
				.ellipse().setIcon("action_treatment").setRight( TechUnitRightType.LAUNCH_INDEX_ADJUST)
				.setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_INDEX_ADJUSTMENT_RUN ).setItemMnemo('U')
				.add( Frame.single( LaunchIndexCoefIntegrationFrame.class))
			.newMenuItem("Review", "INDEX_COEF_MENU_FOLLOW_ACTION")
				.ellipse().setIcon("action.followup").setRight( TechUnitRightType.INDEX_ADJUST_FOLLOW_UP)
				.setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_INDEX_ADJUSTMENT_REVIEW )
				.setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).add( Frame.single( MoFollowUpFrameBuilder.init(300001) ))
			.leave()
			
			.enterSubMenu("Valorization").setMenuMnemo('B')
			.newMenuItem("Execution", "BENCHMARK_VALORISATION_EXECUTION")
				.ellipse().setIcon("action_treatment").setRight( TechUnitRightType.LAUNCH_BENCHMARK_VALO)
					.setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_BMK_VALUATION_RUN).setItemMnemo('U')
					.add( Frame.single( LaunchBmkValuationIFrame.class))
			.newMenuItem("Review", "BENCHMARK_VALORISATION_FOLLOW").ellipse().setIcon("action.followup")
				.setRight( TechUnitRightType.BENCHMARK_VALO_FOLLOW_UP).setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_BMK_VALUATION_REVIEW )
				.add( Frame.single( MoFollowUpFrameBuilder.init(11) ))
			.leave()
			
			.addSeparator()
			
			.enterSubMenu("menu.integration.linkedFundValuation")
			.newMenuItem("Execution", "LINKED_FUND_VALORISATION_EXECUTION")
				.ellipse().setIcon("action_treatment").setRight(TechUnitRightType.LINKED_FUND_VALUATION)
				.setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_LINKED_FUND_VALUATION_RUN).setItemMnemo('U')
				.add( Frame.single( LaunchLinkedFundValuationIFrame.class ))
			.newMenuItem("Review", "LINKED_FUND_VALORISATION_FOLLOW")
				.ellipse().setIcon("action.followup").setRight(TechUnitRightType.LINKED_FUND_VALUATION_FOLLOW_UP)
				.setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_LINKED_FUND_VALUATION_REVIEW )
				.add( Frame.single( MoFollowUpFrameBuilder.init(482) ))
			.leave()
			
			.addSeparator()
			
			.enterSubMenu("yieldCurve.calculation").setMenuMnemo('I')
			.newMenuItem("Execution", "YIELD_CURVE_GENERATE_ACTION")
				.ellipse().setIcon("action_treatment").setRight( TechUnitRightType.LAUNCH_YIELD_CURVE)
				.setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_YC_VALUATION_RUN ).setItemMnemo('U')
				.add( Frame.many( LaunchYieldCurveIFrame.class ))
			.newMenuItem("Review", "YIELD_CURVE_MENU_FOLLOW_ACTION")
				.ellipse().setIcon("action.followup").setRight( TechUnitRightType.YIELD_CURVE_FOLLOW_UP)
				.setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_YC_VALUATION_REVIEW )
				.add( Frame.single( MoFollowUpTabbedFrameBuilder.init(47) ))
			.leave()
			
			.addSeparator()
			
			.enterSubMenu("compute.volatility.effect")
				.newMenuItem("Execution", "COMPUTE_VOLATILITY_EFFECT_ACTION").
					ellipse().setIcon("action_treatment").setRight( TechUnitRightType.LAUNCH_VOLATILITY_EFFECT).
					setScreenCode( ScreenCodesType.CALCULATIONS_VOLATILITY_EFFECT_RUN).
					add(Frame.many( LaunchVolatilityEffectIFrame.class ) ).
				newMenuItem("Review", "COMPUTE_VOLATILITY_EFFECT_REVIEW").
					ellipse().setIcon("action.followup").setRight( TechUnitRightType.REVIEW_VOLATILITY_EFFECT).
					setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).
					setScreenCode( ScreenCodesType.CALCULATIONS_VOLATILITY_EFFECT_REVIEW ).
					add( Frame.single( MoFollowUpFrameBuilder.init(477) ))
			.leave()
			
			.addSeparator()
			
			.enterSubMenu("calendar.generation").setMenuMnemo('G')
				.newMenuItem("Execution", "CALENDAR_GENERATION_RUN").
					ellipse().setIcon("action_treatment").setRight( TechUnitRightType.CALENDAR ).
					setScreenCode(  ScreenCodesType.CALENDAR_GENERATION_RUN).setItemMnemo('U').
					add( Frame.many( LaunchCalendarGenerationIFrame.class ) ).
				newMenuItem("Review", "CALENDAR_GENERATION_REVIEW").
					ellipse().setIcon("action.followup").setRight( TechUnitRightType.CALENDAR ).
					setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).
					setScreenCode( ScreenCodesType.CALENDAR_GENERATION_REVIEW ).
					add( Frame.single( MoFollowUpFrameBuilder.init(508) ))
			.leave()
			
			.addSeparator()
			
			.newMenuItem("impact.recalculate.valuations", "RECALCULATE_VALUATIONS_ACTION").
				ellipse().setIcon("action_treatment").setRight( TechUnitRightType.LAUNCH_RECALCULATE_VALUATIONS).
				setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_RECALCULATE_VALUATIONS_RUN).
				add(Frame.single( LaunchRecomputeValuationsFrame.class ) )
		.leave();
	}


	/**
	 * Adds the "menu.import" submenu. The data import launcher and its audit dashboard sit
	 * directly inside it. After a separator come three nested feature submenus, each with an
	 * Execution and a Review item.
	 */
	private static void addImportSubMenu(BOneMenuBuilder builder) {
		
		// Three items are also placed on toolbars: the two import items share key "data.import"
		// with 1 and 2, and the instrument generation Execution uses key "instruments" with 1.
		// Both instrument generation items share the INFO_CENTRE right, and both mixed-sources
		// items share one right, so granting one right exposes both Execution and Review. Only the
		// Audit item and the price revaluation Review use the resource-derived follow-up mnemonic,
		// which therefore must be non-empty; the other two Review items set no mnemonic. The two
		// closing leave() calls end the price revaluation submenu and then "menu.import".
		builder.getMenuBarBuilder().enterSubMenu("menu.import").setMenuMnemo('I')
			.newMenuItem( "Execution", "DI_LAUNCH_MENU_ACTION" ).ellipse()
				.setDesc("menus.DataImportLaunch.name").setRight(
						TechUnitRightType.LAUNCH_DATA_IMPORT).setIcon( "action.running").setItemMnemo('U')
						.putInToolBar("data.import",1)
				.setScreenCode( ScreenCodesType.IMPORT_DATA_CONTROL_RUN).add( Frame.single(DILaunchFrame.class) )
			.newMenuItem("Audit", "DI_FOLLOW_UP_MENU_ACTION").ellipse()
				.setRight( TechUnitRightType.AUDIT_FORMATED_DATA ).setIcon( "action.followup")
				.putInToolBar("data.import",2).setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).
					setScreenCode( ScreenCodesType.IMPORT_DATA_CONTROL_AUDIT ).add( Frame.single( DIDashboardAuditFrame.class ) )
		.addSeparator()
		
		.enterSubMenu("InstrumentGeneration")
			.newMenuItem("Execution", "INFOCENTER_INTEGRATION_MENU_ACTION").ellipse().setDesc("InstrumentGeneration")
				.putInToolBar("instruments", 1).setRight( TechUnitRightType.INFO_CENTRE )
					.setIcon( "action.running").setItemMnemo('I').setScreenCode(  ScreenCodesType.IMPORT_INSTRUMENT_VERSION_MANAGEMENT_RUN).
					add( Frame.single( InstrumentVersioningLauncherIFrame.class))
			.newMenuItem("Review", "INFOCENTER_INTEGRATION_MENU_FOLLOW_UP").ellipse().setDesc("InstrumentGeneration.review").setRight(
					TechUnitRightType.INFO_CENTRE).setIcon( "action.followup").setScreenCode( ScreenCodesType.IMPORT_INSTRUMENT_VERSION_MANAGEMENT_REVIEW )
					.add( Frame.single( MoFollowUpFrameBuilder.init(7)))
		.leave()
		
		.enterSubMenu("MixedSourcesAnalyticsGeneration").
			newMenuItem("Execution", "MIXED_SOURCES_ANALYTICS_GENERATION_RUN_MENU_ACTION")
				.ellipse().setDesc("MixedSourcesAnalyticsGeneration").setRight( TechUnitRightType.MIXED_SOURCES_ANALYTICS_GENERATION).setIcon("action.running").
				setItemMnemo('M').setScreenCode( ScreenCodesType.MIXED_SOURCES_ANALYTICS_GENERATION_RUN).add( Frame.single( MixedSourcesAnalyticsGenerationLauncherIFrame.class)).
			newMenuItem("Review", "MIXED_SOURCES_ANALYTICS_GENERATION_REVIEW_MENU_ACTION").
				ellipse().setDesc("MixedSourcesAnalyticsGeneration.review").setRight(TechUnitRightType.MIXED_SOURCES_ANALYTICS_GENERATION).setIcon("action.followup")
				.setScreenCode( ScreenCodesType.MIXED_SOURCES_ANALYTICS_GENERATION_REVIEW).add( Frame.single( MoFollowUpFrameBuilder.init( 503 ))).
		leave()
		
		.enterSubMenu("menu.integration.priceRevaluationPreparation")
			.newMenuItem("Execution", "PRICE_REVALUATION_PREPARATION_MENU_ACTION")
				.ellipse().setIcon("action_treatment").setRight(TechUnitRightType.LAUNCH_PRICE_REVALUATION_PREPARATION)
				.setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_PRICE_REVALUATION_RUN)
				.add( Frame.single( PriceRevaluationPreparationIFrame.class ))
			.newMenuItem("Review", "FOLLOW_PRICE_REVALUATION_PREPARATION_MENU_ACTION")
				.ellipse().setIcon("action.followup").setRight( TechUnitRightType.PRICE_REVALUATION_PREPARATION_FOLLOW_UP)
				.setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).setScreenCode( ScreenCodesType.IMPORT_PRECALCUL_PRICE_REVALUATION_REVIEW )
				.add( Frame.single( MoFollowUpFrameBuilder.init(58) ))
			.leave()
		.leave();	
	}
	
}
