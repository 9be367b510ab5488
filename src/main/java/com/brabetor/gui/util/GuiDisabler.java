/*
 * Recursively enables or disables every component nested under a Swing container. Labels and
 * tables keep their own state, but the walk still descends into them.
 */
package com.brabetor.gui.util;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;

public class GuiDisabler {

    public static void setEnableChildren(final JComponent father, final boolean enable) {
        final Component[] components = father.getComponents();

        for (Component component : components) {
            if (!(component instanceof JLabel) && !(component instanceof JTable)) {
                component.setEnabled(enable);
            }

            // Only Swing components are descended into, so children of plain AWT containers are
            // left untouched.
            if (component instanceof JComponent) {
                setEnableChildren((JComponent) component, enable);
            }
        }
    }

    public static void disableAll(final JComponent father) {
        setEnableChildren(father, false);
    }

    public static void enableAll(final JComponent father) {
        setEnableChildren(father, true);
    }

}
