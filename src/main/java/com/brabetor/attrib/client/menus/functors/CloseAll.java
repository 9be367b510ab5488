/*
 * Menu action that closes all internal frames through the application singleton, ignoring every
 * argument execute receives.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.attrib.client.DataAttribApplicationImpl;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.menus.ActionFunctor;

import java.awt.event.ActionListener;

import javax.swing.Icon;

public class CloseAll implements ActionFunctor {

    /**
     * Key identifying top level command 'CloseAll'.
     */
    public static final String ACTION_COMMAND_KEY_CLOSE_ALL = "closeAll-command";

    /**
     * Holds whatever name is set on it; null until setCommandName runs, and execute does not read
     * it.
     */
    private String commandName;

    public static CloseAll init() {
        return new CloseAll();
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandName() {
        return commandName;
    }

    public void execute(ManagedObject unitRight, ManagedObject screenCode, Icon actionIcon, GUIApplication application,
            ActionListener actionListener) throws Exception {
        // Delegates entirely, so any exception from closeAll propagates to the caller through the
        // declared throws clause.
        DataAttribApplicationImpl.getInstance().closeAll();
    }

}
