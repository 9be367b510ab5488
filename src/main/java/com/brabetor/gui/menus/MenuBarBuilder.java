/*
 * Builds a Swing menu bar through a fluent, stateful call sequence. enterMenu or addExternalMenu
 * opens a top-level menu, enterSubMenu and leave move through a stack of open menus, and
 * newMenuItem starts a pending action that the item setters configure until add places it in the
 * current menu. Each added action is recorded by its command string with an ActionFunctor, so menu
 * clicks, screen-code lookups and direct command calls all end in executeActionFunctor. Rights
 * from the profile manager enable or disable actions at build time and again in resetRights, and
 * toolbar actions are collected per toolbar name for ToolBarBuilder.
 */
package com.brabetor.gui.menus;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.util.Chronometer;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.GUIMenuBar;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIToolBar;
import com.brabetor.gui.ToolBarMouseEntered;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.menus.spotlight.MenuIndexer;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.model.ScreenCodeMapping;
import com.brabetor.resources.IconsResource;
import com.brabetor.resources.Resource;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements both builder interfaces at once, so every returned this can be used as either; the
 * declared return type only narrows which calls the chain offers next.
 */
public class MenuBarBuilder implements MenuBuilder, MenuItemBuilder, ActionListener {

    private static final Log LOG = LogFactory.getLog(MenuBarBuilder.class);

    /**
     * Key under which setScreenCode stores the screen-code object in an action's value map;
     * getScreenCode and the code lookups read it back.
     */
    public static final String CODE = "CODE";
    private static final String ELLIPSE_SUFFIX = "...";
    /**
     * Key under which setRight stores the right object in an action's value map; getUnitRight and
     * resetRights read it.
     */
    public static final String RIGHT = "RIGHT";
    private static final Log log = LogFactory.getLog(MenuBarBuilder.class);
    private final JMenuBar guiMenuBar;
    /**
     * Item being configured between newMenuItem and add; it is null before the first item, after
     * add, and after hideIfNotAccessible drops it, and every item setter does nothing while it is
     * null.
     */
    private CustomAction currentAction;
    private final List<Resource> resourceBundles = new ArrayList<>();
    /**
     * Maps a toolbar name to its ordered action slots; a slot holds null where a fixed position
     * left a gap.
     */
    private final Map<String, List<CustomAction>> toolBarActions = new HashMap<>();
    /**
     * Menus currently open, with the top-level menu at the bottom; the top receives new items,
     * separators and submenus, and peek on an empty stack throws EmptyStackException.
     */
    private final Stack<JMenu> stack = new Stack<>();

    private final ProfileManager profileManager;
    private final GUIApplication application;
    private final Color backgroundColor;
    private final ScreenCodeMapping.Accessor screenCodeAccessor;
    private final ToolBarMouseEntered toolBarMouseEntered;
    /**
     * Maps a command string to its action; a later add with the same command replaces the earlier
     * entry.
     */
    private final Map<String, Action> actionsByCommand;

    /**
     * Maps a command string to the functor run when that command fires; add fills it together with
     * actionsByCommand.
     */
    private final Map<String, ActionFunctor> functorsByCommand;

    /**
     * Called after each menu click; the default NULL does nothing.
     */
    private MenuInterceptor menuInterceptor = MenuBarBuilder.NULL;
    /**
     * Passed to functors for actions that have no small icon of their own.
     */
    private Icon defaultIcon;
    /**
     * Frame actions manager of the top-level menu being built; enterMenu sets it, leave clears it,
     * and newMenuItem hands it each new item.
     */
    private FrameActionsManager currentFrameActionsManager;
    private final MenuIndexer menuIndexer = new MenuIndexer();


    public static MenuBarBuilder init(ProfileManager profileManager, GUIApplication application, Color backgroundColor, ScreenCodeMapping.Accessor screenCodeAccessor, ToolBarMouseEntered toolBarMouseEntered) {
        return new MenuBarBuilder(profileManager, application, backgroundColor, screenCodeAccessor, toolBarMouseEntered);
    }

    public MenuIndexer getMenuIndexer() {
        return menuIndexer;
    }

