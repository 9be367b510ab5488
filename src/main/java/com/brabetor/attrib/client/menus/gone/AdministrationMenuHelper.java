/*
 * Builds the Administration top-level menu through the shared menu bar builder by walking a nested
 * enter/leave sequence: a data submenu with instrument assimilation, purge launch and purge review
 * entries, then a synchronization submenu and a treatment submenu, and finally user, security
 * group and audit log items. Most items are declared with a message key, an action id, a right, a
 * screen code and an action that opens a frame or runs a refresh. The private helpers share no
 * fields; they communicate only through the builder's current nesting position, so they must be
 * called in the order addAdministrationSubMenu uses, and each leaves exactly the submenus it
 * enters except the data helper, which keeps Administration open.
 */
package com.brabetor.attrib.client.menus.gone;

import com.brabetor.attrib.client.menus.GOneMenuBuilder;
import com.brabetor.attrib.client.menus.functors.Refresh;
import com.brabetor.attrib.client.panels.batch.BatchControlFrame;
import com.brabetor.attrib.client.panels.batch.BatchHistoryFrame;
import com.brabetor.attrib.client.panels.batch.MyProcessControlFrame;
import com.brabetor.attrib.client.panels.workflow.launch.LaunchPurgeProcessFrame;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.gips.portfolioreturns.LaunchGipsPurgePortfolioReturnsFrame;
import com.brabetor.client.composites.gips.results.compositeresults.GipsPurgeCompositeResultsFrame;
import com.brabetor.client.composites.gips.results.firmresults.GipsPurgeAUMFrame;
import com.brabetor.client.datamgt.instrument.aggregation.InstrAggregationFrame;
import com.brabetor.client.datamgt.purge.PurgeTreatmentInfoIFrame;
import com.brabetor.client.datamgt.purge.checks.ChecksResultsPurgeFrame;
import com.brabetor.client.datamgt.purge.dataimport.DILaunchPurgeFrame;
import com.brabetor.client.datamgt.purge.gips.CrossHoldingsPurgeIFrame;
import com.brabetor.client.datamgt.securitygroup.SecurityGroupIFrame;
import com.brabetor.client.tech.audit.AuditLogIFrame;
import com.brabetor.client.tech.processes.ProcessInProgressFrame;
import com.brabetor.client.tech.processes.followup.MoFollowUpFrameBuilder;
import com.brabetor.client.tech.session.SessionAdministrationFrame;
import com.brabetor.client.tech.users.UserManagementFrame;
import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

/**
 * Static-only helper that keeps no state; every method writes into the builder passed in and
 * returns nothing.
 */
public class AdministrationMenuHelper {

