/*
 * Builds the data submenu of the Administration menu: the instrument assimilation entries, the
 * delete-results submenu from DeleteResultSubMenu, and a long follow-up submenu for reviewing
 * purge results. The Review entry and every purge follow-up entry add Frame.single over a
 * MoFollowUpFrameBuilder initialised with its own integer, paired with a TechUnitRightType right
 * and a ScreenCodesType code, so those three values must be edited together.
 * AdministrationMenuHelper calls addDataSubMenu and relies on it leaving the Administration menu
 * open for the entries it adds afterwards.
 */
package com.brabetor.attrib.client.menus.bone.administration;

import com.brabetor.attrib.client.menus.BOneMenuBuilder;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.instrument.aggregation.InstrAggregationFrame;
import com.brabetor.client.menu.ATRMenu;
import com.brabetor.client.tech.processes.followup.MoFollowUpFrameBuilder;
import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

/**
 * Has only static methods, so no instance is created to build the menu.
 */
class DataSubMenuHelper implements ATRMenu {

    /**
     * Opens two levels, the Administration menu and the data submenu, but closes only the data
     * submenu at the end, so the builder stays inside Administration; the caller must add its
     * remaining entries there and issue the matching leave.
     */
    static void addDataSubMenu(BOneMenuBuilder menuBuilder) {
        menuBuilder.getMenuBarBuilder().enterMenu("Administration").setMenuMnemo('T');
        menuBuilder.getMenuBarBuilder().enterSubMenu("menu.data").setMenuMnemo('D');

        // The assimilation submenu is entered and left within this one chain, so the separator
        // after leave lands in the data submenu, dividing assimilation from the purge submenus.
        // Execution opens InstrAggregationFrame and Review a follow-up frame from
        // MoFollowUpFrameBuilder.init(12); both require INSTRUMENT_AGGREGATION.
        menuBuilder.getMenuBarBuilder().enterSubMenu("InstrAssim.Assimilation").newMenuItem("Execution", "INSTRUMENT_ASSIMILATION_MENU_ACTION").ellipse()
                .setDesc("Execution").setRight(TechUnitRightType.INSTRUMENT_AGGREGATION).setIcon("action_treatment")
                .setItemMnemo('A').setScreenCode(ScreenCodesType.INSTRUMENT_ASSIMILATION).add(Frame.single(InstrAggregationFrame.class))
                .newMenuItem("Review", "INSTRUMENT_ASSIMILATION_REVIEW_MENU_ACTION").ellipse().setDesc("Review").setRight(TechUnitRightType.INSTRUMENT_AGGREGATION)
                .setIcon("action.followup").setScreenCode(ScreenCodesType.INSTRUMENT_ASSIMILATION_REVIEW).add(Frame.single(MoFollowUpFrameBuilder.init(12)))
                .leave().addSeparator();

        // Both purge submenus must be added while the builder is still in the data submenu, before
        // the leave below, so they nest under it; DeleteResultSubMenu receives the full
        // BOneMenuBuilder, the follow-up helper only the MenuBarBuilder.
        DeleteResultSubMenu.addDeleteResultsSubMenu(menuBuilder);
        addReviewDeletionResultsSubMenu(menuBuilder.getMenuBarBuilder());

        // Closes the data submenu only; the Administration menu entered above stays open for
        // AdministrationMenuHelper.
        menuBuilder.getMenuBarBuilder().leave();
    }

