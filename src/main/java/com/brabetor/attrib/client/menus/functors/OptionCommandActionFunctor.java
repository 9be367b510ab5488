/*
 * Menu action that shows the preferences panel in a modal OK/Cancel dialog centred on the main
 * frame, and applies the panel only when the user confirms.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.client.datamgt.preferences.PreferenceMainPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiApplicationMainFrame;
import com.brabetor.gui.menus.ActionFunctor;

import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class OptionCommandActionFunctor implements ActionFunctor {

    private String commandName;

    public void setCommandName(String command) {
        this.commandName = command;
    }

    public String getCommandName() {
        return commandName;
    }

    public static OptionCommandActionFunctor init() {
        return new OptionCommandActionFunctor();
    }

    public void execute(ManagedObject unitRight, ManagedObject screenCode, Icon actionIcon,
                        GUIApplication application, ActionListener actionListener) {

        Frame frame = GuiApplicationMainFrame.getMainApplication().getMainFrame();
        PreferenceMainPanel preferenceMainPanel = new PreferenceMainPanel(frame);
        JOptionPane jOptionPane = new JOptionPane
                (preferenceMainPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        // createDialog yields a modal dialog, so setVisible below blocks until the user picks an
        // option or closes the window.
        JDialog jDialog = jOptionPane.createDialog(frame, GUIResource.getGuiString("preferencesLabel"));
        // Centring has to happen before setVisible, because that call does not return while the
        // dialog is shown.
        GUIUtils.centerWindow(frame, jDialog);
        jDialog.setVisible(true);
        jDialog.dispose();

        // Read after dispose, since the pane keeps the chosen value: an Integer for a button press
        // and null when the window is closed. Only OK reaches apply, so Cancel and closing both
        // leave apply uncalled.
        Object value = jOptionPane.getValue();
        if (Utils.equals(value, Integer.valueOf(JOptionPane.OK_OPTION))) {
            preferenceMainPanel.apply();
        }
    }

}
