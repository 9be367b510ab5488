/*
 * Builds the reporting menu of the client menu bar with the same fluent builder.
 * addReportingSubMenu opens a top-level menu and lets addReportGeneratorSubMenu add the report
 * generator submenu and its nested settings submenu. It then adds the expert PDF merge, Reporter,
 * data-extract viewer and list-of-values items, with separators between groups. Four items are
 * also placed in toolbars through putInToolBar. The helper returns without closing its outer
 * submenu and relies on addReportingSubMenu to close it.
 */
package com.brabetor.attrib.client.menus.gone;

import com.brabetor.attrib.client.menus.GOneMenuBuilder;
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
import com.brabetor.client.dataextract.run.DERunFrame;
import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

public class ReportingMenuHelper {

  /**
   * The enterMenu call is paired with the leave() that ends the second chain, after ListOfValues.
   */
  public static void addReportingSubMenu(GOneMenuBuilder gOneMenuBuilder) {
    final MenuBarBuilder menuBarBuilder = gOneMenuBuilder.getMenuBarBuilder();
    menuBarBuilder.enterMenu("menu.reporting").setMenuMnemo(71);

    // Returns with the ReportGenerator submenu still open, because its chain enters two submenus
    // but calls leave() once. The PDF expert item added next is therefore part of that submenu,
    // and the leave() right after it pairs with enterSubMenu("ReportGenerator").
    addReportGeneratorSubMenu(menuBarBuilder);
    // Reporter, DataExtractViewer and ListOfValues come after that leave(), so they sit directly
    // in the reporting menu, split by separators, and DataExtractViewer sets no mnemonic. The
    // "reporting" toolbar gets 3 and 2 here and 0 in addReportGeneratorSubMenu, so its positions
    // are spread across both methods.
    menuBarBuilder.newMenuItem("reporting.pdf.fusion.experte", "RIGHT_MN_REPORTING_PDF_EXPERT").ellipse().setIcon("book").setDesc("reporting.pdf.fusion.experte")
        .putInToolBar("reporting", 3).setRight(TechUnitRightType.REPORTING_EXPERT_MERGING).setItemMnemo(69).setScreenCode(ScreenCodesType.REPORTING_REPORT_GENERATOR_ADVANCED_PACKAGING)
        .add(Frame.single(RepBookIFrame.class)).leave()

        .newMenuItem("Reporter", "REPORTER").ellipse().setIcon("reporter").setDesc("Reporter")
        .putInToolBar("reporting", 2).setRight(TechUnitRightType.REPORTER).setItemMnemo(82).setScreenCode(ScreenCodesType.REPORTING_REPORT_VIEWER).add(Frame.single(ReporterPanelIFrame.class))
        .addSeparator()

        .newMenuItem("DataExtractViewer", "DE_VIEWER").ellipse().setIcon("dataExtractRun").setDesc("DataExtractViewer").putInToolBar("data.extract", 1).setRight(TechUnitRightType.DE_FORMAT_VIEWER)
        .setScreenCode(ScreenCodesType.DATA_EXTRACT_VIEWER).add(Frame.single(DERunFrame.class))
        .addSeparator()

        .newMenuItem("ListOfValues", "LIST_OF_VALUES").ellipse().setIcon("listOfValues").setDesc("ListOfValues").setRight(TechUnitRightType.REPORTING_LIST_OF_VALUES).setItemMnemo(76)
        .setScreenCode(ScreenCodesType.REPORTING_REPORT_LIST_OF_VALUES).add(Frame.single(ListOfValueIFrame.class))
        .leave();
  }

  /**
   * Adds three generator items (main, global audit and replay) and then a nested
   * ReportGeneratorParams submenu with five settings items for deliveries, formats, queries,
   * mailing lists and mail templates. ReportingReplay is the only item in this class that sets no
   * icon.
   */
  private static void addReportGeneratorSubMenu(MenuBarBuilder menuBarBuilder) {
    // The single leave() at the end closes ReportGeneratorParams only, and ReportGenerator itself
    // is closed by the caller. MailingList.title and MailTemplate both pass 76 to setItemMnemo, as
    // ListOfValues does in the reporting menu.
    menuBarBuilder.enterSubMenu("ReportGenerator").setMenuMnemo(71)
        .newMenuItem("ReportGeneratorMain", "REPORT_GENERATOR").ellipse().setIcon("generation").setDesc("ReportGeneratorMain")
        .putInToolBar("reporting", 0).setRight(TechUnitRightType.REPORT_MANAGEMENT).setScreenCode(ScreenCodesType.REPORTING_REPORT_GENERATOR_MANAGEMENT).setItemMnemo(78)
        .add(Frame.single(ReportGeneratorMainIFrame.class))

        .newMenuItem("GlobalAudit", "GLOBAL_AUDIT").ellipse().setIcon("action.followup").setDesc("GlobalAudit").setRight(TechUnitRightType.GLOBAL_AUDIT_GENERATIONS)
        .setScreenCode(ScreenCodesType.REPORTING_REPORT_GENERATOR_AUDIT).setItemMnemo(85).add(Frame.single(GlobalAuditIFrame.class))

        .newMenuItem("ReportingReplay", "GENERATION_REPLAY").ellipse().setDesc("ReportingReplay").setRight(TechUnitRightType.GENERATION_REPLAY).setItemMnemo(82)
        .setScreenCode(ScreenCodesType.REPORTING_REPORT_GENERATOR_REPLAY).add(Frame.single(ReportingReplayIFrame.class))

        .enterSubMenu("ReportGeneratorParams").setMenuMnemo()
        .newMenuItem("DeliveryList.title", "REPORT_DELIVERY_LIST").ellipse().setIcon("delivery").setDesc("DeliveryList.title").setRight(TechUnitRightType.REPORTING_DELIVERIES).setItemMnemo(68)
        .setScreenCode(ScreenCodesType.REPORTING_REPORT_SETTINGS_DELIVERY_MANAGEMENT).add(Frame.single(DeliveryListIFrame.class))

        .newMenuItem("Format", "REPORT_FORMAT").ellipse().setIcon("format").setDesc("Format").setRight(TechUnitRightType.REPORTING_OUTPUT_FORMAT).setItemMnemo(70)
        .setScreenCode(ScreenCodesType.REPORTING_REPORT_FORMAT).add(Frame.single(FormatIFrame.class))

        .newMenuItem("Queries", "REPORT_QUERIES").ellipse().setIcon("item.sql_client").setDesc("Queries").setRight(TechUnitRightType.REPORTING_QUERIES).setItemMnemo(81)
        .setScreenCode(ScreenCodesType.REPORTING_REPORT_QUERIES).add(Frame.single(QueryIFrame.class))

        .newMenuItem("MailingList.title", "REPORT_MAILING_LIST").ellipse().setIcon("mailingList").setDesc("MailingList.title").setRight(TechUnitRightType.REPORTING_MAILING_LIST).setItemMnemo(76)
        .setScreenCode(ScreenCodesType.REPORTING_REPORT_MAILING_LIST).add(Frame.single(MailingListIFrame.class))

        .newMenuItem("MailTemplate", "MAIL_TEMPLATE").ellipse().setIcon("courriel").setDesc("MailTemplate").setRight(TechUnitRightType.REPORTING_MAIL_TEMPLATE).setItemMnemo(76)
        .setScreenCode(ScreenCodesType.REPORTING_REPORT_MAIL_TEMPLATE).add(Frame.single(MailTemplateIFrame.class))
        .leave();
  }
}
