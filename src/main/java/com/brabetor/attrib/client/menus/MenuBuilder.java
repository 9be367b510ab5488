/*
 * Builds the client's Swing menu bar through a fluent MenuBarBuilder and then exposes lookups from
 * screen codes and action commands back to the menu entries. The constructor fixes the whole
 * sequence: it creates the MenuBarBuilder and registers text bundles. It then adds menus one after
 * another, calling abstract hooks for the product-specific areas and private methods for the
 * shared file, workflow, tools, windows and help menus. Each item gets a label key, an action
 * command, an optional right and screen code, and an action that either opens a frame or runs a
 * functor. A search field can be installed afterwards over the same MenuBarBuilder.
 */
package com.brabetor.attrib.client.menus;

import com.brabetor.attrib.client.menus.functors.About;
import com.brabetor.attrib.client.menus.functors.Cascade;
import com.brabetor.attrib.client.menus.functors.CloseAll;
import com.brabetor.attrib.client.menus.functors.Documentation;
import com.brabetor.attrib.client.menus.functors.Exit;
import com.brabetor.attrib.client.menus.functors.Home;
import com.brabetor.attrib.client.menus.functors.Minimise;
import com.brabetor.attrib.client.menus.functors.OnlineHelp;
import com.brabetor.attrib.client.menus.functors.OptionCommandActionFunctor;
import com.brabetor.attrib.client.menus.functors.RPCWebServicePortal;
import com.brabetor.attrib.client.menus.functors.Support;
import com.brabetor.attrib.client.menus.functors.Tile;
import com.brabetor.attrib.client.menus.functors.WebServicePortal;
import com.brabetor.attrib.client.menus.functors.WhatsNew;
import com.brabetor.attrib.client.panels.workflow.dashboard.ProcessDashBoardIFrame;
import com.brabetor.attrib.client.panels.workflow.kpi.KpiResultHistoricIFrame;
import com.brabetor.attrib.client.panels.workflow.kpi.KpiResultIFrame;
import com.brabetor.attrib.client.panels.workflow.launch.LaunchProcessInstanceFrame;
import com.brabetor.attrib.client.panels.workflow.process.ProcessMainIFrame;
import com.brabetor.attrib.client.panels.workflow.productionline.WorkflowProductionsFrame;
import com.brabetor.attrib.client.panels.workflow.taskinfo.TaskInfoAssociationFrame;
import com.brabetor.attrib.client.panels.workflow.taskinfo.TaskInfoTypeTypeFrame;
import com.brabetor.attrib.client.panels.workflow.tasklist.UserTaskListFrame;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.Cache;
import com.brabetor.client.application.BOneType;
import com.brabetor.client.datamgt.fees.FeesDashboardFrame;
import com.brabetor.client.datamgt.fees.associations.FeeAssociationsFrame;
import com.brabetor.client.datamgt.sqltools.SQLClientFrame;
import com.brabetor.client.tech.logs.ViewLogFrame;
import com.brabetor.client.tech.params.ParametersIFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.GUIDesktopPane;
import com.brabetor.gui.GUIMenuBar;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIToolBar;
import com.brabetor.gui.ToolBarMouseEntered;
import com.brabetor.gui.menus.ActionFunctor;
import com.brabetor.gui.menus.FrameActionsManager;
import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.gui.menus.spotlight.AutoSuggestor;
import com.brabetor.metamodel.misc.ScreenCodeUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JMenuBar;

/**
 * The builder to build up the menu of the client side application.
 * 
 */
public abstract class MenuBuilder {

    /**
     * Toolbar group keys: menu items join a group through putInToolBar, and each subclass chooses
     * which groups its toolbar shows.
     */
    public static final String DATA_TOOLBAR_GROUP = "data";
    public static final String GIPS_DATA_TOOLBAR_GROUP = "gips";
    public static final String INSTRUMENTS_TOOLBAR_GROUP = "instruments";
    public static final String TOTAL_RETURN_TOOLBAR_GROUP = "total.return";
    public static final String COMPOSITE_TOOLBAR_GROUP = "composite";
    public static final String AA_TOOLBAR_GROUP = "AA";
    public static final String PICON_TOOLBAR_GROUP = "picon";
    public static final String EQA_TOOLBAR_GROUP = "eqa";
    public static final String FIA_TOOLBAR_GROUP = "fia";
    public static final String IRR_TOOLBAR_GROUP = "irr";

