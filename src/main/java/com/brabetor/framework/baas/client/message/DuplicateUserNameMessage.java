/*
 * Shows a modal warning dialog over the given component, with its message and title both taken
 * from the ATRResource string table; show() blocks until the user closes it and can be called
 * again on the same instance.
 */
package com.brabetor.framework.baas.client.message;

import com.brabetor.attrib.client.resources.ATRResource;

import java.awt.Component;

import javax.swing.JOptionPane;

public class DuplicateUserNameMessage {

    private final Component comp;

    public DuplicateUserNameMessage(Component comp) {
        this.comp = comp;
    }

    public void show() {
        JOptionPane.showMessageDialog(comp,
                ATRResource.getString("dialog.msg.user_duplicate_name"),
                ATRResource.getString("dialog.msg.invalid_user_group_name"),
                JOptionPane.WARNING_MESSAGE);
    }
}