    /**
     * Bundles are searched in the order they were added, so when two bundles define the same key
     * the earlier one wins.
     */
    public MenuBarBuilder addResourceBundle(Resource resource) {
        resourceBundles.add(resource);
        return this;
    }

    public void setMenuInterceptor(MenuInterceptor menuInterceptor) {
        this.menuInterceptor = menuInterceptor;
    }

    public MenuBuilder enterMenu(String nameResource) {
        return enterMenu(nameResource, null);
    }

    /**
     * Starts a fresh top-level menu. The stack is cleared, so any submenus left open from the
     * previous menu are abandoned rather than closed. A null manager is accepted, because Swing
     * ignores a null menu listener.
     */
    public MenuBuilder enterMenu(String nameResource, FrameActionsManager frameActionsManager) {
        currentFrameActionsManager = frameActionsManager;

        String menuName = getString(nameResource);

        JMenu menu = new JMenu(menuName);
        menu.addMenuListener(currentFrameActionsManager);
        // Delay in milliseconds before the menu's popup opens.
        menu.setDelay(5000);
        menu.setIcon(null);

        stack.clear();
        stack.push(menu);
        guiMenuBar.add(menu);
        return this;
    }

    /**
     * Makes a menu built elsewhere the new top-level target; unlike enterMenu, it leaves
     * currentFrameActionsManager as it is.
     */
    public MenuBarBuilder addExternalMenu(JMenu externalMenu) {
        stack.clear();
        stack.push(externalMenu);
        guiMenuBar.add(externalMenu);
        return this;
    }

    @Override
    public MenuBuilder enterSubMenu(String nameResource) {
        JMenu currentMenu = stack.peek();

        String subMenuName = getString(nameResource);
        JMenu subMenu = new JMenu(subMenuName);
        subMenu.setDelay(5000);
        subMenu.setIcon(null);

        stack.push(subMenu);
        currentMenu.add(subMenu);

        return this;
    }

    @Override
    public MenuBuilder setMenuIcon(String iconResource) {
        JMenu currentMenu = stack.peek();
        currentMenu.setIcon(getIcon(iconResource));

        return this;
    }

    /**
     * Captures the menu path at this moment, so call it after entering the menu the item belongs
     * to. The new action replaces any pending action that has not yet been added.
     */
    @Override
    public MenuItemBuilder newMenuItem(String nameResource, String command) {
        String itemName = getString(nameResource);
        String[] pathToMenu = getPathToMenu();
        currentAction = new CustomAction(itemName, command, pathToMenu);

        if( currentFrameActionsManager!= null ) {
            currentFrameActionsManager.add(currentAction);
        }
        return this;
    }

    @Override
    public MenuBuilder leave() {
        if (!stack.isEmpty()) {
            stack.pop();
        }
        currentFrameActionsManager = null;
        return this;
    }

    @Override
    public MenuItemBuilder ellipse() {
        if (currentAction != null) {
            String name = (String) currentAction.getValue(Action.NAME);
            if (!name.endsWith(ELLIPSE_SUFFIX)) {
                currentAction.putValue(Action.NAME, name + ELLIPSE_SUFFIX);
                currentAction.putValue(Action.SHORT_DESCRIPTION, name + ELLIPSE_SUFFIX);
                currentAction.putValue(Action.LONG_DESCRIPTION, name + ELLIPSE_SUFFIX);
            }
        }
        return this;
    }

    @Override
    public MenuItemBuilder setIcon(String iconResource) {
        if (currentAction != null) {
            currentAction.putValue(Action.SMALL_ICON, getIcon(iconResource));
        }
        return this;
    }

    @Override
    public MenuItemBuilder setKeyStroke(int key) {
        return setKeyStroke(key, 0);
    }

