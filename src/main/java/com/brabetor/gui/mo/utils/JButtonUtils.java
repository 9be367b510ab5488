package com.brabetor.gui.mo.utils;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Setters of the button builders: each applies its value only when there is a button and a value,
 * so that what was not asked keeps the value the button already has (from its action, say).
 */
public class JButtonUtils {

    private JButtonUtils() {
    }

    public static void setAction(final AbstractButton button, final Action action) {
        if (button != null && action != null) {
            button.setAction(action);
        }
    }

    public static void setName(final AbstractButton button, final String name) {
        if (button != null && name != null) {
            button.setName(name);
        }
    }

    public static void setIcon(final AbstractButton button, final Icon icon) {
        if (button != null && icon != null) {
            button.setIcon(icon);
        }
    }

    public static void setTooltip(final AbstractButton button, final String tooltip) {
        if (button != null && tooltip != null) {
            button.setToolTipText(tooltip);
        }
    }

    /**
     * Gives the button a fixed size.
     */
    public static void setDimensions(final AbstractButton button, final Dimension dimension) {
        if (button != null && dimension != null) {
            JComponentUtils.resizeComponent(button, dimension);
        }
    }

    public static void setLabel(final AbstractButton button, final String label) {
        if (button != null && label != null) {
            button.setText(label);
        }
    }

    public static void addActionListener(final AbstractButton button, final ActionListener actionListener) {
        if (button != null && actionListener != null) {
            button.addActionListener(actionListener);
        }
    }
}