    public static final String DATA_IMPORT_TOOLBAR_GROUP = "data.import";
    public static final String REPORTING_TOOLBAR_GROUP = "reporting";
    public static final String DATA_EXTRACT_TOOLBAR_GROUP = "data.extract";

    /**
     * Package-private unlike the other keys, so only classes in this package, such as the concrete
     * builders, can name the workflow group.
     */
    static final String WORKFLOW_TOOLBAR_GROUP = "workflow";
    /**
     * Shared with subclasses and menu helpers through getMenuBarBuilder; every method here pairs
     * each enterMenu or enterSubMenu with a leave, so the next menu starts back at the menu-bar
     * level.
     */
    protected final MenuBarBuilder menuBarBuilder;
    /**
     * Read only when the About action of the help menu is created.
     */
    private final BOneType boneType;
    private final MenuBuilderHelper helper;
    /**
     * Null until initializeSearchField runs, and replaced by each later call.
     */
    private BOneSpotlight bOneSpotlight;

    /**
     * The abstract hooks are called from this constructor, so a subclass override runs before that
     * subclass's constructor body and field initializers; overrides must not rely on subclass
     * instance fields.
     */
    protected MenuBuilder(BOneType boneType, GUIDesktopPane desktopPane, ProfileManager profileManager, Color backgroundColor, GUIApplication application, MenuBuilderHelper helper, ToolBarMouseEntered toolBarMouseEntered, Locale locale) {

        this.boneType = boneType;
        this.helper = helper;

        // Created before anything else because every add step below writes into this builder.
        menuBarBuilder = MenuBarBuilder.init(profileManager, application, backgroundColor, ScreenCodeUtils.getAccessor(), toolBarMouseEntered);

        // With no locale the default application and GUI bundles are registered; otherwise the
        // bundles for the given locale are loaded instead.
        if (locale == null) {
            menuBarBuilder.addResourceBundle(ATRResource.ATR_TEXT_RES);
            menuBarBuilder.addResourceBundle(GUIResource.GUI);
        } else {

            menuBarBuilder.addResourceBundle(ATRResource.getResource(locale));
            menuBarBuilder.addResourceBundle(GUIResource.getResource(locale));

        }

        // The add calls run in a fixed sequence that alternates shared private menus with the
        // abstract product hooks; moving a call changes where that menu is built relative to the
        // others.
        addFileMenu();

        addAdministrationMenu();

        addSettingsMenu();

        addDataMenu();

        addImportDataControlMenu();

        addCalculationsMenu();

        addResultsMenu();

        addReportingMenu();

        addWorkflowMenu();

        addToolsMenu();

        // The desktop pane is used only by the windows menu.
        addWindowsMenu(desktopPane);

        addHelpMenu();

    }

    /**
     * Handed to subclasses and helpers so they add their submenus and toolbar groups to the same
     * builder.
     */
    public MenuBarBuilder getMenuBarBuilder() {
        return menuBarBuilder;
    }

    /**
     * Called after construction, when every item registered with putInToolBar is already known to
     * the builder.
     */
    public abstract GUIToolBar getToolBar();

    /**
     * Each hook is called once, from the constructor, and should return with the builder back at
     * the level where it entered.
     */
    abstract void addAdministrationMenu();

    abstract void addSettingsMenu();

    abstract void addDataMenu();

    abstract void addImportDataControlMenu();

    abstract void addCalculationsMenu();

    abstract void addResultsMenu();

    abstract void addReportingMenu();

    /**
     * The menu bar is produced from everything added during construction.
     */
    public JMenuBar getMenuBar() {

        return this.menuBarBuilder.getMenu();
    }