    @Override
    public MenuItemBuilder setKeyStroke(int key, int mask) {
        if (currentAction != null) {
            currentAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(key, mask));
        }
        return this;
    }

    @Override
    public MenuItemBuilder setItemMnemo() {
        if (currentAction != null) {
            String name = (String) currentAction.getValue(Action.SHORT_DESCRIPTION);
            currentAction.putValue(Action.MNEMONIC_KEY, (int) name.charAt(0));
        }

        return this;
    }

    @Override
    public MenuItemBuilder setItemMnemo(int mnemo) {
        if (currentAction != null) {
            currentAction.putValue(Action.MNEMONIC_KEY, mnemo);
        }
        return this;
    }


    @Override
    public MenuBuilder setMenuMnemo(int mnemo) {
        JMenu currentMenu = stack.peek();
        currentMenu.setMnemonic(mnemo);
        return this;
    }

    @Override
    public MenuBuilder setMenuMnemo() {
        JMenu currentMenu = stack.peek();
        String text = currentMenu.getText();
        currentMenu.setMnemonic(text.charAt(0));
        return this;
    }

    @Override
    public MenuItemBuilder setRight(ManagedObject techUnitRightMo) {
        if (currentAction != null) {
            Integer access = profileManager.getAccess(techUnitRightMo);
            currentAction.putValue(RIGHT, techUnitRightMo);
            if( ProfileManager.NO_ACCESS.equals(access) ) {
                currentAction.setEnabled(false);
                currentAction.putValue(Action.SHORT_DESCRIPTION, getDisabledMessage(techUnitRightMo));
            }
            else {
                currentAction.setEnabled(true);
            }
        }
        return this;
    }

    @Override
    public MenuItemBuilder setRight(ManagedObject techUnitRightMo, ManagedObject techUnitRightMo2) {
        if (currentAction != null) {
            Integer access = profileManager.getAccess(techUnitRightMo);
            currentAction.putValue(RIGHT, techUnitRightMo);
            if( ProfileManager.NO_ACCESS.equals(access) ) {
                currentAction.setEnabled(false);
                Object shortDescription = currentAction.getValue(Action.SHORT_DESCRIPTION);
                currentAction.putValue(Action.SHORT_DESCRIPTION, getDisabledMessage(techUnitRightMo));

                access = profileManager.getAccess(techUnitRightMo2);
                currentAction.putValue(RIGHT, techUnitRightMo2);
                if( ProfileManager.NO_ACCESS.equals(access) ) {
                    currentAction.setEnabled(false);
                    currentAction.putValue(Action.SHORT_DESCRIPTION, getDisabledMessage(techUnitRightMo2));
                }
                else {
                    currentAction.setEnabled(true);
                    currentAction.putValue(Action.SHORT_DESCRIPTION, shortDescription);
                }
            }
            else {
                currentAction.setEnabled(true);
            }
        }
        return this;
    }


    /**
     * Reads the pending action's name, so it works only while currentAction is set.
     */
    private String getDisabledMessage(ManagedObject techUnitRightMo) {
        Message message = Message.info("msg.disabled.menu").set("MENU", (String) currentAction.getValue(Action.NAME)).set("RIGHT",getRight(techUnitRightMo));
        return message.toString();
    }

    private String getRight(ManagedObject techUnitRightMo) {
        // Renders the right object as text with its type's stringifier, against a set built for
        // the default locale.
        MoStringifier stringifier = TypeStringifiers.getStringifier(techUnitRightMo.getObjectType());
        MoSet moSet = MoSetBuilder.init(Locale.getDefault()).getMoSet();
        return stringifier.toString(techUnitRightMo, moSet);
    }

    @Override
    public MenuItemBuilder setDesc(String descResource) {
        return setDesc(descResource, descResource);
    }

    @Override
    public MenuItemBuilder setDesc(String longResource, String shortResource) {
        if (currentAction != null) {
            String shortName = getString(shortResource);
            String longName = getString(longResource);
            currentAction.putValue(Action.SHORT_DESCRIPTION, shortName);
            currentAction.putValue(Action.LONG_DESCRIPTION, longName);
        }
        return this;
    }

    @Override
    public MenuItemBuilder putInToolBar(String toolBarName) {
        return putInToolBar(toolBarName, -1);
    }

    @Override
    public MenuItemBuilder putInToolBar(String toolbarName, int position) {
        if (currentAction != null) {

            List<CustomAction> guiToolBars = toolBarActions.computeIfAbsent(toolbarName, k -> new ArrayList<>());
            if (position == -1) {
                guiToolBars.add(currentAction);
            } else {
                while (guiToolBars.size() <= position) {
                    guiToolBars.add(null);
                }
                guiToolBars.remove(position);
                guiToolBars.add(position, currentAction);
            }
        }
        return this;
    }

    @Override
    public MenuBuilder addSeparator() {
        JMenu currentMenu = stack.peek();
        currentMenu.addSeparator();
        return this;
    }

    @Override
    public MenuBuilder add(Component component) {
        guiMenuBar.add(component);
        return this;
    }

    @Override
    public MenuItemBuilder setScreenCode(ManagedObject screenCodeMo) {
        if (currentAction != null) {
            currentAction.putValue(CODE, screenCodeMo);
        }
        return this;
    }

    @Override
    public MenuItemBuilder hideIfNotAccessible(TechUnitRightType.MoTechUnitRight moTechUnitRight) {
        if (currentAction != null) {
            Integer access = profileManager.getAccess(moTechUnitRight);
            if (ProfileManager.NO_ACCESS.equals(access)) {
                currentAction = null;
            }
        }

        return this;
    }

    @Override
    public MenuBuilder add(ActionFunctor functor) {
        JMenu currentMenu = stack.peek();

        if (currentAction != null) {
            currentMenu.add(currentAction);
            String commandName = currentAction.getActionCommand();
            actionsByCommand.put(commandName, currentAction);
            menuIndexer.index(stack,currentAction);

            functor.setCommandName(commandName);
            if( functorsByCommand.get(commandName) != null ) {
                LOG.error( new Throwable() );
            }
            checkScreenCodeMapping(commandName);
            functorsByCommand.put(commandName, functor);
            currentAction = null;
        }
        return this;
    }

    /**
     * Enforced only when the action has both a right and a screen code with a non-empty id. The
     * code must then appear among the screen codes the accessor lists for that right; otherwise
     * building fails with IllegalStateException.
     */
    private void checkScreenCodeMapping(String commandName) {
        ManagedObject rightMo = getUnitRight(commandName);
        ManagedObject codeMo = getScreenCode(commandName);
        if( rightMo == null || codeMo == null ) {
            return ;
        }
        String code = (String) codeMo.get(codeMo.getObjectType().getIdField());
        if( StringUtils.isEmptyString(code)) {
            return ;
        }
        List<ManagedObject> codeMos = screenCodeAccessor.getScreenCodes(rightMo);
        if (!codeMos.isEmpty() && codeMos.contains(codeMo)) {
            return;
        }
        throw new IllegalStateException("Unit Right " + rightMo + " is not mapped with code " + codeMo + " see in ScreenCodeUtils!");
    }

    @Override
    public MenuBuilder add() {
        return add(ActionFunctor.NULL);
    }

    public JMenuBar getMenu() {
        return guiMenuBar;
    }

    public ManagedObject getUnitRight(String actionCommand) {
        Action action = actionsByCommand.get(actionCommand);
        if (action != null) {
            return (ManagedObject) action.getValue(RIGHT);
        }
        return null;
    }

    public ManagedObject getScreenCode(String actionCommand) {
        Action action = actionsByCommand.get(actionCommand);
        if (action != null) {
            return (ManagedObject) action.getValue(CODE);
        }
        return null;
    }

    /**
     * When no action carries the code, getCommandName shows a warning dialog and returns null,
     * which openPanelFromCommandName ignores.
     */
    public void executeFromCodeMo(ManagedObject codeMo) {
        openPanelFromCommandName(getCommandName(codeMo));
    }

    /**
     * Checks the profile's access again at call time, so an item denied since build time is not
     * run. Unlike a menu click, this path does not call the interceptor.
     */
    public void openPanelFromCommandName(String commandName) {
        if (commandName == null) {
            return;
        }
        ManagedObject unitRightMo = getUnitRight(commandName);
        Integer access = profileManager.getAccess(unitRightMo);
        if (ProfileManager.NO_ACCESS.equals(access)) {
            return;
        }
        executeActionFunctor(commandName);
    }

    public void setDefaultFrameIcon(Icon icon) {
        defaultIcon = icon;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String commandName = e.getActionCommand();
        executeActionFunctor(commandName);

    }


    /**
     * Scans every action; if several carry equal codes, which one is returned depends on HashMap
     * iteration order.
     */
    public String getCommandNameOrNull(ManagedObject searchCodeMo) {
        for (Map.Entry<String, Action> entry : actionsByCommand.entrySet()) {
            Action action = entry.getValue();
            ManagedObject codeMo = (ManagedObject) action.getValue(CODE);

            if( codeMo!= null && MoUtils.equals(searchCodeMo, codeMo) ) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns the menu path of the first matching action, such as "File / Recent / Open".
     */
    public String getMenuPathFromScreenCode(ManagedObject searchCodeMo) {
        for (Map.Entry<String, Action> entry : actionsByCommand.entrySet()) {
            CustomAction action = (CustomAction) entry.getValue();
            ManagedObject codeMo = (ManagedObject) action.getValue(CODE);
            if( codeMo!= null && MoUtils.equals(searchCodeMo, codeMo) ) {
                return action.getDN();
            }
        }
        return null;
    }

    /**
     * When no action matches, shows a warning dialog parented to the menu bar's container, then
     * returns null.
     */
    public String getCommandName(ManagedObject searchCodeMo) {
        String commandName = this.getCommandNameOrNull(searchCodeMo);
        if( commandName != null) {
            return commandName;
        }

        JOptionPane.showMessageDialog(guiMenuBar.getParent(), GUIResource.getGuiString("no.code.found"), GUIResource.getGuiString("warning"), JOptionPane.WARNING_MESSAGE);

        return null;
    }


    /**
     * Each call returns a new builder with its own toolbar, and all of them read the same
     * toolBarActions.
     */
    public ToolBarBuilder getToolBarBuilder() {
        return new ToolBarBuilder();
    }


    /**
     * A command without a functor does nothing. The functor gets the item's right, screen code and
     * icon. Exceptions it throws are logged and not propagated, and on success the elapsed time is
     * logged.
     */
    private void executeActionFunctor(String commandName) {
        log.info("MENU ACTION : " + commandName);
        ManagedObject unitRightMo = getUnitRight(commandName);
        ManagedObject codeMo = getScreenCode(commandName);

        ActionFunctor actionFunctor = functorsByCommand.get(commandName);

        if( actionFunctor != null ) {
            try {
                Chronometer chronometer = Chronometer.init();
                actionFunctor.execute(unitRightMo, codeMo, getActionIcon(commandName), application, this);
                log.info("ACTION PERFORMED IN : " + chronometer.getDeltaInSecond());
            } catch (Exception ex) {
                log.info("Error occured while opening Screen",ex);
            }

        }
    }

    /**
     * Reached only through init; the menu bar is created here and then filled by the builder
     * calls.
     */
    private MenuBarBuilder(ProfileManager profileManager, GUIApplication application, Color backgroundColor, ScreenCodeMapping.Accessor screenCodeAccessor, ToolBarMouseEntered toolBarMouseEntered) {
        this.application = application;
        this.profileManager = profileManager;
        this.backgroundColor = backgroundColor;
        this.screenCodeAccessor = screenCodeAccessor;
        this.toolBarMouseEntered = toolBarMouseEntered;
        this.guiMenuBar = new GUIMenuBar();

        this.actionsByCommand = new HashMap<>();
        this.functorsByCommand = new HashMap<>();
    }


    private Icon getIcon(String resourceName) {
        if (resourceName == null) {
            return null;
        }
        return IconsResource.getImageIcon(resourceName);
    }

    /**
     * Falls back to the default frame icon when the action is unknown or has no small icon.
     */
    private Icon getActionIcon(String actionCommand) {
        Action action = actionsByCommand.get(actionCommand);
        Icon icon = null;
        if (action != null) {
            icon = (Icon) action.getValue(Action.SMALL_ICON);
        }
        return icon == null ? defaultIcon : icon;
    }


    /**
     * A null key gives null; a key found in no bundle throws RuntimeException.
     */
    public String getString(String resourceName) {
        if (resourceName == null) {
            return null;
        }
        for (Resource resource : resourceBundles) {
            if (resource.hasResource(resourceName)) {
                return resource.getString(resourceName);
            }
        }
        throw new RuntimeException("Resource not found: " + resourceName);
    }

    /**
     * Returns the live map, so changes made by callers affect later lookups and execution.
     */
    public Map<String, Action> getActionsByCommand() {
        return actionsByCommand;
    }

    /**
     * Recomputes the enabled state of every action that carries a right, then pushes it to the
     * menu items of the given bar; actions without a right keep their state.
     */
    public void resetRights(GUIMenuBar menuBar) {
        for (Map.Entry<String, Action> entry : actionsByCommand.entrySet()) {
            Action action = entry.getValue();
            ManagedObject right = (ManagedObject) action.getValue(RIGHT);
            if (right != null) {
                Integer access = profileManager.getAccess(right);
                if (ProfileManager.NO_ACCESS.equals(access)) {
                    action.setEnabled(false);
                } else {
                    action.setEnabled(true);
                }
            }
        }

        applyRights(menuBar);
    }

    /**
     * JMenu is tested before JMenuItem because a JMenu is also a JMenuItem. Menus and popups are
     * descended into, and only items whose command is registered are updated.
     */
    private void applyRights(MenuElement father) {
        MenuElement[] subElements = father.getSubElements();
        for (MenuElement subElement : subElements) {
            if (subElement instanceof JPopupMenu) {
                applyRights(subElement);
            } else if (subElement instanceof JMenu) {
                applyRights(subElement);
            }
            else if (subElement instanceof JMenuItem) {
                JMenuItem item = (JMenuItem) subElement;
                String actionCommand = item.getActionCommand();
                Action action = actionsByCommand.get(actionCommand);
                if (action != null) {
                    item.setEnabled(action.isEnabled());
                }
            }
        }
    }

    /**
     * Stack iterates from bottom to top, so the path starts with the top-level menu's text.
     */
    private String[] getPathToMenu() {
        List<String> path = new ArrayList<>();
        for (JMenu subMenu : stack) {
            path.add(subMenu.getText());
        }
        return path.toArray(new String[path.size()]);
    }


    /**
     * Action for one menu item; it remembers the menu path it was created under.
     */
    private class CustomAction extends CustomAbstractAction {

        private final String[] pathToMenu;

        private CustomAction(String name, String cmd, String[] pathToMenu) {
            this.pathToMenu = pathToMenu;
            putValue(Action.NAME, name);
            // An empty command falls back to the name; for example, "Open" becomes "Open-command".
            if (StringUtils.isEmptyString(cmd)) {
                cmd = name + "-command";
            }
            putValue(Action.ACTION_COMMAND_KEY, cmd);
            putValue(Action.SHORT_DESCRIPTION, name);
            putValue(Action.LONG_DESCRIPTION, name);
            putValue(Action.SMALL_ICON, null);
        }

        /**
         * Joins the path and the item name with " / "; for example, path File, Recent and name
         * Open give "File / Recent / Open".
         */
        public String getDN() {
            StringBuilder buffer = new StringBuilder();
            for (String path : pathToMenu) {
                buffer.append(path).append(" / ");
            }
            buffer.append(getValue(Action.NAME));
            return buffer.toString();
        }

        @Override
        public void actionPerformed() {
            MenuBarBuilder.this.executeActionFunctor(getActionCommand());
            menuInterceptor.intercept(getActionCommand());
        }
    }


    public class ToolBarBuilder {
        private GUIToolBar guiToolBar;

        /**
         * The first group creates the toolbar, and each later group is preceded by a separator.
         * Null slots from fixed positions are skipped. The group name must have been used with
         * putInToolBar, or the lookup returns null and the loop throws NullPointerException.
         */
        public ToolBarBuilder createGroupAction(String groupName) {

            if (guiToolBar == null) {
                guiToolBar = new GUIToolBar(backgroundColor, toolBarMouseEntered);
            } else {
                guiToolBar.add(JComponentUtils.createToolbarSeparator(guiToolBar));
            }
            List<CustomAction> actions = toolBarActions.get(groupName);
            for (CustomAction action : actions) {
                if (action != null) {
                    guiToolBar.addAction(action);
                }
            }
            return this;
        }

        /**
         * Null until createGroupAction has been called.
         */
        public GUIToolBar get() {
            return guiToolBar;
        }
    }

    /**
     * Receives the command of each menu click after its functor has run.
     */
    public interface MenuInterceptor {
        void intercept(String commandName);
    }

    /**
     * Default interceptor that ignores every command.
     */
    public static final MenuInterceptor NULL = commandName -> {

    };
}
