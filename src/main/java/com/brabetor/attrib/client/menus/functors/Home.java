/*
 * Menu action that opens a fixed home web address through the platform's URL display helper,
 * ignoring all arguments of execute.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.menus.ActionFunctor;
import com.brabetor.gui.util.SystemPlatformUtil;

import java.awt.event.ActionListener;

import javax.swing.Icon;

public class Home implements ActionFunctor {

    private String commandName;

    public static Home init() {
        return new Home();
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandName() {
        return commandName;
    }

    public void execute(ManagedObject unitRight, ManagedObject screenCode, Icon actionIcon,
            GUIApplication application, ActionListener actionListener) throws Exception {

        // The address is a literal, so unlike OnlineHelp it does not depend on the connected
        // server.
        SystemPlatformUtil.displayURL("http://www.vendor.example");
    }

}
