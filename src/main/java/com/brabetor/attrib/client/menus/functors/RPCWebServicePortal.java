/*
 * Menu action that opens the connected server's RPC web service portal page through the platform's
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

public class RPCWebServicePortal implements ActionFunctor {
    private String commandName;

    public static RPCWebServicePortal init() {
        return new RPCWebServicePortal();
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandName() {
        return commandName;
    }

    public void execute(ManagedObject unitRight, ManagedObject screenCode, Icon actionIcon, GUIApplication application,
                        ActionListener actionListener) throws Exception {
        // Taken from the shared context at each run, so the page follows the server currently
        // connected.
        String serverURL = ATRInternalFrame.getBOneContext().getServerURL();
        // Concatenated with no separator added beyond the path's own leading slash.
        SystemPlatformUtil.displayURL(serverURL + "/brabetor-ws/rpc/index.html");
    }
}
