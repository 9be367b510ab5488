/*
 * Builds three settings submenus on a MenuBarBuilder passed in by the caller. Each item gives a
 * label key and action command, an ellipsis, an icon or description, an access right, an optional
 * mnemonic and a screen code, then attaches the frame opened through Frame.single. enterSubMenu
 * and leave calls are balanced in each method, so each returns the builder to the nesting level it
 * started at. Some frame types are reused by passing a builder factory instead of a class:
 * CarveOutSettingFrame takes fia() or eqa(), and TotalReturnSettingFrame takes its share or
 * benchmark/index variant.
 */
package com.brabetor.attrib.client.menus.bone.setting;

import java.awt.event.KeyEvent;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.fundUniverseAnalysis.frames.FundUniverseAnalysisManagementIFrame;
import com.brabetor.client.datamgt.curves.YieldCurveAffectFrame;
import com.brabetor.client.datamgt.portfolio.partialperiods.PartialPeriodFrame;
import com.brabetor.client.datamgt.portfolio.securitization.SecuritizationSettingsFrame;
import com.brabetor.client.eqafia.params.carveout.CarveOutSettingFrame;
import com.brabetor.client.eqafia.params.classifassignment.ClassificationAssignmentFrame;
import com.brabetor.client.fia.datacontrol.FIADataControlSettingFrame;
import com.brabetor.client.fia.effectoverride.EffectOverrideFrame;
import com.brabetor.client.fia.effectoverride.EffectOverrideTemplateUsageFrame;
import com.brabetor.client.menu.ATRMenu;
import com.brabetor.client.totalreturn.backendload.BackEndLoadsFrame;
import com.brabetor.client.totalreturn.externalperf.frames.GrossReturnSettingIFrame;
import com.brabetor.client.totalreturn.externalperf.frames.TotalReturnSettingFrame;
import com.brabetor.client.totalreturn.externalperf.frames.TotalReturnSettingGroupsFrame;
import com.brabetor.client.totalreturn.tax.TaxFrame;
import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

/**
 * Package-private with only static methods, so it is called without an instance and only from this
 * package.
 */
class AlgoSettingMenuHelper implements ATRMenu {

	/**
	 * Adds the "AttributionTaux" submenu with six items. They cover yield curve assignment, spread
	 * curve assignment through ClassificationAssignmentFrame, carve-out, effect override, effect
	 * override template usage and FIA data control settings.
	 */
	static void addFixedIncomeAttributionSubMenu(MenuBarBuilder builder) {
		// The submenu mnemonic is the first character of the "menu.fia.mnemonic" resource. The two
		// effect-override items share the EFFECT_OVERRIDE right but have separate screen codes and
		// frames. The carve-out item passes CarveOutSettingFrame.Builder.fia() rather than a
		// class; the equity submenu reuses the same frame type with eqa(). The single trailing
		// leave() closes this submenu.
		builder.enterSubMenu("AttributionTaux")
		.setMenuMnemo(ATRResource.getString("menu.fia.mnemonic").charAt(
				0))
		.newMenuItem("YieldCurvesAffect", "YIELD_CURVE_AFFECT_MENU_ACTION")
		.ellipse()
		.setIcon("courbe")
		.setRight(TechUnitRightType.YIELD_CURVE_LINK)
		.setItemMnemo(KeyEvent.VK_C)
		.setScreenCode(ScreenCodesType.YIELD_CURVE_ASSIGNMENT)
		.add(Frame.single(YieldCurveAffectFrame.class))
		.newMenuItem("segm-assign", "AFFECT_SPREAD_CURVE")
		.ellipse()
		.setDesc("segm-assign")
		.setRight(TechUnitRightType.CLASSIF_PARAM)
		.setItemMnemo(KeyEvent.VK_Z)
		.setScreenCode(ScreenCodesType.SPREAD_CURVES_ASSIGNMENT)
		.add(Frame.single(ClassificationAssignmentFrame.class))
		.newMenuItem("carve.out", "CARVE_OUT_FIA_MENU_ACTION")
		.ellipse()
		// right du menu specifique carve out
		.setRight(TechUnitRightType.CARVE_OUT_FIA)
		.setIcon("carve.out.fia")
		.setScreenCode(ScreenCodesType.CARVE_OUT_FIA)
		.add(Frame.single(CarveOutSettingFrame.Builder.fia()))
		.newMenuItem("menus.effectOverride", "EFFECT_OVERRIDE_ACTION")
		.ellipse()
		.setIcon("effectOverride")
		.setRight(TechUnitRightType.EFFECT_OVERRIDE)
		.setScreenCode(ScreenCodesType.EFFECT_OVERRIDE)
		.add(Frame.single(EffectOverrideFrame.class))
		.newMenuItem("menus.effectOverrideTemplateUsage", "EFFECT_OVERRIDE_TEMPLATE_USAGE_ACTION")
		.ellipse()
		.setIcon("effectOverrideTemplateUsage")
		.setRight(TechUnitRightType.EFFECT_OVERRIDE)
		.setScreenCode(ScreenCodesType.EFFECT_OVERRIDE_TEMPLATE_USAGE)
		.add(Frame.single(EffectOverrideTemplateUsageFrame.class))
		.newMenuItem("menus.fiaDataControlSettings", "FIA_DATA_CONTROL_SETTINGS_MENU_ACTION")
		.ellipse()
		.setIcon("fiaDataControlSetting")
		.setRight(TechUnitRightType.FIA_DATA_CONTROL_SETTING)
		.setScreenCode(ScreenCodesType.FIA_DATA_CONTROL_SETTING)
		.add(Frame.single(FIADataControlSettingFrame.class))
		.leave();
	}

