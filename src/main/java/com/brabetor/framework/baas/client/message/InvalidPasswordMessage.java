/*
 * Shows a modal warning dialog over the given component, with its message and title taken from the
 * ATRResource string table; show() blocks until the dialog is closed and can be called again.
 */
package com.brabetor.framework.baas.client.message;

import com.brabetor.attrib.client.resources.ATRResource;

import java.awt.Component;

import javax.swing.JOptionPane;

public class InvalidPasswordMessage {

    private final Component comp;

    public InvalidPasswordMessage(Component comp) {
        this.comp = comp;
    }

    public void show() {
        JOptionPane.showMessageDialog(comp, ATRResource.getString("dialog.msg.enter_password_again"),
                ATRResource.getString("dialog.msg.incorrect_password"), JOptionPane.WARNING_MESSAGE);

    }
}
