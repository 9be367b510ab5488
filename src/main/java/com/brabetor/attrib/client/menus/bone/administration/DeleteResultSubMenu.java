/*
 * Builds the purge submenu of the client menu bar. The entry method opens a "menu.purge" submenu
 * on the builder's MenuBarBuilder and adds items in a fixed order: attribution and risk results,
 * external performances, GIPS results, then checks, import, workflow, treatment, volatility and
 * calendar purges. It closes the submenu with leave(). Each item pairs a resource key and an
 * action name with a right, a screen code and a frame class wrapped by Frame.single. The two
 * private helpers write into the same builder while the submenu is open, so they are only valid
 * between enterSubMenu and leave, and their call order sets the order of the menu.
 */
package com.brabetor.attrib.client.menus.bone.administration;

import com.brabetor.attrib.client.menus.BOneMenuBuilder;
import com.brabetor.attrib.client.panels.workflow.launch.LaunchPurgeProcessFrame;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.gips.portfolioreturns.LaunchGipsPurgePortfolioReturnsFrame;
import com.brabetor.client.composites.gips.results.compositeresults.GipsPurgeCompositeResultsFrame;
import com.brabetor.client.composites.gips.results.firmresults.GipsPurgeAUMFrame;
import com.brabetor.client.datamgt.purge.PurgeTreatmentInfoIFrame;
import com.brabetor.client.datamgt.purge.attrib.AssetAllocationPurgeIFrame;
import com.brabetor.client.datamgt.purge.attrib.AssetBreakdownPurgeIFrame;
import com.brabetor.client.datamgt.purge.attrib.EquityPurgeIFrame;
import com.brabetor.client.datamgt.purge.attrib.FIAPurgeFrame;
import com.brabetor.client.datamgt.purge.attrib.IRRPurgeFrame;
import com.brabetor.client.datamgt.purge.checks.ChecksResultsPurgeFrame;
import com.brabetor.client.datamgt.purge.checks.ClassificationInspectionPurgeFrame;
import com.brabetor.client.datamgt.purge.checks.FIADataControlPurgeIFrame;
import com.brabetor.client.datamgt.purge.checks.YieldCurveInspectionPurgeFrame;
import com.brabetor.client.datamgt.purge.checks.instrument.InstrumentCheckPurgeFrame;
import com.brabetor.client.datamgt.purge.dataimport.DILaunchPurgeFrame;
import com.brabetor.client.datamgt.purge.datamanagement.CalendarDaysPurgeIFrame;
import com.brabetor.client.datamgt.purge.datamanagement.VolatilityDurationPurgeIFrame;
import com.brabetor.client.datamgt.purge.datamanagement.VolatilitySurfacePurgeIFrame;
import com.brabetor.client.datamgt.purge.decomposedperformances.PortfolioDecomposedPerformancesPurgeIFrame;
import com.brabetor.client.datamgt.purge.gips.CrossHoldingsPurgeIFrame;
import com.brabetor.client.datamgt.purge.risk.RiskAmperePurgeIFrame;
import com.brabetor.client.datamgt.purge.risk.RiskExAnteMultiFactorPurgeIFrame;
import com.brabetor.client.datamgt.purge.risk.RiskExAntePurgeIFrame;
import com.brabetor.client.datamgt.purge.risk.RiskExPostPurgeIFrame;
import com.brabetor.client.datamgt.purge.totalreturn.ExternalPerfPurgeIFrame;
import com.brabetor.client.menu.ATRMenu;
import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

/**
 * Holds only static helpers and no fields, so the builder passed in is the only state the calls
 * share.
 */
class DeleteResultSubMenu implements ATRMenu {

