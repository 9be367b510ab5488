/*
 * Builds the reporting menu of the menu bar through the chained MenuBarBuilder API. Each
 * newMenuItem call declares an entry with its icon, description, access right, screen code,
 * optional toolbar index and mnemonic, then binds it to the frame it opens. addReportingSubMenu is
 * the entry point and calls two private helpers in a fixed order before adding its own items. The
 * helpers do not each close what they open, so the enter and leave calls balance only across all
 * three methods, and the shape of the menu depends on that call order.
 */
package com.brabetor.attrib.client.menus.bone;

import java.awt.event.KeyEvent;

import com.brabetor.attrib.client.menus.BOneMenuBuilder;
import com.brabetor.attrib.client.panels.reporting.ReportGeneratorMainIFrame;
import com.brabetor.attrib.client.panels.reporting.book.RepBookIFrame;
import com.brabetor.attrib.client.panels.reporting.delivery.DeliveryListIFrame;
import com.brabetor.attrib.client.panels.reporting.format.FormatIFrame;
import com.brabetor.attrib.client.panels.reporting.generation.audit.GlobalAuditIFrame;
import com.brabetor.attrib.client.panels.reporting.lov.ListOfValueIFrame;
import com.brabetor.attrib.client.panels.reporting.mail.MailTemplateIFrame;
import com.brabetor.attrib.client.panels.reporting.mail.mailinglist.MailingListIFrame;
import com.brabetor.attrib.client.panels.reporting.query.QueryIFrame;
import com.brabetor.attrib.client.panels.reporting.replay.ReportingReplayIFrame;
import com.brabetor.attrib.client.panels.reporting.reporter.ReporterPanelIFrame;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dataextract.run.DERunFrame;
import com.brabetor.client.menu.ATRMenu;
import com.brabetor.client.tech.processes.followup.MoFollowUpFrameBuilder;
import com.brabetor.client.totalreturn.assetbreakdown.AssetBreakdownIFrame;
import com.brabetor.client.totalreturn.assetbreakdown.AssetBreakdownLauncherIFrame;
import com.brabetor.client.totalreturn.assetbreakdown.AssetBreakdownResultsIFrame;
import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

/**
 * Holds no state; all building happens in static methods on the builder passed in.
 */
public class ReportingMenuHelper implements ATRMenu {

  /**
   * Adds the whole reporting menu and expects the menu bar at its top level. The first helper
   * opens menu.reporting with enterMenu, and only the last leave() of this method closes it.
   */
  public static void addReportingSubMenu(BOneMenuBuilder bOneMenuBuilder) {
    // One builder is fetched and passed to both helpers, so whatever level one helper leaves
    // entered is where the next continues.
    MenuBarBuilder menuBarBuilder = bOneMenuBuilder.getMenuBarBuilder();

    // Order matters: the asset breakdown helper opens menu.reporting and leaves it entered, then
    // the report generator helper adds its submenu inside it and leaves ReportGenerator itself
    // entered.
    addAssetBreakdownSubMenu(menuBarBuilder);
    addReportGeneratorSubMenu(menuBarBuilder);

    // Two levels are still entered here, menu.reporting and ReportGenerator, so the expert PDF
    // item lands inside ReportGenerator and the leave() after it closes that submenu. Reporter,
    // DataExtractViewer and ListOfValues then go straight into menu.reporting, split by
    // separators, and the closing leave() ends that menu. Toolbar indexes are explicit: the expert
    // item takes reporting index 3 and Reporter index 2, even though the expert item is built
    // first. ListOfValues passes two rights to one setRight call.
    menuBarBuilder
    .newMenuItem("reporting.pdf.fusion.experte", "RIGHT_MN_REPORTING_PDF_EXPERT").ellipse().setIcon("book").setDesc("reporting.pdf.fusion.experte")
    .putInToolBar("reporting", 3).setRight(TechUnitRightType.REPORTING_EXPERT_MERGING)
    .setItemMnemo(KeyEvent.VK_E)
    .setScreenCode(ScreenCodesType.REPORTING_REPORT_GENERATOR_ADVANCED_PACKAGING)
    .add(Frame.single(RepBookIFrame.class))
    .leave()

    .newMenuItem("Reporter", "REPORTER").ellipse().setIcon("reporter").setDesc("Reporter")
    .putInToolBar("reporting", 2).setRight(TechUnitRightType.REPORTER).setItemMnemo(KeyEvent.VK_R)
    .setScreenCode(ScreenCodesType.REPORTING_REPORT_VIEWER)
    .add(Frame.single(ReporterPanelIFrame.class))
    .addSeparator()
    .newMenuItem("DataExtractViewer", "DE_VIEWER").ellipse().setIcon("dataExtractRun").setDesc("DataExtractViewer")
    .putInToolBar("data.extract", 1).setRight(TechUnitRightType.DE_FORMAT_VIEWER)
    .setScreenCode(ScreenCodesType.DATA_EXTRACT_VIEWER)
    .add(Frame.single(DERunFrame.class))
    .addSeparator()
    .newMenuItem("ListOfValues", "LIST_OF_VALUES").ellipse().setIcon("listOfValues").setDesc("ListOfValues")
    .setRight(TechUnitRightType.REPORTING_LIST_OF_VALUES, TechUnitRightType.DE_FORMAT_DEFINITION).setItemMnemo(KeyEvent.VK_L)
    .setScreenCode(ScreenCodesType.REPORTING_REPORT_LIST_OF_VALUES)
    .add(Frame.single(ListOfValueIFrame.class))
    .leave();
  }

