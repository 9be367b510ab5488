/*
 * Sets the contract for a menu command. Each command keeps a name through its setter and getter,
 * and execute receives two managed objects, an icon, the application and a listener. NULL is a
 * ready-made instance that does nothing. WindowState names two window modes.
 */
package com.brabetor.gui.menus;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;

import java.awt.event.ActionListener;

import javax.swing.Icon;

public interface ActionFunctor {

    /**
     * Shared no-op instance with an empty name, usable where a command is required but none
     * applies.
     */
    ActionFunctor NULL = new ActionFunctor() {

        public void setCommandName(String commandName) {
            //do nothing;
        }

        public String getCommandName() {
            return "";
        }

        public void execute(ManagedObject unitRight, ManagedObject screenCode, Icon actionIcon,
                            GUIApplication application, ActionListener closable) {
            //do nothing;
        }
    };

    void setCommandName(String commandName);

    String getCommandName();

    /**
     * Implementations may throw any exception; callers must handle it.
     */
    void execute(ManagedObject unitRight, ManagedObject screenCode, Icon actionIcon,
                 GUIApplication application, ActionListener closable) throws Exception;

    enum WindowState {
        WINDOW, MAXIMIZED
    }
}
