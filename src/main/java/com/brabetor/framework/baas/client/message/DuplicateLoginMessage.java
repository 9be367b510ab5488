/*
 * Shows a modal warning dialog over the given component, with its message and title both taken
 * from the ATRResource string table; show() blocks until the user closes it and can be called
 * again on the same instance.
 */
package com.brabetor.framework.baas.client.message;

import com.brabetor.attrib.client.resources.ATRResource;

import java.awt.Component;

import javax.swing.JOptionPane;

public class DuplicateLoginMessage {

    private final Component comp;

    public DuplicateLoginMessage(Component comp) {
        this.comp = comp;
    }

    public void show() {
        JOptionPane.showMessageDialog(comp,
                ATRResource.getString("dialog.msg.user_duplicate_login"),
                ATRResource.getString("dialog.msg.invalid_user_group_login"),
                JOptionPane.WARNING_MESSAGE);
    }

}