    /**
     * Fills one submenu across three statements: the first chain enters it and ends with a
     * separator but no leave, the next two keep adding at the same mbb level, and only the final
     * chain calls leave. Any rearrangement has to keep that single enter and single leave paired,
     * or later entries land in the wrong menu.
     */
    private static void addReviewDeletionResultsSubMenu(MenuBarBuilder mbb) {
        // Loaded once and shared by the external performance entry and by every entry in the GIPS
        // and asset/data-check groups; data import and the entries after it add frames with no
        // icon, and the rest load their own icon.
        final ImageIcon followUpIcon = IconsResource.getImageIcon("action.followup");
        // The submenu mnemonic and two item mnemonics come from ATRResource strings via charAt(0),
        // so each of those resource values must be non-empty or building the menu throws
        // StringIndexOutOfBoundsException. The two ex-ante entries load the same icon but differ
        // in right, screen code and init number (404 and 415).
        mbb.enterSubMenu("menu.purge.FollowUp").setMenuMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).setMenuIcon("action.followup")
                .newMenuItem("menu.purge.decomposed.performances", "PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS_FOLLOW_UP")
                .ellipse().setRight(TechUnitRightType.PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS_FOLLOW_UP).setScreenCode(ScreenCodesType.REVIEW_PURGE_DECOMPOSED_PERFORMANCE_DATA)
                .add(Frame.single(MoFollowUpFrameBuilder.init(509)).setIcon(IconsResource.getImageIcon("action.followup.decomposed.performances")))

                .newMenuItem("menu.purge.equity", "PURGE_ATTRIBUTION__FOLLOW_UP").ellipse().setRight(TechUnitRightType.PURGE_EQUITY_RESULTS_FOLLOW_UP).setItemMnemo('A')
                .setScreenCode(ScreenCodesType.REVIEW_PURGE_EQUITY_DATA)
                .add(Frame.single(MoFollowUpFrameBuilder.init(2100)).setIcon(IconsResource.getImageIcon("action.followup.brinson")))

                .newMenuItem("menu.purge.fia", "PURGE_FIA_FOLLOW_UP").ellipse()
                .setItemMnemo(ATRResource.getString("menu.fia.mnemonic").charAt(0))
                .setRight(TechUnitRightType.PURGE_FIA_RESULTS_FOLLOW_UP)
                .setScreenCode(ScreenCodesType.REVIEW_PURGE_FIA_DATA)
                .add(Frame.single(MoFollowUpFrameBuilder.init(2102)).setIcon(IconsResource.getImageIcon("action.followup.fia")))

                .newMenuItem("menu.irr_action", "PURGE_IRR").ellipse()
                .setRight(TechUnitRightType.REVIEW_PURGE_IRR_RESULTS).setScreenCode(ScreenCodesType.REVIEW_PURGE_IRR_RESULTS).add(Frame.single(MoFollowUpFrameBuilder.init(488)).setIcon(IconsResource.getImageIcon("irr.run")))

                .newMenuItem("riskExAnte", "PURGE_RISK_EXANTE_FOLLOW_UP").ellipse()
                .setRight(TechUnitRightType.PURGE_RISK_EX_ANTE)
                .setScreenCode(ScreenCodesType.REVIEW_PURGE_RISK_EX_ANTE)
                .add(Frame.single(MoFollowUpFrameBuilder.init(404)).setIcon(IconsResource.getImageIcon("action.followup.exante")))
                .newMenuItem("riskExAnteMultiFactor", "PURGE_RISK_EXANTE_MULTI_FACTOR_FOLLOW_UP").ellipse()
                .setRight(TechUnitRightType.PURGE_RISK_EX_ANTE_MULTI_FACTOR)
                .setScreenCode(ScreenCodesType.REVIEW_PURGE_RISK_EX_ANTE_MULTI_FACTOR)
                .add(Frame.single(MoFollowUpFrameBuilder.init(415)).setIcon(IconsResource.getImageIcon("action.followup.exante")))

                .newMenuItem("menu.purge.risk.expost", "PURGE_RISK_FOLLOW_UP").ellipse().setRight(TechUnitRightType.PURGE_RISK_EX_POST)
                .setScreenCode(ScreenCodesType.REVIEW_PURGE_RISK_EX_POST)
                .add(Frame.single(MoFollowUpFrameBuilder.init(403)).setIcon(IconsResource.getImageIcon("action.followup.expost")))