	/**
	 * Fills the whole purge submenu in one pass. The steps call getMenuBarBuilder() several times
	 * and rely on it returning the builder whose submenu was entered, because the final leave()
	 * closes that submenu and any item added afterwards would fall outside it.
	 */
	static void addDeleteResultsSubMenu(final BOneMenuBuilder builder) {
		// Loads the generic purge icon once and reuses it for the external performance, GIPS and
		// later items. The attribution helper does not receive it and loads a specific icon per
		// item instead.
		final ImageIcon purgeIcon = IconsResource.getImageIcon("purge");
		// Opens the submenu with mnemonic 'P'. Every newMenuItem call until the matching leave()
		// at the end of this method adds an item inside it.
		builder.getMenuBarBuilder().enterSubMenu("menu.purge").setMenuMnemo('P').setMenuIcon("purge");
		// Attribution and risk items come first so they head the submenu. The helper ends with a
		// separator, which divides them from the external performance item below.
		addDeleteResultsSubMenuForAttributionResults(builder.getMenuBarBuilder());

		// The mnemonic is the first character of a localized string. An empty resource value would
		// make charAt(0) throw StringIndexOutOfBoundsException while the menu is being built. A
		// separator closes this single-item group before the GIPS items.
		builder.getMenuBarBuilder()
				.newMenuItem("menu.purge.externalPerf", "PURGE_TOTAL_RETURN")
					.ellipse()
					.setRight(TechUnitRightType.PURGE_TOTAL_RETURN)
					.setItemMnemo(ATRResource.getString("menu.External.Performances.mnemonic").charAt(0))
					.setScreenCode(ScreenCodesType.EXTERNAL_PERF_PURGE)
					.add(Frame.single(ExternalPerfPurgeIFrame.class)
							.setIcon(purgeIcon))
					.addSeparator();

		// The GIPS group goes between external performances and the asset breakdown items and uses
		// the shared purge icon.
		addDeleteResultsSubMenuForGips(builder.getMenuBarBuilder(), purgeIcon);

		// One chain adds the remaining items in groups split by separators: breakdown, allocation
		// and the check purges, then data import, workflow and treatments, then the two volatility
		// purges, then calendar days. The classification and yield curve items are both gated by
		// LAUNCH_PURGE_INSPECTION_RESULTS, so a user holding that one right sees both. They are
		// told apart by the mnemonics 'C' and 'U'. The calendar item is gated by the general
		// CALENDAR right, not a purge-specific one. leave() must remain the last call of the chain
		// so the submenu opened above is closed.
		builder.getMenuBarBuilder()
				.newMenuItem("menu.purge.asset.breakdown", "PURGE_ASSET_BREAKDOWN_MENU_ACTION")
					.ellipse()
					.setRight(TechUnitRightType.PURGE_ASSET_BREAKDOWN_RESULT)
					.setScreenCode(ScreenCodesType.ASSET_BREAKDOWN_PURGE)
					.add(Frame.single(AssetBreakdownPurgeIFrame.class)
							.setIcon(purgeIcon))
				.newMenuItem("menu.purge.asset.allocation", "PURGE_ASSET_ALLOCATION_MENU_ACTION")
					.ellipse()
					.setRight(TechUnitRightType.PURGE_ASSET_ALLOCATION_RESULT)
					.setScreenCode(ScreenCodesType.ASSET_ALLOCATION_PURGE)
					.add(Frame.single(AssetAllocationPurgeIFrame.class)
							.setIcon(purgeIcon))
				.newMenuItem("classification.check", "PURGE_INSPECTION_LAUNCH_MENU_ACTION")
					.ellipse()
					.setRight(TechUnitRightType.LAUNCH_PURGE_INSPECTION_RESULTS)
					.setItemMnemo('C')
					.setScreenCode(ScreenCodesType.CLASSIF_INSPECTION_PURGE)
					.add(Frame.single(ClassificationInspectionPurgeFrame.class)
							.setIcon(purgeIcon))
				.newMenuItem("yield.followUpPanel.tab.functional", "PURGE_INSPECTION_YIELD_CURVE_LAUNCH_MENU_ACTION")
					.ellipse()
					.setRight(TechUnitRightType.LAUNCH_PURGE_INSPECTION_RESULTS)
					.setItemMnemo('U')
					.setScreenCode(ScreenCodesType.YIELD_CURVE_INSPECTION_PURGE)
					.add(Frame.single(YieldCurveInspectionPurgeFrame.class)
							.setIcon(purgeIcon))
				.newMenuItem("controls", "PURGE_CHECKS_RESULTS_LAUNCH_MENU_ACTION")
					.ellipse()
					.setRight(TechUnitRightType.LAUNCH_PURGE_CHECKS_RESULTS)
					.setScreenCode(ScreenCodesType.CHECKS_RESULTS_PURGE)
					.add(Frame.single(ChecksResultsPurgeFrame.class)
							.setIcon(purgeIcon))
				.newMenuItem("fiaDataControls", "PURGE_FIA_DATA_CONTROL_MENU_ACTION")
					.ellipse()
					.setRight(TechUnitRightType.LAUNCH_PURGE_FIA_DATA_CONTROL)
					.setScreenCode(ScreenCodesType.LAUNCH_FIA_DATA_CONTROL_PURGE)
					.add(Frame.single(FIADataControlPurgeIFrame.class)
							.setIcon(purgeIcon))
				.newMenuItem("menu.instruments.data.checks", "PURGE_INSTRUMENT_DATA_CHECKS_MENU_ACTION")
					.ellipse()
					.setRight(TechUnitRightType.LAUNCH_PURGE_INSTRUMENT_DATA_CHECKS)
					.setScreenCode(ScreenCodesType.INSTRUMENT_DATA_CHECKS_PURGE)
					.add(Frame.single(InstrumentCheckPurgeFrame.class)
							.setIcon(purgeIcon))
				.addSeparator()
				.newMenuItem("menu.purge.dataImport", "DI_PURGE_MENU_ACTION")
					.ellipse()
					.setRight(TechUnitRightType.PURGE_DATA_IMPORT)
					.setScreenCode(ScreenCodesType.DATA_IMPORT_PURGE)
					.add(Frame.single(DILaunchPurgeFrame.class)
							.setIcon(purgeIcon))
				.newMenuItem("menu.purge.workflow", "WF_PURGE_MENU_ACTION")
					.ellipse()
					.setRight(TechUnitRightType.PURGE_WORKFLOW)
					.setScreenCode(ScreenCodesType.WORKFLOW_PURGE)
					.add(Frame.single(LaunchPurgeProcessFrame.class)
							.setIcon(purgeIcon))
				// purge treatments
				.newMenuItem("menu.purge.treatment.info", "PURGE_TREATMENTS").ellipse()
						.setRight(TechUnitRightType.LAUNCH_PURGE_TREATMENT)
						.setItemMnemo('R')
						.setScreenCode(ScreenCodesType.TREATMENT_INFO_PURGE)
						.add(Frame.single(PurgeTreatmentInfoIFrame.class).setIcon(purgeIcon))
				.addSeparator()
				.newMenuItem("menu.purge.volatility.duration", "PURGE_VOLATILITY_DURATION").ellipse()
						.setRight(TechUnitRightType.PURGE_VOLATILITY_DURATION)
						.setScreenCode(ScreenCodesType.PURGE_VOLATILITY_DURATION)
						.add(Frame.single(VolatilityDurationPurgeIFrame.class).setIcon(purgeIcon))
				.newMenuItem("menu.purge.volatility.surface", "PURGE_VOLATILITY_SURFACE").ellipse()
						.setRight(TechUnitRightType.PURGE_VOLATILITY_SURFACE)
						.setScreenCode(ScreenCodesType.PURGE_VOLATILITY_SURFACE)
						.add(Frame.single(VolatilitySurfacePurgeIFrame.class).setIcon(purgeIcon))
				.addSeparator()
				.newMenuItem("menu.purge.calendar.days", "PURGE_CALENDAR_DAYS").ellipse()
						.setRight(TechUnitRightType.CALENDAR)
						.setScreenCode(ScreenCodesType.PURGE_CALENDAR_DAYS)
						.add(Frame.single(CalendarDaysPurgeIFrame.class).setIcon(purgeIcon))

				.leave();
	}

