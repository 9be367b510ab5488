/*
 * Menu action that asks the application singleton to minimise all internal frames, ignoring every
 * argument execute receives.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.attrib.client.DataAttribApplicationImpl;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.menus.ActionFunctor;

import java.awt.event.ActionListener;

import javax.swing.Icon;

public class Minimise implements ActionFunctor {

    /**
     * Key identifying top level command 'minimise'.
     */
    public static final String ACTION_COMMAND_KEY_MINIMISE = "minimise-command";

    /**
     * Null until setCommandName is called; getCommandName returns it unchanged.
     */
    private String commandName;

    public static Minimise init() {
        return new Minimise();
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandName() {
        return commandName;
    }

    public void execute(ManagedObject unitRight, ManagedObject screenCode, Icon actionIcon, GUIApplication application,
            ActionListener actionListener) throws Exception {
        // Any exception from the singleton propagates to the caller through the declared throws
        // clause.
        DataAttribApplicationImpl.getInstance().minimizeAllInternalFrames();
    }

}