	/**
	 * The Administration menu opened at the start of addAdministrationDataSubMenu stays open
	 * across the next two helper calls and is closed only by the leave() at the end of the chain
	 * below, so everything added in between lands inside Administration.
	 */
	public static void addAdministrationSubMenu(GOneMenuBuilder gOneMenuBuilder) {

		// Opens Administration and fills its data submenu, then returns with Administration still
		// entered, which the following calls depend on.
		addAdministrationDataSubMenu(gOneMenuBuilder);
		
		// Adds the synchronization submenu as a child of Administration, after the data submenu
		// has already been closed.
		addSynchronizeDataSubMenu(gOneMenuBuilder.getMenuBarBuilder()); 
		
		
		
		// The treatment submenu is added after the synchronization call, which fixes its position
		// within Administration.
		addProcessSubMenu(gOneMenuBuilder.getMenuBarBuilder());

		
		// Adds three items directly under Administration, split by separators into a user/security
		// group and an audit group. The trailing leave() closes the Administration menu entered in
		// addAdministrationDataSubMenu; without it the builder would stay positioned inside
		// Administration for whatever the caller adds next.
		gOneMenuBuilder.getMenuBarBuilder()
			.addSeparator()
				.newMenuItem("action.aas_module.name", "launch-aas-module-command").ellipse().setIcon("user_password")
					.setDesc("action.aas_module.longDescription", "action.aas_module.shortDescription")
					.setRight(TechUnitRightType.USER_MANAGEMENT)
					.setScreenCode(ScreenCodesType.AAS_USER_MANAGEMENT).setItemMnemo('H').add(Frame.single(UserManagementFrame.class))
				.newMenuItem("security.groups", "SECURITY_GROUP").ellipse().setIcon("userGroup")
					.setDesc("security.groups")
					.setRight(TechUnitRightType.USER_MANAGEMENT)
					.setItemMnemo('G')
					.setScreenCode(ScreenCodesType.SECURITY_GROUP)
					.add(Frame.single(SecurityGroupIFrame.class))
			.addSeparator()
				.newMenuItem("audit.log", "AUDIT_LOG").ellipse().setIcon("audit.blue.16")
					.setDesc("audit.log")
					.setRight(TechUnitRightType.AUDIT_LOG)
					.setItemMnemo('L')
					.setScreenCode(ScreenCodesType.AUDIT_LOG)
					.add(Frame.single(AuditLogIFrame.class)).leave();
	}

	
	//	--- Treatments
	private static void addProcessSubMenu(MenuBarBuilder menuBarBuilder) {
		// Each item pairs a right with a screen code. The in-progress item is gated by the same
		// BATCH_CONTROL right as batch control, and the notification and in-progress items set no
		// mnemonic.
		menuBarBuilder.enterSubMenu("Treatment").setMenuMnemo('S')				
				.newMenuItem("menu.ControlBatch", "CONTROL_BATCH").ellipse()
				.setRight(TechUnitRightType.BATCH_CONTROL).setItemMnemo('T')
				.setScreenCode(ScreenCodesType.BATCH_CONTROL)
				.add(Frame.single(BatchControlFrame.class))

				.newMenuItem("menu.HistoryBatch", "HISTORY_BATCH").ellipse()
				.setRight(TechUnitRightType.BATCH_HISTORY).setItemMnemo('S')
				.setScreenCode(ScreenCodesType.BATCH_HISTORY)
				.add(Frame.single(BatchHistoryFrame.class))

				.newMenuItem("menu.NotificationBatch", "NOTIFICATION_BATCH").ellipse()
				.setRight(TechUnitRightType.BATCH_NOTIFICATION)
				.setScreenCode(ScreenCodesType.BATCH_NOTIFICATION)
				.add(Frame.single(MyProcessControlFrame.class))
				
				.newMenuItem("menu.InProgress", "IN_PROGRESS").ellipse() 
				.setRight(TechUnitRightType.BATCH_CONTROL)
				.setScreenCode(ScreenCodesType.BATCH_IN_PROGRESS)
				.add(Frame.single(ProcessInProgressFrame.class))

				.addSeparator()
				.newMenuItem("administration.session","ADMINISTRATION_SESSION").ellipse() 
				.setIcon("Icon.Administration").setDesc("administration.session")
				.setRight(TechUnitRightType.SESSION_ADMIN).setItemMnemo('A')
				.setScreenCode(ScreenCodesType.ADMINISTRATION_SESSION)
				.add(Frame.single(SessionAdministrationFrame.class)).leave();
	}

	
	
