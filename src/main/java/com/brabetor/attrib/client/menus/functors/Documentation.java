/*
 * Menu action that opens a fixed documentation address through the platform's URL display helper.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.menus.ActionFunctor;
import com.brabetor.gui.util.SystemPlatformUtil;

import java.awt.event.ActionListener;

import javax.swing.Icon;

public class Documentation implements ActionFunctor {

    /**
     * Stored only for getCommandName; execute never reads it.
     */
    private String commandName;

    public static Documentation init() {
        return new Documentation();
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandName() {
        return commandName;
    }

    public void execute(ManagedObject unitRight, ManagedObject screenCode, Icon actionIcon,
            GUIApplication application, ActionListener actionListener) {
        displayDocumentation();
    }

    /**
     * Static, so the page can be opened without a functor instance; execute just calls it and
     * ignores its own arguments.
     */
    public static void displayDocumentation() {
        SystemPlatformUtil.displayURL("https://help.vendor.example/oa/pages/20939");
    }

}
