/*
 * Menu action that asks the application singleton to cascade all internal frames; it ignores every
 * argument execute receives and keeps only the command name set on it.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.attrib.client.DataAttribApplicationImpl;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.menus.ActionFunctor;

import java.awt.event.ActionListener;

import javax.swing.Icon;

public class Cascade implements ActionFunctor {

    /**
     * Key identifying top level command 'cascade'.
     */
    public static final String ACTION_COMMAND_KEY_CASCADE = "cascade-command";

    /**
     * Null until setCommandName is called; getCommandName returns it unchanged and execute never
     * reads it.
     */
    private String commandName;

    public static Cascade init() {
        return new Cascade();
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandName() {
        return commandName;
    }

    public void execute(ManagedObject unitRight, ManagedObject screenCode, Icon actionIcon, GUIApplication application,
            ActionListener actionListener) throws Exception {
        DataAttribApplicationImpl.getInstance().cascadeAllInternalFrames();
    }

}