                .newMenuItem("menu.purge.risk.ampere", "PURGE_RISK_AMPERE_FOLLOW_UP").ellipse().setRight(TechUnitRightType.PURGE_RISK_AMPERE)
                .setScreenCode(ScreenCodesType.REVIEW_PURGE_RISK_AMPERE)
                .add(Frame.single(MoFollowUpFrameBuilder.init(407)).setIcon(IconsResource.getImageIcon("action.followup.ampere")))

                .addSeparator()
                .newMenuItem("menu.purge.externalPerf", "PURGE_TOTAL_RETURN_FOLLOW_UP").ellipse().setItemMnemo(ATRResource.getString("menu.External.Performances.mnemonic").charAt(0))
                .setRight(TechUnitRightType.PURGE_TOTAL_RETURN_FOLLOW_UP)
                .setScreenCode(ScreenCodesType.REVIEW_PURGE_TOTAL_RETURN)
                .add(Frame.single(MoFollowUpFrameBuilder.init(2101)).setIcon(followUpIcon))
                .addSeparator();

        // Second group of the same follow-up submenu, for GIPS purge reviews, each using the
        // shared followUpIcon; it ends with a separator and still does not leave the submenu.
        mbb.newMenuItem("gips.crossHoldings", "GIPS_PURGE_REVIEW_CROSS_HOLDINGS").ellipse()
                .setRight(TechUnitRightType.PURGE_CROSS_HOLDINGS_FOLLOW_UP)
                .setScreenCode(ScreenCodesType.PURGE_CROSS_HOLDINGS_FOLLOW_UP)
                .add(Frame.single(MoFollowUpFrameBuilder.init(61)).setIcon(followUpIcon))
                .newMenuItem("gips.portfolioReturns", "GIPS_PORTFOLIO_RETURNS_FOLLOW_UP").ellipse()
                .setRight(TechUnitRightType.PURGE_GIPS_PORTFOLIO_RETURNS_FOLLOW_UP)
                .setScreenCode(ScreenCodesType.GIPS_REVIEW_PURGE_PORTFOLIO_RETURNS)
                .add(Frame.single(MoFollowUpFrameBuilder.init(341)).setIcon(followUpIcon))
                .newMenuItem("gips.AUM.title", "GIPS_PURGE_REVIEW_AUM").ellipse()
                .setRight(TechUnitRightType.PURGE_GIPS_AUM_FOLLOW_UP)
                .setScreenCode(ScreenCodesType.PURGE_REVIEW_GIPS_AUM_RESULTS)
                .add(Frame.single(MoFollowUpFrameBuilder.init(348)).setIcon(followUpIcon))
                .newMenuItem("gips.results", "GIPS_PURGE_RESULTS_FOLLOW_UP").ellipse()
                .setRight(TechUnitRightType.PURGE_GIPS_CALCULATION_FOLLOW_UP)
                .setScreenCode(ScreenCodesType.PURGE_REVIEW_GIPS_RESULTS)
                .add(Frame.single(MoFollowUpFrameBuilder.init(345)).setIcon(followUpIcon))
                .addSeparator();

        // Last groups of the submenu: asset breakdown, allocation and data-check reviews, then
        // data import, workflow and treatment reviews, then volatility reviews, split by
        // separators. The leave closing this chain is the only one for the submenu entered at the
        // start of the method, returning the builder to the data submenu.
        mbb.newMenuItem("menu.purge.asset.breakdown", "PURGE_ASSET_BREAKDOWN_FOLLOW_UP").ellipse()
                .setRight(TechUnitRightType.PURGE_ASSET_BREAKDOWN_RESULT)
                .setScreenCode(ScreenCodesType.REVIEW_PURGE_ASSET_BREAKDOWN)
                .add(Frame.single(MoFollowUpFrameBuilder.init(402)).setIcon(followUpIcon))