    public void setDefaultFrameIcon(Icon icon) {
        menuBarBuilder.setDefaultFrameIcon(icon);
    }

    /**
     * Rights are re-evaluated by the MenuBarBuilder, which holds the right attached to each item.
     */
    public void resetRights(GUIMenuBar menuBar) {

        menuBarBuilder.resetRights(menuBar);

    }

    /**
     * Builds the workflow menu: a parameter-settings submenu, an execution submenu, then three
     * items at the menu's own level. Each inner leave() closes the submenu opened just before it,
     * and the final leave() closes the workflow menu itself. Several items reuse one frame type
     * through Frame.single with a builder preset (deadline, role, priority, portfolio, gips)
     * instead of a class.
     */
    private void addWorkflowMenu() {

        // The definition, run and audit items pass 0, 1 and 2 to putInToolBar in the workflow
        // group; the KPI and historic KPI items share the KPI_WORKFLOW right, and both production
        // items share PRODUCTION_WORKFLOW.
        menuBarBuilder.enterMenu("Workflow")
                .setMenuMnemo(87)
                .enterSubMenu("menu.parameter_settings")
                .newMenuItem("definition", "WF_PROCESS")
                .ellipse()
                .setIcon("workflowProcess")
                .setDesc("workflow.definition")
                .putInToolBar(WORKFLOW_TOOLBAR_GROUP, 0)
                .setRight(TechUnitRightType.WORKFLOW_MANAGEMENT)
                .setScreenCode(ScreenCodesType.WORKFLOW_PROCESS_DEFINITION)
                .setItemMnemo(78)
                .add(Frame.single(ProcessMainIFrame.class))
                .addSeparator()
                .newMenuItem("workflow.deadlines", "WF_DEADLINE")
                .ellipse()
                .setDesc("workflow.deadlines")
                .setIcon("deadline")
                .setRight(TechUnitRightType.WORKFLOW_DEADLINE)
                .setScreenCode(ScreenCodesType.WORKFLOW_DEADLINE)
                .add(Frame.single(TaskInfoTypeTypeFrame.Builder.deadline()))
                .newMenuItem("workflow.deadline.associations", "WF_DEADLINE_ASSOCIATIONS")
                .ellipse()
                .setDesc("workflow.deadline.associations")
                .setIcon("assoc.deadline")
                .setScreenCode(ScreenCodesType.WORKFLOW_DEADLINE_ASSOCIATIONS)
                .setRight(TechUnitRightType.WORKFLOW_DEADLINE_ASSOCIATIONS)
                .add(Frame.single(TaskInfoAssociationFrame.Builder.deadline()))
                .addSeparator()
                .newMenuItem("workflow.role", "WF_ROLE")
                .ellipse()
                .setDesc("workflow.role")
                .setIcon("personal")
                .setRight(TechUnitRightType.WORKFLOW_ROLE)
                .setScreenCode(ScreenCodesType.WORKFLOW_ROLE)
                .setItemMnemo(69)
                .add(Frame.single(TaskInfoTypeTypeFrame.Builder.role()))
                .newMenuItem("workflow.role.associations", "WF_ROLE_ASSOCIATIONS")
                .ellipse()
                .setDesc("workflow.role.associations")
                .setIcon("assoc.user")
                .setScreenCode(ScreenCodesType.WORKFLOW_ROLE_ASSOCIATIONS)
                .setRight(TechUnitRightType.WORKFLOW_ROLE_ASSOCIATIONS)
                .add(Frame.single(TaskInfoAssociationFrame.Builder.role()))
                .addSeparator()
                .newMenuItem("workflow.priority", "WF_PRIORITY")
                .ellipse()
                .setDesc("workflow.priority")
                .setIcon("priority")
                .setRight(TechUnitRightType.WORKFLOW_PRIORITY)
                .setScreenCode(ScreenCodesType.WORKFLOW_PRIORITY)
                .setItemMnemo(80)
                .add(Frame.single(TaskInfoTypeTypeFrame.Builder.priority()))
                .newMenuItem("workflow.priority.associations", "WF_PRIORITY_ASSOCIATIONS")
                .ellipse()
                .setDesc("workflow.priority.associations")
                .setIcon("assoc.priority")
                .setScreenCode(ScreenCodesType.WORKFLOW_PRIORITY_ASSOCIATIONS)
                .setRight(TechUnitRightType.WORKFLOW_PRIORITY_ASSOCIATIONS)
                .add(Frame.single(TaskInfoAssociationFrame.Builder.priority()))
                .leave()
                .enterSubMenu("Execution")
                .setMenuMnemo(87)
                .newMenuItem("Execution", "WF_PROCESS_EXEC_RUN")
                .ellipse()
                .setIcon("workflowProcessInstanceExec")
                .setDesc("workflow.run")
                .putInToolBar(WORKFLOW_TOOLBAR_GROUP, 1)
                .setRight(TechUnitRightType.WORKFLOW_PROCESS_RUN)
                .setItemMnemo(82)
                .setScreenCode(ScreenCodesType.WORKFLOW_PROCESS_RUN)
                .add(Frame.single(LaunchProcessInstanceFrame.class))
                .newMenuItem("workflow.kpi", "WF_PROCESS_KPI")
                .ellipse()
                .setIcon("charts")
                .setDesc("workflow.kpi")
                .setRight(TechUnitRightType.KPI_WORKFLOW)
                .setScreenCode(ScreenCodesType.WORKFLOW_PROCESS_KPI)
                .add(Frame.single(KpiResultIFrame.class))
                .newMenuItem("workflow.historic.kpi", "WF_PROCESS_HISTORIC_KPI")
                .ellipse()
                .setIcon("charts")
                .setDesc("workflow.historic.kpi")
                .setRight(TechUnitRightType.KPI_WORKFLOW)
                .setScreenCode(ScreenCodesType.WORKFLOW_PROCESS_HISTORIC_KPI)
                .add(Frame.single(KpiResultHistoricIFrame.class))
                .newMenuItem("Workflow.processAudit", "WF_PROCESS_AUDIT")
                .ellipse()
                .setIcon("action.followup")
                .setDesc("Workflow.processAudit")
                .setRight(TechUnitRightType.AUDIT_WORKFLOW)
                .putInToolBar(WORKFLOW_TOOLBAR_GROUP, 2)
                .setItemMnemo(65)
                .setScreenCode(ScreenCodesType.WORKFLOW_PROCESS_DASHBOARD)
                .add(Frame.single(ProcessDashBoardIFrame.class))
                .leave()
                .addSeparator()
                .newMenuItem("Workflow.user.task.list", "WF_USER_TASK_LIST")
                .ellipse()
                .setIcon("todo")
                .setDesc("Workflow.user.task.list")
                .setRight(TechUnitRightType.USER_TASK_LIST_WORKFLOW)
                .setItemMnemo(84)
                .setScreenCode(ScreenCodesType.WORKFLOW_USER_TASK_LIST)
                .add(Frame.single(UserTaskListFrame.class))
                .newMenuItem("workflow.productions.portfolio", "WF_PRODUCTION_LINE")
                .ellipse()
                .setDesc("workflow.productions.portfolio")
                .setRight(TechUnitRightType.PRODUCTION_WORKFLOW)
                .setItemMnemo(80)
                .setIcon("production.line.portfolio")
                .setScreenCode(ScreenCodesType.WORKFLOW_PRODUCTION_LINE)
                .add(Frame.single(WorkflowProductionsFrame.Builder.portfolio()))
                .newMenuItem("workflow.productions.gips", "WF_PRODUCTION_LINE_GIPS_COMPOSITE")
                .ellipse()
                .setDesc("workflow.productions.gips")
                .setRight(TechUnitRightType.PRODUCTION_WORKFLOW)
                .setItemMnemo(71)
                .setIcon("production.line.gips")
                .setScreenCode(ScreenCodesType.WORKFLOW_PRODUCTION_LINE_GIPS)
                .add(Frame.single(WorkflowProductionsFrame.Builder.gips()))
                .leave();
    }

