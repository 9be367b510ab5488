/*
 * Registers the data-check menus through a fluent menu bar builder. Most checks get a run
 * ("Execution") item and a results item. Each item is set up as a label and action command, then
 * an ellipsis, an icon, access rights, an optional mnemonic and a screen code, and finally the
 * frame that Frame.single opens. Submenu nesting comes only from enterSubMenu and leave calls.
 */
package com.brabetor.attrib.client.menus.bone.importdatacontrol;

import java.awt.event.KeyEvent;

import com.brabetor.attrib.client.frames.LaunchFiaDataControlIFrame;
import com.brabetor.attrib.client.menus.BOneMenuBuilder;
import com.brabetor.attrib.client.menus.functors.CheckResults;
import com.brabetor.attrib.client.menus.functors.Checks;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.checks.classification.LaunchClassificationChecksFrame;
import com.brabetor.client.checks.fiadatacontrol.results.DataControlResultFrame;
import com.brabetor.client.checks.gips.CompositeCheckResultsIFrame;
import com.brabetor.client.checks.gips.LaunchCompositeChecksFrame;
import com.brabetor.client.checks.risk.multifactor.LaunchRiskMultifactorChecksFrame;
import com.brabetor.client.classification.RestitutionClassificationIFrame;
import com.brabetor.client.menu.ATRMenu;
import com.brabetor.client.tech.processes.followup.MoFollowUpFrameBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

/**
 * Package-private with only static methods, so callers use it without an instance and must sit in
 * this same package.
 */
class ControlSubMenuHelper implements ATRMenu {

	/**
	 * Adds one submenu, "menu.data.checks", with a run item and a results item. Both items list
	 * two rights, a portfolio one and an index one.
	 */
	static void addMissingDataControlsSubMenu(BOneMenuBuilder builder) {
		// The closing leave() ends the only submenu opened here; without it, later menu code would
		// nest inside this submenu. The results mnemonic is the first character of the
		// "menu.FollowUp.mnemonic" resource, so an empty value would make charAt(0) throw while
		// the menu is built.
		builder.getMenuBarBuilder()
				.enterSubMenu("menu.data.checks").setMenuMnemo()
				.newMenuItem("Execution", "ACTION_COMMAND_CHECK_PTF_POST_LOAD").ellipse().setIcon("run.check").setRight(
						TechUnitRightType.LAUNCH_PTF_CHECK,
						TechUnitRightType.LAUNCH_INDEX_CHECK).setScreenCode(
								ScreenCodesType.IMPORT_MISSING_DATA_CONTROL_RUN).
								add(Frame.single(Checks.dataAvailability()))
				.newMenuItem("Restitution", "ACTION_COMMAND_RESULT_PTF_POST_LOAD").ellipse().setIcon("results.check").setRight(
						TechUnitRightType.REVIEW_PTF_CHECK,
						TechUnitRightType.REVIEW_INDEX_CHECK).setItemMnemo(
								ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).setScreenCode(
										ScreenCodesType.IMPORT_MISSING_DATA_CONTROL_RESULT).add(
												Frame.single(CheckResults.dataAvailability()))
				.leave();
	}