                .newMenuItem("menu.purge.asset.allocation", "PURGE_ASSET_ALLOCATION_FOLLOW_UP").ellipse()
                .setRight(TechUnitRightType.PURGE_ASSET_ALLOCATION_RESULT)
                .setScreenCode(ScreenCodesType.REVIEW_PURGE_ASSET_ALLOCATION)
                .add(Frame.single(MoFollowUpFrameBuilder.init(500)).setIcon(followUpIcon))
                .newMenuItem("menu.purge.inspection", "PURGE_INSPECTION_FOLLOW_UP_MENU_ACTION").ellipse()
                .setItemMnemo('C').setRight(TechUnitRightType.PURGE_INSPECTION_RESULTS_FOLLOW_UP)
                .setScreenCode(ScreenCodesType.REVIEW_PURGE_INSPECTION_RESULTS)
                .add(Frame.single(MoFollowUpFrameBuilder.init(45)).setIcon(followUpIcon))

                .newMenuItem("fiaDataControls", "PURGE_FIA_DATA_CONTROL_FOLLOW_UP_MENU_ACTION").ellipse()
                .setRight(TechUnitRightType.PURGE_FIA_DATA_CONTROL_FOLLOW_UP)
                .setScreenCode(ScreenCodesType.REVIEW_PURGE_FIA_DATA_CONTROL_RESULTS)
                .add(Frame.single(MoFollowUpFrameBuilder.init(486)).setIcon(followUpIcon))

                .newMenuItem("menu.instruments.data.checks", "PURGE_INSTRUMENT_DATA_CHECKS_FOLLOW_UP_MENU_ACTION").ellipse()
                .setRight(TechUnitRightType.PURGE_INSTRUMENT_DATA_CHECKS_FOLLOW_UP)
                .setScreenCode(ScreenCodesType.REVIEW_PURGE_INSTRUMENT_DATA_CHECKS)
                .add(Frame.single(MoFollowUpFrameBuilder.init(502)).setIcon(followUpIcon))

                .addSeparator()
                .newMenuItem("menu.purge.dataImport", "DI_PURGE_MENU_ACTION_FOLLOW_UP").ellipse()
                .setRight(TechUnitRightType.PURGE_DATA_IMPORT)
                .setScreenCode(ScreenCodesType.REVIEW_PURGE_DATA_IMPORT)
                .add(Frame.single(MoFollowUpFrameBuilder.init(46)))
                .newMenuItem("menu.purge.workflow",
                        "PURGE_WORKFLOW_FOLLOW_UP").ellipse().setRight(TechUnitRightType.PURGE_WORKFLOW)
                .setScreenCode(ScreenCodesType.REVIEW_PURGE_WORKFLOW)
                .add(Frame.single(MoFollowUpFrameBuilder.init(54)))

                .newMenuItem("menu.purge.treatment.info", "PURGE_TREATMENTS_FOLLOW_UP").ellipse().setItemMnemo('R')
                .setRight(TechUnitRightType.PURGE_TREATMENT_FOLLOW_UP)
                .setScreenCode(ScreenCodesType.REVIEW_PURGE_TREATMENT_INFO)
                .add(Frame.single(MoFollowUpFrameBuilder.init(41)))
                .addSeparator()
                .newMenuItem("menu.purge.volatility.duration", "PURGE_VOLATILITY_DURATION_FOLLOW_UP").ellipse()
                .setRight(TechUnitRightType.PURGE_VOLATILITY_DURATION_FOLLOW_UP)
                .setScreenCode(ScreenCodesType.PURGE_VOLATILITY_DURATION_FOLLOW_UP)
                .add(Frame.single(MoFollowUpFrameBuilder.init(478)))

                .newMenuItem("menu.purge.volatility.surface", "PURGE_VOLATILITY_SURFACE_FOLLOW_UP").ellipse()
                .setRight(TechUnitRightType.PURGE_VOLATILITY_SURFACE_FOLLOW_UP)
                .setScreenCode(ScreenCodesType.PURGE_VOLATILITY_SURFACE_FOLLOW_UP)
                .add(Frame.single(MoFollowUpFrameBuilder.init(479)))
                .leave();
    }
}
