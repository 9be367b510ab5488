/*
 * Shows the application's About box when its menu command runs. execute builds an AboutPanel from
 * the type given to init, the current locale and a fresh managed-object access on the shared
 * context. It wraps the panel in a plain option pane with a single default button, parents it to
 * the main frame, and waits until the user closes it.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.LocaleManager;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.MoAccessFactory;
import com.brabetor.client.application.BOneType;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.tech.about.AboutPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.GuiApplicationMainFrame;
import com.brabetor.gui.menus.ActionFunctor;

import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class About implements ActionFunctor {

    private String commandName;
    /**
     * Fixed at construction through init and passed unchanged to AboutPanel on every execute.
     */
    private final BOneType bOneType;

    public static About init(BOneType bOneType) {
        return new About(bOneType);
    }

    private About(BOneType bOneType) {
        this.bOneType = bOneType;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandName() {
        return commandName;
    }

    public void execute(ManagedObject unitRight, ManagedObject screenCode, Icon actionIcon,
            GUIApplication application, ActionListener actionListener) {

        MoAccess moAccess = MoAccessFactory.create(ATRInternalFrame.getBOneContext());
        Frame parent = GuiApplicationMainFrame.getMainApplication().getMainFrame();
        AboutPanel aboutPanel = new AboutPanel(bOneType,LocaleManager.getInstance().getCurrentLocal(), moAccess);

        JOptionPane optionPane = new JOptionPane(aboutPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION);
        JDialog about = optionPane.createDialog(parent, ATRResource.getString("About"));
        // createDialog returns a modal dialog, so this call blocks until the user dismisses it;
        // dispose then frees the window, and the next execute builds a new one.
        about.setVisible(true);
        about.dispose();

    }

}