	/**
	 * Adds four GIPS purge items: cross holdings, portfolio returns, AUM and composite results.
	 * Each has its own right and screen code and uses the icon passed by the caller. None sets a
	 * mnemonic. The trailing separator divides this group from the asset breakdown item that the
	 * caller adds next.
	 */
	private static void addDeleteResultsSubMenuForGips(final MenuBarBuilder builder, final ImageIcon purgeIcon) {
		// Each setting in the chain follows the newMenuItem call it belongs to. Moving a setRight
		// or setScreenCode line past the next newMenuItem would attach it to a different entry.
		builder.newMenuItem("gips.crossHoldings","GIPS_PURGE_CROSS_HOLDINGS")
					.ellipse()
					.setRight(TechUnitRightType.LAUNCH_PURGE_CROSS_HOLDINGS)
					.setScreenCode(ScreenCodesType.LAUNCH_PURGE_CROSS_HOLDINGS)
					.add(Frame.single(CrossHoldingsPurgeIFrame.class)
							.setIcon(purgeIcon))
				.newMenuItem("gips.portfolioReturns", "GIPS_PURGE_PORTFOLIO_RETURNS")
					.ellipse()
					.setRight(TechUnitRightType.PURGE_GIPS_PORTFOLIO_RETURNS_RESULT)
					.setScreenCode(ScreenCodesType.PURGE_GIPS_PORTFOLIO_RETURNS_RESULT)
					.add(Frame.single(LaunchGipsPurgePortfolioReturnsFrame.class).setIcon(purgeIcon))
					// GIPS
					.newMenuItem("gips.AUM.title", "GIPS_PURGE_AUM").ellipse()
					.setRight(TechUnitRightType.PURGE_GIPS_AUM_RESULT)
					.setScreenCode(ScreenCodesType.PURGE_GIPS_AUM_RESULTS)
					.add(Frame.single(GipsPurgeAUMFrame.class).setIcon(purgeIcon))
					.newMenuItem("gips.results", "GIPS_PURGE_RESULTS").ellipse()
					.setRight(TechUnitRightType.PURGE_GIPS_CALCULATION_RESULT)
					.setScreenCode(ScreenCodesType.PURGE_GIPS_RESULTS)
					.add(Frame.single(GipsPurgeCompositeResultsFrame.class).setIcon(purgeIcon))
				.addSeparator();
	}