	//	--- Synchro
	private static void addSynchronizeDataSubMenu(MenuBarBuilder menuBarBuilder) {
		// The two refresh items run functors from Refresh instead of opening frames, so unlike the
		// frame items in this class they carry no ellipsis and no screen code.
		menuBarBuilder.enterSubMenu("menus.RefreshTypologyAction.name").setMenuMnemo('S')				
				.newMenuItem("menus.RefreshTypologyInstrumentsAction.name", "REFRESH_TYPOLOGY_INSTRUMENTS_ACTION")
					.setIcon("IN01").setRight(TechUnitRightType.INSTRUMENT_SYNCHRO).setItemMnemo('I')
					.add(Refresh.instrument())
				
				.newMenuItem("menus.RefreshTypologyAllAction.name", "REFRESH_TYPOLOGY_ALL_ACTION")
					.setRight(TechUnitRightType.ALL_SYNCHRO).setItemMnemo()
					.add(Refresh.all()).leave();
	}
	
	
	/**
	 * Leaves the builder positioned inside Administration: it enters Administration and the data
	 * submenu, and its own final leave() closes only the data submenu.
	 */
	private static void addAdministrationDataSubMenu(GOneMenuBuilder gOneMenuBuilder) {
		gOneMenuBuilder.getMenuBarBuilder().enterMenu("Administration").setMenuMnemo('T');
		gOneMenuBuilder.getMenuBarBuilder().enterSubMenu("menu.data").setMenuMnemo('D');
		
		// The execution and review items are both gated by INSTRUMENT_AGGREGATION. The review item
		// opens a frame produced by MoFollowUpFrameBuilder.init rather than a frame class. The
		// leave() closes this submenu before addSeparator, so the separator is added to the data
		// submenu.
		gOneMenuBuilder.getMenuBarBuilder().enterSubMenu("InstrAssim.Assimilation")
			.newMenuItem("Execution", "INSTRUMENT_ASSIMILATION_MENU_ACTION").ellipse()
				.setDesc("InstrumentGeneration")
				.setRight(TechUnitRightType.INSTRUMENT_AGGREGATION).setIcon("action_treatment").setItemMnemo('A')
				.setScreenCode(ScreenCodesType.INSTRUMENT_ASSIMILATION)
				.add(Frame.single(InstrAggregationFrame.class))
			.newMenuItem("Review", "INSTRUMENT_ASSIMILATION_REVIEW_MENU_ACTION").ellipse()
				.setDesc("Review") 
				.setRight(TechUnitRightType.INSTRUMENT_AGGREGATION).setIcon("action.followup")
				.setScreenCode(ScreenCodesType.INSTRUMENT_ASSIMILATION_REVIEW)
				.add(Frame.single(MoFollowUpFrameBuilder.init(12)))
				.leave()
			.addSeparator();

		// Purge launch entries are added before their review counterparts; both helpers leave the
		// submenu they enter, so the data submenu is current again afterwards.
		addDeleteResultsSubMenu(gOneMenuBuilder);
		addReviewDeletionResultsSubMenu(gOneMenuBuilder);
		// Closes the data submenu only; Administration remains entered for the caller.
		gOneMenuBuilder.getMenuBarBuilder().leave();
	}

	
	
