/*
 * Menu action that opens the documentation hosted by the connected server through the platform's
 * URL display helper.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.menus.ActionFunctor;
import com.brabetor.gui.util.SystemPlatformUtil;

import java.awt.event.ActionListener;

import javax.swing.Icon;

public class OnlineHelp implements ActionFunctor {

    private String commandName;

    public static OnlineHelp init() {
        return new OnlineHelp();
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandName() {
        return commandName;
    }

    public void execute(ManagedObject unitRight, ManagedObject screenCode, Icon actionIcon, GUIApplication application,
            ActionListener actionListener) throws Exception {
        // Read from the shared context on every run, so the current server is used without
        // rebuilding the functor.
        String serverURL = ATRInternalFrame.getBOneContext().getServerURL();
        // The fixed path is appended as is, with its own leading slash as the only separator
        // between it and the server URL.
        SystemPlatformUtil.displayURL(serverURL + "/brabetor-documentation/index.htm");
    }


}
