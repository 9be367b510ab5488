/*
 * Builds the client menu bar and toolbar for the GIPS stand-alone application type. It plugs the
 * shared per-area menu helpers into the hooks that the base builder's constructor calls in turn.
 * Each hook passes this builder to a helper, which adds its own submenu through the builder's
 * MenuBarBuilder. The results hook adds nothing, and getToolBar picks which toolbar groups appear.
 */
package com.brabetor.attrib.client.menus;

import com.brabetor.attrib.client.menus.gone.AdministrationMenuHelper;
import com.brabetor.attrib.client.menus.gone.CalculationMenuHelper;
import com.brabetor.attrib.client.menus.gone.DataMenuHelper;
import com.brabetor.attrib.client.menus.gone.ImportDataControlMenuHelper;
import com.brabetor.attrib.client.menus.gone.ReportingMenuHelper;
import com.brabetor.attrib.client.menus.gone.SettingMenuHelper;
import com.brabetor.client.application.BOneType;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.GUIDesktopPane;
import com.brabetor.gui.GUIToolBar;
import com.brabetor.gui.ToolBarMouseEntered;

import java.awt.Color;

public class GOneMenuBuilder extends MenuBuilder {

    public GOneMenuBuilder(GUIDesktopPane desktopPane,
                           ProfileManager profileManager,
                           Color backgroundColor,
                           GUIApplication application,
                           ToolBarMouseEntered toolBarMouseEntered) {
        // A null locale makes the base class load its default resource bundles, and the full menu
        // set, including every hook below, is built inside this super call.
        super(BOneType.GIPS_STAND_ALONE,
              desktopPane,
              profileManager,
              backgroundColor,
              application,
              MenuBuilderHelper.ALL_MENUS,
              toolBarMouseEntered,
              null);
    }

    @Override
    public GUIToolBar getToolBar() {

        // Groups are requested in the order written; the total-return, AA, picon, eqa, fia and irr
        // keys are not requested here. get() then returns the finished toolbar.
        return getMenuBarBuilder().getToolBarBuilder()
                .createGroupAction(DATA_TOOLBAR_GROUP)
                .createGroupAction(GIPS_DATA_TOOLBAR_GROUP)
                .createGroupAction(COMPOSITE_TOOLBAR_GROUP)
                .createGroupAction(INSTRUMENTS_TOOLBAR_GROUP)
                .createGroupAction(DATA_IMPORT_TOOLBAR_GROUP)
                .createGroupAction(REPORTING_TOOLBAR_GROUP)
                .createGroupAction(DATA_EXTRACT_TOOLBAR_GROUP)
                .createGroupAction(WORKFLOW_TOOLBAR_GROUP)
                .get();
    }

    @Override
    void addAdministrationMenu() {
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

    /**
     * Adds nothing, so no results entries are built through this hook for this application type.
     */
    @Override
    void addResultsMenu() {
        // do nothing

    }

    @Override
    void addReportingMenu() {

        ReportingMenuHelper.addReportingSubMenu(this);

    }


}