	/**
	 * Parallels addDeleteResultsSubMenu with follow-up frames under the same label keys, except
	 * for the checks-results item, which has no review entry here. The data import and workflow
	 * review items reuse the launch rights PURGE_DATA_IMPORT and PURGE_WORKFLOW, while the other
	 * five use follow-up rights.
	 */
	private static void addReviewDeletionResultsSubMenu(GOneMenuBuilder gOneMenuBuilder) {
		// Loaded once and given to the four GIPS review frames; the three review frames after the
		// separator get no explicit icon.
		ImageIcon followUpIcon = IconsResource.getImageIcon("action.followup");
		
		// The submenu mnemonic is the first character of a localized resource string; an empty
		// value would make charAt(0) throw StringIndexOutOfBoundsException while the menu is being
		// built.
		gOneMenuBuilder.getMenuBarBuilder().enterSubMenu("menu.purge.FollowUp").setMenuMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0)).setMenuIcon("action.followup");
		
		gOneMenuBuilder.getMenuBarBuilder().newMenuItem("gips.crossHoldings","GIPS_PURGE_REVIEW_CROSS_HOLDINGS").ellipse()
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
		
			.addSeparator()
			
			.newMenuItem("menu.purge.dataImport", "DI_PURGE_MENU_ACTION_FOLLOW_UP").ellipse().setRight(TechUnitRightType.PURGE_DATA_IMPORT)
				.setScreenCode(ScreenCodesType.REVIEW_PURGE_DATA_IMPORT)
				.add(Frame.single(MoFollowUpFrameBuilder.init(46)))
			
			.newMenuItem("menu.purge.workflow", "PURGE_WORKFLOW_FOLLOW_UP").ellipse().setRight(TechUnitRightType.PURGE_WORKFLOW)
				.setScreenCode(ScreenCodesType.REVIEW_PURGE_WORKFLOW)
				.add(Frame.single(MoFollowUpFrameBuilder.init(54)))
				
			.newMenuItem("menu.purge.treatment.info", "PURGE_TREATMENTS_FOLLOW_UP").ellipse().setItemMnemo('R')
				.setRight(TechUnitRightType.PURGE_TREATMENT_FOLLOW_UP)
				.setScreenCode(ScreenCodesType.REVIEW_PURGE_TREATMENT_INFO)
				.add(Frame.single(MoFollowUpFrameBuilder.init(41))).leave();		
	}

	
	/**
	 * Launch counterparts of the review submenu, plus a checks-results purge item. Separators
	 * split the entries into three groups: the GIPS purges, the checks purge, and the data import,
	 * workflow and treatment purges.
	 */
	private static void addDeleteResultsSubMenu(GOneMenuBuilder gOneMenuBuilder) {
		// Fetched once, so the same ImageIcon reference goes to all eight purge frames.
		ImageIcon purgeIcon = IconsResource.getImageIcon("purge");
		gOneMenuBuilder.getMenuBarBuilder().enterSubMenu("menu.purge").setMenuMnemo('P').setMenuIcon("purge");

		gOneMenuBuilder.getMenuBarBuilder().newMenuItem("gips.crossHoldings","GIPS_PURGE_CROSS_HOLDINGS").ellipse()
			.setRight(TechUnitRightType.LAUNCH_PURGE_CROSS_HOLDINGS)
			.setScreenCode(ScreenCodesType.LAUNCH_PURGE_CROSS_HOLDINGS)
			.add(Frame.single(CrossHoldingsPurgeIFrame.class).setIcon(purgeIcon))

		.newMenuItem("gips.portfolioReturns","GIPS_PURGE_PORTFOLIO_RETURNS").ellipse()
				.setRight(TechUnitRightType.PURGE_GIPS_PORTFOLIO_RETURNS_RESULT)
				.setScreenCode(ScreenCodesType.PURGE_GIPS_PORTFOLIO_RETURNS_RESULT)
				.add(Frame.single(LaunchGipsPurgePortfolioReturnsFrame.class).setIcon(purgeIcon))

		.newMenuItem("gips.AUM.title", "GIPS_PURGE_AUM").ellipse()
				.setRight(TechUnitRightType.PURGE_GIPS_AUM_RESULT)
				.setScreenCode(ScreenCodesType.PURGE_GIPS_AUM_RESULTS)
				.add(Frame.single(GipsPurgeAUMFrame.class).setIcon(purgeIcon))

		.newMenuItem("gips.results", "GIPS_PURGE_RESULTS").ellipse()
				.setRight(TechUnitRightType.PURGE_GIPS_CALCULATION_RESULT)
				.setScreenCode(ScreenCodesType.PURGE_GIPS_RESULTS)
				.add(Frame.single(GipsPurgeCompositeResultsFrame.class).setIcon(purgeIcon))
			.addSeparator();
			
		// No leave() ends the previous statement, so these items still go into the purge submenu
		// entered above; the final leave() of this chain is what closes it.
		gOneMenuBuilder.getMenuBarBuilder().newMenuItem("controls", "PURGE_CHECKS_RESULTS_LAUNCH_MENU_ACTION").ellipse()
				.setRight(TechUnitRightType.LAUNCH_PURGE_CHECKS_RESULTS)
				.setScreenCode(ScreenCodesType.CHECKS_RESULTS_PURGE)
				.add(Frame.single(ChecksResultsPurgeFrame.class).setIcon(purgeIcon))

			.addSeparator()
			
			.newMenuItem("menu.purge.dataImport", "DI_PURGE_MENU_ACTION").ellipse().setRight(TechUnitRightType.PURGE_DATA_IMPORT)
				.setScreenCode(ScreenCodesType.DATA_IMPORT_PURGE)
				.add(Frame.single(DILaunchPurgeFrame.class).setIcon(purgeIcon))
				
			.newMenuItem("menu.purge.workflow", "WF_PURGE_MENU_ACTION").ellipse().setRight(TechUnitRightType.PURGE_WORKFLOW)
				.setScreenCode(ScreenCodesType.WORKFLOW_PURGE)
				.add(Frame.single(LaunchPurgeProcessFrame.class).setIcon(purgeIcon))

			.newMenuItem("menu.purge.treatment.info", "PURGE_TREATMENTS").ellipse().setRight(TechUnitRightType.LAUNCH_PURGE_TREATMENT)
				.setItemMnemo('R').setScreenCode(ScreenCodesType.TREATMENT_INFO_PURGE)
				.add(Frame.single(PurgeTreatmentInfoIFrame.class).setIcon(purgeIcon))
			.leave();		
	}

}