	/**
	 * Adds "menu.attrib_action" with two items. The first is a carve-out item that reuses
	 * CarveOutSettingFrame through Builder.eqa(), with its own right and screen code. The second
	 * is securitization settings.
	 */
	static void addEquityAttributionSettingSubMenu(MenuBarBuilder builder) {
		// Unlike the other submenus, the mnemonic here is the first character of the submenu's own
		// label resource, "menu.attrib_action". Changing that label text therefore also changes
		// its keyboard shortcut.
		builder.enterSubMenu("menu.attrib_action")
		.setMenuMnemo(
				ATRResource.getString("menu.attrib_action").charAt(0))
		.newMenuItem("carve.out", "CARVE_OUT_EQA_MENU_ACTION")
		.ellipse()
		.setRight(TechUnitRightType.CARVE_OUT_EQA)
		.setIcon("carve.out.eqa")
		.setScreenCode(ScreenCodesType.CARVE_OUT_EQA)
		.add(Frame.single(CarveOutSettingFrame.Builder.eqa()))
		.newMenuItem("securitization.settings", "SECURITIZATION_MENU_ACTION")
		.ellipse()
		.setIcon("securitization.setting")
		.setDesc("securitization.settings")
		.setRight(TechUnitRightType.SECURITIZATION_SETTINGS)
		.setScreenCode(ScreenCodesType.SECURITIZATION)
		.add(Frame.single(SecuritizationSettingsFrame.class))
		.leave();
	}

	
	/**
	 * Adds "External.Perf.Config" with one nested submenu, "settings.and.groups", holding three
	 * total-return items. Five direct items follow: gross returns, tax, back-end loads, partial
	 * periods and, after a separator, fund universe analysis management.
	 */
	static void addTotalReturnsAndStatisticsSubMenu(MenuBarBuilder builder) {
		// The inner leave() after the third total-return item moves the builder back to the outer
		// submenu, so the gross-return item and those after it go there. The final leave() closes
		// the outer submenu. All three inner items need the TOTAL_RETURN_SETTINGS right and take
		// the same mnemonic character from "menu.External.Performances.mnemonic". The share and
		// benchmark/index items both open TotalReturnSettingFrame, built by initForShares() and
		// initForBenchmarksIndexes() respectively. The gross-return item uses "grossReturns.menu"
		// as its label but "grossReturns.title" as its description.
		builder.enterSubMenu("External.Perf.Config")
		.enterSubMenu("settings.and.groups")
		// total return settings and groups
		.newMenuItem("totalReturn.shareSettings", "TOTAL_RETURN_SHARE_SETTINGS_MENU_ACTION")
					.ellipse()
					.setIcon("total.return.setting")
					.setDesc("totalReturn.shareSettings")
					.setRight(TechUnitRightType.TOTAL_RETURN_SETTINGS)
					.setItemMnemo(ATRResource.getString("menu.External.Performances.mnemonic").charAt(0))
					.setScreenCode(ScreenCodesType.TOTAL_RETURN_SHARE_SETTINGS)
					.add(Frame.single(TotalReturnSettingFrame.Builder.initForShares()))
			.newMenuItem("totalReturn.benchmarkIndexSettings", "TOTAL_RETURN_BENCHMARK_INDEX_SETTINGS_MENU_ACTION")
				.ellipse()
				.setIcon("total.return.setting")
				.setDesc("totalReturn.benchmarkIndexSettings")
				.setRight(TechUnitRightType.TOTAL_RETURN_SETTINGS)
				.setItemMnemo(ATRResource.getString("menu.External.Performances.mnemonic").charAt(0))
				.setScreenCode(ScreenCodesType.TOTAL_RETURN_BENCHMARK_INDEX_SETTINGS)
				.add(Frame.single(TotalReturnSettingFrame.Builder.initForBenchmarksIndexes()))
			.newMenuItem("totalReturn.settingGroups", "TOTAL_RETURN_GROUP_SETTINGS_MENU_ACTION")
				.ellipse()
				.setIcon("total.return.setting")
				.setDesc("totalReturn.settingGroups")
				.setRight(TechUnitRightType.TOTAL_RETURN_SETTINGS)
				.setItemMnemo(ATRResource.getString("menu.External.Performances.mnemonic").charAt(0))
				.setScreenCode(ScreenCodesType.TOTAL_RETURN_SETTING_GROUPS)
				.add(Frame.single(TotalReturnSettingGroupsFrame.class))
			.leave()
			.newMenuItem("grossReturns.menu", "GROSS_RETURN_SETTING_MENU_ACTION").ellipse().setIcon(
							"total.return.setting.gross.return").setDesc(
									"grossReturns.title").setRight(
											TechUnitRightType.GROSS_RETURN_SETTINGS).setScreenCode(
													ScreenCodesType.GROSS_RETURN_SETTINGS).add(
															Frame.single(GrossReturnSettingIFrame.class))
			.newMenuItem("menu.Tax", "TAX_MENU_ACTION")
			.ellipse()
			.setIcon("total.return.setting.rate")
			.setItemMnemo()
			.setRight(TechUnitRightType.TAX)
			.setScreenCode(ScreenCodesType.TAX_RATES)
			.add(Frame.single(TaxFrame.class))
			.newMenuItem("menu.backEndLoad", "FEES_SALES_CHARGES_MENU_ACTION")
			.ellipse()
			.setIcon("total.return.setting.bel")
			.setItemMnemo()
			.setRight(TechUnitRightType.FEES_SALES_CHARGES)
			.setScreenCode(ScreenCodesType.FEES_SALES_CHARGES)
			.add(Frame.single(BackEndLoadsFrame.class))
			.newMenuItem("menus.partial.period", "PARTIAL_PERIOD")
			.ellipse()
			.setIcon("total.return.portfolio.period")
			.setItemMnemo()
			.setRight(TechUnitRightType.PORTFOLIO_PARTIAL_PERIOD)
			.setScreenCode(ScreenCodesType.PORTFOLIO_PARTIAL_PERIOD)
			.add(Frame.single(PartialPeriodFrame.class))
			.addSeparator()
			.newMenuItem("fund.universe.analysis.management", "FUND_UNIVERSE_ANALYSIS_MANAGEMENT_ACTION")
				.ellipse()
				.setIcon("fund.universe.analysis")
				.setRight(TechUnitRightType.FUND_UNIVERSE_ANALYSIS_MANAGEMENT)
				.setItemMnemo(KeyEvent.VK_F)
				.setScreenCode(ScreenCodesType.FUND_UNIVERSE_ANALYSIS_MANAGEMENT)
				.add(Frame.single(FundUniverseAnalysisManagementIFrame.class))
			.leave();
	}

}