    // **************************** Tools menu ***********************************
    private void addToolsMenu() {

        // The options item is the only one here that runs a functor instead of opening a frame.
        // The log viewer is tied to NO_RIGHT_DEFINED rather than a specific right. This menu calls
        // setMenuMnemo with no argument, unlike the other menus.
        menuBarBuilder
                .enterMenu("action.tools.name")
                .setMenuMnemo()

                // Integration Engine
                .newMenuItem("menu.integration.sqlClient", "SQL_CLIENT_INTEGRATION_MENU_ACTION")
                .ellipse()
                .setIcon("item.sql_client")
                .setRight(TechUnitRightType.SQL_CLIENT)
                .setItemMnemo(83)
                .setScreenCode(ScreenCodesType.TOOLS_QUERY_TOOL)
                .add(Frame.single(SQLClientFrame.class))

                .newMenuItem("menu.viewSystemParameters", "VIEW_SYSTEM_PARAMETERS_MENU_ACTION")
                .setScreenCode(ScreenCodesType.TOOLS_VIEW_SYSTEM_PARAMETERS)
                .setRight(TechUnitRightType.TOOLS_VIEW_SYSTEM_PARAMETERS)
                .add(Frame.single(ParametersIFrame.class))

                // options menu (for localization)
                .newMenuItem("preferencesLabel", "options-command") //$NON-NLS-1$
                .ellipse()
                .setIcon("assetAllocation") //$NON-NLS-1$
                .setDesc("preferencesLabel", "preferencesLabel") //$NON-NLS-1$ //$NON-NLS-2$
                .setRight(TechUnitRightType.OPTIONS_LANGUAGES)
                .setScreenCode(ScreenCodesType.TOOLS_LANGUAGES)
                .setItemMnemo(76)
                .add(OptionCommandActionFunctor.init())
                .newMenuItem("view.gui.log", "VIEW_CLIENT_LOG_ACTION")
                .ellipse()
                .setRight(TechUnitRightType.NO_RIGHT_DEFINED)
                .setScreenCode(ScreenCodesType.VIEW_CLIENT_LOG)
                .add(Frame.single(ViewLogFrame.class))

                .leave();

    }

