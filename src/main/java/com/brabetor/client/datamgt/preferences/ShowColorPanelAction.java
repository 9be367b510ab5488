/*
 * Opens a modal dialog holding a ColorPanel whose every change goes straight to the desktop
 * background through setBackground. The panel is created on the first call and reused afterwards,
 * so it keeps the last chosen color between openings. The constructor's color seeds only that
 * first panel. The dialog's single button just closes it, because changes are already applied.
 */
package com.brabetor.client.datamgt.preferences;

import com.brabetor.gui.GUIDesktopPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ShowColorPanelAction extends AbstractAction {

    private final Color backgroundColor;
    private final Component parent;
    private final GUIDesktopPane desktop;
    private ColorPanel colorPanel;

    public ShowColorPanelAction(Color backgroundColor, Component parent, GUIDesktopPane desktop) {
        this.backgroundColor = backgroundColor;
        this.parent = parent;
        this.desktop = desktop;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        showColorDialog(backgroundColor, parent);
    }

    private void showColorDialog(Color backgroundColor, Component parent) {
        if (colorPanel == null) {
            colorPanel = new ColorPanel(backgroundColor, desktop::setBackground);
        }
        JOptionPane optionPane = new JOptionPane(colorPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION);
        JDialog dialog = optionPane.createDialog(parent, "Background Color");
        // createDialog returns a modal dialog, so this call blocks until the user closes it.
        dialog.setVisible(true);
    }
}