  /**
   * Builds the ReportGenerator submenu from three generator items, then a nested
   * ReportGeneratorParams submenu of five settings screens. Only the nested submenu is left at the
   * end, so the caller returns with ReportGenerator still entered and must close it.
   */
  private static void addReportGeneratorSubMenu(MenuBarBuilder menuBarBuilder) {

    // ReportGeneratorMain takes index 0 of the reporting toolbar, the other items here get no
    // toolbar entry, and ReportingReplay has no icon. The parameters submenu calls setMenuMnemo()
    // with no key, unlike the VK_G given to ReportGenerator.
    menuBarBuilder.enterSubMenu("ReportGenerator").setMenuMnemo(KeyEvent.VK_G)

    .newMenuItem("ReportGeneratorMain", "REPORT_GENERATOR").ellipse().setIcon("generation").setDesc("ReportGeneratorMain")
    .putInToolBar("reporting", 0)
    .setRight(TechUnitRightType.REPORT_MANAGEMENT)
    .setScreenCode(ScreenCodesType.REPORTING_REPORT_GENERATOR_MANAGEMENT).setItemMnemo(KeyEvent.VK_N)
    .add(Frame.single(ReportGeneratorMainIFrame.class))

    .newMenuItem("GlobalAudit", "GLOBAL_AUDIT").ellipse().setIcon("action.followup").setDesc("GlobalAudit")
    .setRight(TechUnitRightType.GLOBAL_AUDIT_GENERATIONS)
    .setScreenCode(ScreenCodesType.REPORTING_REPORT_GENERATOR_AUDIT).setItemMnemo(KeyEvent.VK_U)
    .add(Frame.single(GlobalAuditIFrame.class))

    .newMenuItem("ReportingReplay", "GENERATION_REPLAY").ellipse().setDesc("ReportingReplay")
    .setRight(TechUnitRightType.GENERATION_REPLAY).setItemMnemo(KeyEvent.VK_R)
    .setScreenCode(ScreenCodesType.REPORTING_REPORT_GENERATOR_REPLAY)
    .add(Frame.single(ReportingReplayIFrame.class))

    .enterSubMenu("ReportGeneratorParams").setMenuMnemo()

    .newMenuItem("DeliveryList.title", "REPORT_DELIVERY_LIST").ellipse().setIcon("delivery").setDesc("DeliveryList.title")
    .setRight(TechUnitRightType.REPORTING_DELIVERIES).setItemMnemo(KeyEvent.VK_D)
    .setScreenCode(ScreenCodesType.REPORTING_REPORT_SETTINGS_DELIVERY_MANAGEMENT)
    .add(Frame.single(DeliveryListIFrame.class))

    .newMenuItem("Format", "REPORT_FORMAT").ellipse().setIcon("format").setDesc("Format")
    .setRight(TechUnitRightType.REPORTING_OUTPUT_FORMAT).setItemMnemo(KeyEvent.VK_F)
    .setScreenCode(ScreenCodesType.REPORTING_REPORT_FORMAT)
    .add(Frame.single(FormatIFrame.class))

    .newMenuItem("Queries", "REPORT_QUERIES").ellipse().setIcon("item.sql_client").setDesc("Queries")
    .setRight(TechUnitRightType.REPORTING_QUERIES).setItemMnemo(KeyEvent.VK_Q)
    .setScreenCode(ScreenCodesType.REPORTING_REPORT_QUERIES)
    .add(Frame.single(QueryIFrame.class))

    .newMenuItem("MailingList.title", "REPORT_MAILING_LIST").ellipse().setIcon("mailingList").setDesc("MailingList.title")
    .setRight(TechUnitRightType.REPORTING_MAILING_LIST).setItemMnemo(KeyEvent.VK_L)
    .setScreenCode(ScreenCodesType.REPORTING_REPORT_MAILING_LIST)
    .add(Frame.single(MailingListIFrame.class))

    .newMenuItem("MailTemplate", "MAIL_TEMPLATE").ellipse().setIcon("courriel").setDesc("MailTemplate")
    .setRight(TechUnitRightType.REPORTING_MAIL_TEMPLATE).setItemMnemo(KeyEvent.VK_L)
    .setScreenCode(ScreenCodesType.REPORTING_REPORT_MAIL_TEMPLATE)
    .add(Frame.single(MailTemplateIFrame.class))

    .leave();
  }