    // **************************** Window menu ***********************************
    private void addWindowsMenu(GUIDesktopPane desktopPane) {

        // Created from the given pane on each call and passed with the window menu to enterMenu;
        // none of the window items carries a right or screen code.
        FrameActionsManager guiWindowMenu = new FrameActionsManager(desktopPane);

        // The separator is added as the last element before the menu is closed.
        menuBarBuilder
                .enterMenu("windowLabel", guiWindowMenu)
                .setMenuMnemo(78)

                // cascade
                .newMenuItem("action.cascade.name", "cascade-command")
                .setDesc("action.cascade.longDescription", "action.cascade.shortDescription")
                .setIcon("cascade.icon")
                .add(Cascade.init())

                // minimise
                .newMenuItem("action.minimise.name", "minimise-command")
                .setDesc("action.minimise.longDescription", "action.minimise.shortDescription")
                .add(Minimise.init())

                // tile
                .newMenuItem("action.tile.name", "tile-command")
                .setDesc("action.tile.longDescription", "action.tile.shortDescription")
                .setIcon("tile.icon")
                .add(Tile.init())

                // close all
                .newMenuItem("mnu.closeAll", "closeAll-command")
                .setDesc("mnu.closeAll", "mnu.closeAll")
                .add(CloseAll.init())

                // separator
                .addSeparator()
                .leave();
    }

