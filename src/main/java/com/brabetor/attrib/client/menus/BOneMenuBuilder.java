/*
 * The standard B-One variant of MenuBuilder. Both constructors fix the application type to
 * BONE_STANDARD and differ only in whether a locale is given. Each menu hook that MenuBuilder
 * declares is filled by a static helper, which receives this builder and adds its submenu to it.
 * getToolBar builds the toolbar from a fixed sequence of named group actions.
 */
package com.brabetor.attrib.client.menus;

import com.brabetor.attrib.client.menus.bone.CalculationMenuHelper;
import com.brabetor.attrib.client.menus.bone.DataMenuHelper;
import com.brabetor.attrib.client.menus.bone.ReportingMenuHelper;
import com.brabetor.attrib.client.menus.bone.ResultMenuHelper;
import com.brabetor.attrib.client.menus.bone.administration.AdministrationMenuHelper;
import com.brabetor.attrib.client.menus.bone.importdatacontrol.ImportDataControlMenuHelper;
import com.brabetor.attrib.client.menus.bone.setting.SettingMenuHelper;
import com.brabetor.client.application.BOneType;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.GUIDesktopPane;
import com.brabetor.gui.GUIToolBar;
import com.brabetor.gui.ToolBarMouseEntered;

import java.awt.Color;
import java.util.Locale;

public class BOneMenuBuilder extends MenuBuilder {

    @Override
    public GUIToolBar getToolBar() {
        // The group actions are created in this sequence on one tool bar builder, and get()
        // returns the finished tool bar.
        return getMenuBarBuilder().getToolBarBuilder() //
                .createGroupAction("data") //
                .createGroupAction("gips") //
                .createGroupAction("instruments") //
                .createGroupAction("total.return") //
                .createGroupAction("composite") //
                .createGroupAction("AA") //
                .createGroupAction("picon") //
                .createGroupAction("eqa") //
                .createGroupAction("fia") //
                .createGroupAction("irr") //
                .createGroupAction("data.import") //
                .createGroupAction("reporting") //
                .createGroupAction("data.extract") //
                .createGroupAction("workflow") //
                .get();
    }

    public BOneMenuBuilder(GUIDesktopPane desktopPane, ProfileManager profileManager, Color backgroundColor,
                           GUIApplication application, MenuBuilderHelper menuBuilderHelper, ToolBarMouseEntered toolBarMouseEntered) {
        // Passes null for the locale; the constructor below is the one that passes an explicit
        // locale.
        super(BOneType.BONE_STANDARD, desktopPane, profileManager, backgroundColor, application, menuBuilderHelper, toolBarMouseEntered, null);
    }

    public BOneMenuBuilder(GUIDesktopPane desktopPane, ProfileManager profileManager, Color backgroundColor,
                           GUIApplication application, MenuBuilderHelper menuBuilderHelper, ToolBarMouseEntered toolBarMouseEntered,
                           Locale locale) {
        super(BOneType.BONE_STANDARD, desktopPane, profileManager, backgroundColor, application, menuBuilderHelper,
                toolBarMouseEntered, locale);
    }

    @Override
    void addAdministrationMenu() {
        // Each hook below only delegates, so the menu content for a section is defined in the
        // matching helper.
        AdministrationMenuHelper.addAdministrationSubMenu(this);
    }

    @Override
    void addSettingsMenu() {
        SettingMenuHelper.addSettingSubMenu(this);
    }

    @Override
    void addDataMenu() {
        DataMenuHelper.addDataSubMenu(this);
    }

    @Override
    void addImportDataControlMenu() {
        ImportDataControlMenuHelper.addImportDataControlSubMenu(this);
    }

    @Override
    void addCalculationsMenu() {
        CalculationMenuHelper.addCalculationSubMenu(this);
    }

    @Override
    void addResultsMenu() {
        ResultMenuHelper.addResultSubMenu(this);
    }

    @Override
    void addReportingMenu() {
        ReportingMenuHelper.addReportingSubMenu(this);
    }
}