  /**
   * Opens the top-level menu.reporting menu and fills its first child, the assetBreakdown submenu,
   * with configure, launch, review and results items. The trailing leave() closes only
   * assetBreakdown, so menu.reporting stays entered for the caller.
   */
  private static void addAssetBreakdownSubMenu(MenuBarBuilder menuBarBuilder) {

    // The Review item takes its mnemonic from the first character of the localized resource
    // menu.FollowUp.mnemonic, so that resource must hold at least one character or charAt(0)
    // throws StringIndexOutOfBoundsException. Its frame comes from MoFollowUpFrameBuilder.init(30)
    // instead of from a frame class like the other three items.
    menuBarBuilder

    .enterMenu("menu.reporting")

    .setMenuMnemo(KeyEvent.VK_G)

    // begin asset breakdown sub menu
    .enterSubMenu("assetBreakdown").setMenuMnemo(KeyEvent.VK_B)

    .newMenuItem("assetBreakdown.menu", "ASSET_BREAKDOWN_ACTION").ellipse().setIcon("assetAllocation").setDesc("assetBreakdown")
    .setRight(TechUnitRightType.ASSET_BREAKDOWN_SETTINGS)
    .setScreenCode(ScreenCodesType.REPORTING_ASSET_BREAKDOWN_CONFIGURE).setItemMnemo(KeyEvent.VK_C)
    .add(Frame.single(AssetBreakdownIFrame.class))

    .newMenuItem("assetBreakdownLauncher.menu", "ASSET_BREAKDOWN_LAUNCHER_ACTION").ellipse().setIcon("action.running").setDesc("assetBreakdownLauncher")
    .setRight(TechUnitRightType.LAUNCH_ASSET_BREAKDOWN).setItemMnemo(KeyEvent.VK_U)
    .setScreenCode(ScreenCodesType.REPORTING_ASSET_BREAKDOWN_RUN)
    .add(Frame.single(AssetBreakdownLauncherIFrame.class))

    .newMenuItem("Review", "FOLLOW_UP_ASSET_BREAKDOWN_ACTION").ellipse().setIcon("action.followup")
    .setRight(TechUnitRightType.ASSET_BREAKDOWN_FOLLOW_UP).setItemMnemo(ATRResource.getString("menu.FollowUp.mnemonic").charAt(0))
    .setScreenCode(ScreenCodesType.REPORTING_ASSET_BREAKDOWN_REVIEW)
    .add(Frame.single(MoFollowUpFrameBuilder.init(30)))

    .newMenuItem("results", "ASSET_BREAKDOWN_ACTION_RESULT").ellipse()
    .setRight(TechUnitRightType.ASSET_BREAKDOWN_RESULT).setItemMnemo(KeyEvent.VK_R)
    .setScreenCode(ScreenCodesType.REPORTING_ASSET_BREAKDOWN_RESULTS)
    .add(Frame.single(AssetBreakdownResultsIFrame.class))

    .leave()
    ;
  }

}