    /**
     * Static so any builder can reuse it on any MenuBarBuilder; the caller must already be inside
     * the menu that should hold Fees. It opens Fees and adds the dashboard, then opens
     * fees.associations inside Fees. The leave() at the end of that chain closes only the
     * associations submenu.
     */
    public static void addFeesSubMenu(MenuBarBuilder menuBarBuilder) {

        menuBarBuilder.enterSubMenu("Fees").setMenuMnemo(70)
                .newMenuItem("fees.Dashboard", "FEES_DASHBOARD_ACTION").ellipse()
                .setDesc("fees.Dashboard")
                .setIcon("fee.management")
                .setRight(TechUnitRightType.FEES_DASHBOARD)
                .setItemMnemo(78)
                .setScreenCode(ScreenCodesType.FEES_MANAGEMENT)
                .add(Frame.single(FeesDashboardFrame.class));

        /* Fees association menu */
        menuBarBuilder
                .enterSubMenu("fees.associations")
                .setMenuMnemo(65)
                .newMenuItem("key.Portfolios", "FEES_ASSOCIATION_ACTION_PORTFOLIO")
                .ellipse()
                .setIcon("fee.assoc.portf")
                .setDesc("key.Portfolios")
                .setRight(TechUnitRightType.FEES_ASSOCIATION)
                .setScreenCode(ScreenCodesType.FEES_ASSOCIATION_PORTFOLIO)
                .add(Frame.single(FeeAssociationsFrame.Builder.portfolio()))
                .newMenuItem("gips.composites", "FEES_ASSOCIATION_ACTION_COMPOSITE")
                .ellipse()
                .setIcon("fee.assoc.composite")
                .setDesc("gips.composites")
                .setRight(TechUnitRightType.FEES_ASSOCIATION)
                .setScreenCode(ScreenCodesType.FEES_ASSOCIATION_COMPOSITE)
                .add(Frame.single(FeeAssociationsFrame.Builder.composite()))
                .newMenuItem("shares", "FEES_ASSOCIATION_ACTION_SHARE")
                .ellipse()
                .setIcon("fee.assoc.share")
                .setDesc("shares").setRight(TechUnitRightType.FEES_ASSOCIATION)
                .setScreenCode(ScreenCodesType.FEES_ASSOCIATION_SHARE)
                .add(Frame.single(FeeAssociationsFrame.Builder.share()))
                .leave();

        // Closes the Fees submenu itself, returning the builder to the level the caller was at;
        // without it later items would land inside Fees.
        menuBarBuilder.leave();

    }

    /**
     * Enters the help menu in its own statement; the items below are chained on the same builder
     * and the final leave() closes it.
     */
    private void addHelpMenu() {

        menuBarBuilder
                .enterMenu("action.help.name")
                .setMenuMnemo();

        // Most help items run functors and carry no right or screen code. For Home and About the
        // mnemonic is the first character of a GUI resource string, passed as a character code, so
        // those strings must be non-empty. The About functor receives the application type stored
        // by the constructor.
        menuBarBuilder.newMenuItem("action.help.whatsnew.name", "whatsnew-command")
                .ellipse()
                .setDesc("action.help.whatsnew.longDescription",
                        "action.help.whatsnew.shortDescription")
                .add(WhatsNew.init())
                .newMenuItem("action.help.documentation.name", "documentation-command")
                .ellipse()
                .setDesc("action.help.documentation.longDescription",
                        "action.help.documentation.shortDescription")
                .add(Documentation.init())
                .newMenuItem("action.help.online.name", "help-online-command")
                .ellipse()
                .setIcon("help.icon")
                .setDesc("action.help.online.longDescription",
                        "action.help.online.shortDescription")
                .add(OnlineHelp.init())
                .newMenuItem("menu.contact.brabetor", "BRABETOR_SUPPORT")
                .ellipse()
                .setDesc("menu.contact.brabetor", "menu.contact.brabetor")
                .setItemMnemo(83)
                .add(Support.init())
                .newMenuItem("action.home.name", "home-command")
                .ellipse()
                .setIcon("home")
                .setDesc("action.home.longDescription", "action.home.shortDescription")
                .setItemMnemo(GUIResource.getGuiString("action.home.name.mnemonic").charAt(0))
                .add(Home.init())
                .newMenuItem("action.jsp.name", "jsp-command")
                .ellipse()
                .setDesc("action.jsp.longDescription", "action.jsp.shortDescription")
                .add(WebServicePortal.init())
                .newMenuItem("action.swagger.name", "swagger-command")
                .ellipse()
                .setDesc("action.swagger.longDescription", "action.swagger.shortDescription")
                .add(RPCWebServicePortal.init())
                .newMenuItem("action.about.name", "about-command")
                .setIcon("about.icon")
                .setDesc("action.about.longDefaultDescription",
                        "action.about.shortDescription")
                .setItemMnemo(GUIResource.getGuiString("action.about.mnemonic").charAt(0))
                .add(About.init(this.boneType))
                .leave();
    }

