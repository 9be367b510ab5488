/*
 * Menu action that ends the application by calling exit on the application singleton; every
 * argument of execute is ignored.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.attrib.client.DataAttribApplicationImpl;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.menus.ActionFunctor;

import java.awt.event.ActionListener;

import javax.swing.Icon;

public class Exit implements ActionFunctor {

    /**
     * Set and read only through the accessors; execute does not use it.
     */
    private String commandName;

    public void setCommandName(String ansCommandName) {
        commandName = ansCommandName;
    }

    public String getCommandName() {
        return commandName;
    }

    public static Exit init() {
        return new Exit();
    }

    public void execute(ManagedObject unitRight, ManagedObject screenCode, Icon actionIcon,
            GUIApplication application, ActionListener actionListener) {
        DataAttribApplicationImpl.getInstance().exit();
    }
}