	/**
	 * Adds "menu.data.consistency.checks" holding four nested check submenus, then a separator and
	 * a "menu.check.gips" submenu inside the same parent. The classification submenu has three
	 * items (run, review, results) where the others have two.
	 */
	static void addDataConsistencyControlsSubMenu(BOneMenuBuilder builder) {
		// Each inner submenu closes with its own leave(). The outer "menu.data.consistency.checks"
		// is still open when this chain ends, so the separator and gips submenu below land inside
		// it.
		builder.getMenuBarBuilder()
				.enterSubMenu("menu.data.consistency.checks").setMenuMnemo().
				enterSubMenu("check.portfolio.index").
				newMenuItem("Execution", "ACTION_COMMAND_CHECK_PTF_PRE_CALCUL").ellipse()
				.setIcon("run.check").setRight(
						TechUnitRightType.LAUNCH_PTF_CHECK,
						TechUnitRightType.LAUNCH_INDEX_CHECK).setScreenCode(ScreenCodesType.DATA_PRESENCE_PTF_INDEX_RUN).add(
								Frame.single(Checks.dataConsistency())).newMenuItem("Restitution",
										"ACTION_COMMAND_RESULT_PTF_PRE_CALCUL").ellipse().setIcon("results.check").setRight(
												TechUnitRightType.REVIEW_PTF_CHECK,
												TechUnitRightType.REVIEW_INDEX_CHECK).setItemMnemo(
														ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).setScreenCode(
																ScreenCodesType.DATA_PRESENCE_PTF_INDEX_RESULT).add(
																		Frame.single(CheckResults.dataConsistency()))
				.leave().enterSubMenu("check.classification")
				.setMenuMnemo()
				.newMenuItem("Execution", "SEGMENTATION_CHECK_LAUNCH_MENU_ACTION")
				.ellipse()
				.setIcon("run.check")
				.setRight(TechUnitRightType.LAUNCH_CLASSIFICATION_CHECK)
				.setScreenCode(ScreenCodesType.DATA_PRESENCE_CLASSIFICATION_RUN)
				.setItemMnemo(KeyEvent.VK_U)
				.add(Frame.single(LaunchClassificationChecksFrame.class))
				.newMenuItem("Review", "SEGMENTATION_CHECK_FOLLOW_UP_MENU_ACTION")
				.ellipse()
				.setIcon("action.followup")
				.setRight(TechUnitRightType.CHECK_CLASSIFICATION_FOLLOW_UP)
				.setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
				.setScreenCode(ScreenCodesType.DATA_PRESENCE_CLASSIFICATION_REVIEW)
				.add(Frame.single(MoFollowUpFrameBuilder.init(43)))
				.newMenuItem("Restitution", "SEGMENTATION_CHECK_RESTITUTION_MENU_ACTION")
				.ellipse()
				.setIcon("results.check")
				.setRight(TechUnitRightType.CHECK_CLASSIFICATION_RESULTS)
				.setItemMnemo(KeyEvent.VK_R)
				.setScreenCode(ScreenCodesType.DATA_PRESENCE_CLASSIFICATION_RESULT)
				.add(Frame.single(RestitutionClassificationIFrame.class))
				.leave()
				// affichage de controle des données FIA
				.enterSubMenu("fiaDataControls")
				.setMenuMnemo()
				.newMenuItem("Execution", "FIA_DATA_CONTROL_LAUNCH_MENU_ACTION")
				.ellipse()
				.setIcon("fiaDataControlRun")
				.setRight(TechUnitRightType.LAUNCH_FIA_DATA_CONTROL)
				.setScreenCode(ScreenCodesType.FIA_DATA_CONTROL_RUN)
				.setItemMnemo(KeyEvent.VK_U)
				.add(Frame.single(LaunchFiaDataControlIFrame.class))
				.newMenuItem("Restitution", "FIA_DATA_CONTROL_RESULTS_MENU_ACTION")
				.ellipse()
				.setIcon("fiaDataControlResults")
				.setRight(TechUnitRightType.FIA_DATA_CONTROL_RESULTS)
				.setScreenCode(ScreenCodesType.FIA_DATA_CONTROL_RESULTS)
				.add(Frame.single(DataControlResultFrame.class))
				.leave()
				// controles risques exante
				.enterSubMenu("check.risk.multifactor")
				.setMenuMnemo()
				.newMenuItem("Execution", "RISK_EXANTE_MULTI_FACTOR_CHECK_LAUNCH_MENU_ACTION")
				.ellipse()
				.setIcon("run.check")
				.setRight(TechUnitRightType.LAUNCH_RISK_MULTIFACTOR_CHECK)
				.setScreenCode(ScreenCodesType.DATA_RISK_MULTIFACTOR_CHECK_RUN)
				.setItemMnemo(KeyEvent.VK_U)
				.add(Frame.single(LaunchRiskMultifactorChecksFrame.class))
				.newMenuItem("Restitution", "RISK_EXANTE_MULTI_FACTOR_CHECK_RESTITUTION_MENU_ACTION")
				.ellipse()
				.setIcon("results.check")
				.setRight(TechUnitRightType.LAUNCH_RISK_MULTIFACTOR_CHECK)
				.setItemMnemo(KeyEvent.VK_R)
				.setScreenCode(ScreenCodesType.DATA_PRESENCE_PTF_INDEX_RESULT)
				.add(Frame.single(CheckResults.ptfRiskMultiFactors()))
				.leave();
		// The gips submenu is not left here, because the optional legacy item below has to be
		// appended inside it.
		builder.getMenuBarBuilder().addSeparator()
				.enterSubMenu("menu.check.gips").
				setMenuMnemo()
				.newMenuItem("Execution", "ACTION_COMMAND_CHECK_GIPS").ellipse()
				.setIcon("run.check.gips")
				.setRight(TechUnitRightType.LAUNCH_GIPS_CHECK)
				.setScreenCode(ScreenCodesType.GIPS_CHECK_RUN)
				.add(Frame.single(LaunchCompositeChecksFrame.class))
				.newMenuItem("Restitution", "ACTION_COMMAND_RESULT_CHECK_GIPS").ellipse().
				setIcon("results.check.gips")
				.setRight(TechUnitRightType.REVIEW_GIPS_CHECK)
				.setScreenCode(ScreenCodesType.GIPS_CHECK_RESULTS)
				.setItemMnemo(
						ATRResource.getString("menu.FollowUp.mnemonic").charAt(
								0))
				.add(Frame.single(CompositeCheckResultsIFrame.class));
		// The legacy results item is added only when showLegacyCompositeControlScreen() returns
		// true. It shares the REVIEW_GIPS_CHECK right and icon with the regular results item but
		// opens CheckResults.ptfGips() under its own screen code.
		if (builder.getHelper().showLegacyCompositeControlScreen()) {
			builder.getMenuBarBuilder()
					.newMenuItem("menu.gips.check.legacy.restitution", "ACTION_COMMAND_RESULT_CHECK_GIPS_LEGACY").ellipse().
					setIcon("results.check.gips")
					.setRight(TechUnitRightType.REVIEW_GIPS_CHECK)
					.setScreenCode(ScreenCodesType.GIPS_CHECK_RESULTS_LEGACY)
					.add(Frame.single(CheckResults.ptfGips()));
		}

		// Closes "menu.check.gips". It must run after the conditional block so that the legacy
		// item, when present, lands in that submenu.
		builder.getMenuBarBuilder()
				.leave();
		// Closes "menu.data.consistency.checks", opened in the first chain. Without it, the
		// builder stays one level too deep for the menu code that runs next.
		builder.getMenuBarBuilder()
				.leave();
	}

}