    /**
     * Creates the spotlight over this builder's MenuBarBuilder and installs it in the menu bar. It
     * then starts suggestions from the given cache and access object and returns the resulting
     * suggestor. Each call replaces the stored spotlight.
     */
    public AutoSuggestor initializeSearchField(Cache cache, MoAccess moAccess) {

        bOneSpotlight = new BOneSpotlight(this.menuBarBuilder);
        bOneSpotlight.installSpotlightInMenuBar();
        return bOneSpotlight.startSuggestionMechanism(cache, moAccess);

    }

    /**
     * Returns a wrapper that forwards setCommandName, getCommandName and execute unchanged to the
     * given functor.
     */
    public ActionFunctor refreshSpotlightIndexAfter(ActionFunctor actionFunctor) {

        return new ActionFunctor() {

            @Override
            public void setCommandName(String commandName) {
                actionFunctor.setCommandName(commandName);
            }

            @Override
            public String getCommandName() {
                return actionFunctor.getCommandName();
            }

            @Override
            public void execute(ManagedObject unitRight, ManagedObject screenCode, Icon actionIcon, GUIApplication application, ActionListener actionListener) throws Exception {
                // Any exception from the wrapped functor propagates unchanged to the caller.
                actionFunctor.execute(unitRight, screenCode, actionIcon, application, actionListener);
            }
        };

    }

    // **************************** File menu ***********************************
    private void addFileMenu() {

        // The file menu holds only the exit item; its leave() in the next statement closes the
        // menu entered here.
        menuBarBuilder.enterMenu("fileLabel").setMenuMnemo(70);
        menuBarBuilder.newMenuItem("action.exit.name", "exit-command")
                .setIcon("logout.16")
                .setDesc("action.exit.longDefaultDescription", "action.exit.shortDescription")
                .add(Exit.init()).leave();

    }

    /**
     * This lookup and the two below answer from the entries registered on the MenuBarBuilder
     * during construction.
     */
    public String getMenuPathFromScreenCode(ManagedObject searchCodeMo) {
        return menuBarBuilder.getMenuPathFromScreenCode(searchCodeMo);
    }

    public ManagedObject getUnitRight(String actionCommand) {
        return menuBarBuilder.getUnitRight(actionCommand);
    }

    public ManagedObject getScreenCode(String actionCommand) {
        return menuBarBuilder.getScreenCode(actionCommand);
    }

    /**
     * Resolves the code to its screen-code object and asks the MenuBarBuilder to run the entry
     * tied to it.
     */
    public void executeFromScreenCode(String code) {

        ManagedObject moForCode = ScreenCodesType.getMoForCode(code);

        // A null result means nothing is run and the method returns quietly, with no error raised.
        if (moForCode == null) {
            return;
        }

        menuBarBuilder.executeFromCodeMo(moForCode);

    }

    /**
     * The helper given by the subclass, for example ALL_MENUS for the GIPS stand-alone builder.
     */
    public MenuBuilderHelper getHelper() {
        return helper;
    }

    /**
     * Delegates to the MenuBarBuilder's getCommandNameOrNull for the given object.
     */
    public String getCommandName(ManagedObject managedObject) {
        return menuBarBuilder.getCommandNameOrNull(managedObject);
    }
}