	/**
	 * Adds the attribution and risk purge items. Each loads its own icon by key rather than the
	 * shared purge icon. The two ex ante items both use "purge.exante", and the IRR item uses
	 * "irr.run". The FIA mnemonic comes from the first character of a localized string, with the
	 * same empty-string failure as the external performance item. The group ends with a separator.
	 */
	private static void addDeleteResultsSubMenuForAttributionResults(final MenuBarBuilder builder) {
		// The order in the submenu follows this chain: decomposed performances, equity with
		// mnemonic 'A', FIA, IRR, then the four risk purges (ex ante, ex ante multi-factor, ex
		// post and ampere).
		builder.newMenuItem("menu.purge.decomposed.performances", "PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE")
					.ellipse()
					.setRight(TechUnitRightType.PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS)
					.setScreenCode(ScreenCodesType.DECOMPOSED_PERFORMANCE_PURGE)
					.add(Frame.single(PortfolioDecomposedPerformancesPurgeIFrame.class)
							.setIcon(IconsResource.getImageIcon("purge.decomposed.performances")))
				.newMenuItem("menu.purge.equity", "PURGE_ATTRIBUTION_MENU_ACTION")
					.ellipse()
					.setRight(TechUnitRightType.PURGE_EQUITY_RESULTS)
					.setItemMnemo('A')
					.setScreenCode(ScreenCodesType.EQUITY_PURGE)
					.add(Frame.single(EquityPurgeIFrame.class)
							.setIcon(IconsResource.getImageIcon("purge.brinson")))
				.newMenuItem("menu.purge.fia", "PURGE_FIA_MENU_ACTION")
					.ellipse()
					.setRight(TechUnitRightType.PURGE_FIA_RESULTS)
					.setItemMnemo(ATRResource.getString("menu.fia.mnemonic").charAt(0))
					.setScreenCode(ScreenCodesType.FIA_PURGE)
					.add(Frame.single(FIAPurgeFrame.class)
							.setIcon(IconsResource.getImageIcon("purge.fia")))
				// IRR
				.newMenuItem("menu.irr_action", "PURGE_IRR_ACTION").ellipse()
					.setRight(TechUnitRightType.PURGE_IRR_RESULTS)
					.setScreenCode(ScreenCodesType.PURGE_IRR_RESULTS)
					.add(Frame.single(IRRPurgeFrame.class)
							.setIcon(IconsResource.getImageIcon("irr.run")))
				.newMenuItem("riskExAnte", "PURGE_RISK_EX_ANTE_MENU_ACTION")
					.ellipse()
					.setRight(TechUnitRightType.PURGE_RISK_EX_ANTE)
					.setScreenCode(ScreenCodesType.RISK_EX_ANTE_PURGE)
					.add(Frame.single(RiskExAntePurgeIFrame.class)
							.setIcon(IconsResource.getImageIcon("purge.exante")))
				.newMenuItem("riskExAnteMultiFactor", "PURGE_RISK_EX_ANTE_MULTI_FACTOR_MENU_ACTION")
					.ellipse()
					.setRight(TechUnitRightType.PURGE_RISK_EX_ANTE_MULTI_FACTOR)
					.setScreenCode(ScreenCodesType.RISK_EX_ANTE_MULTI_FACTOR_PURGE)
					.add(Frame.single(RiskExAnteMultiFactorPurgeIFrame.class)
							.setIcon(IconsResource.getImageIcon("purge.exante")))
				.newMenuItem("menu.purge.risk.expost", "PURGE_RISK_EX_POST_MENU_ACTION")
					.ellipse()
					.setRight(TechUnitRightType.PURGE_RISK_EX_POST)
					.setScreenCode(ScreenCodesType.RISK_EX_POST_PURGE)
					.add(Frame.single(RiskExPostPurgeIFrame.class)
							.setIcon(IconsResource.getImageIcon("purge.expost")))
				.newMenuItem("menu.purge.risk.ampere", "PURGE_RISK_AMPERE_MENU_ACTION")
					.ellipse()
					.setRight(TechUnitRightType.PURGE_RISK_AMPERE)
					.setScreenCode(ScreenCodesType.RISK_AMPERE_PURGE)
					.add(Frame.single(RiskAmperePurgeIFrame.class)
							.setIcon(IconsResource.getImageIcon("purge.ampere")))
				.addSeparator();
	}

}
