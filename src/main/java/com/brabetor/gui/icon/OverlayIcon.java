/*
 * Stacks a first icon and any others at the same origin, in an order set by drawOnFirstPlan. The
 * reported size always comes from the first icon.
 */
package com.brabetor.gui.icon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;

public class OverlayIcon extends ImageIcon {
    private final boolean drawOnFirstPlan;
    private final ImageIcon firstIcon;
    private final ImageIcon[] others;

    public OverlayIcon(ImageIcon firstIcon, ImageIcon... others) {
        this(true, firstIcon, others);
    }

    public OverlayIcon(boolean drawOnFirstPlan, ImageIcon firstIcon, ImageIcon... others) {
        super(firstIcon.getImage());
        this.drawOnFirstPlan = drawOnFirstPlan;
        this.firstIcon = firstIcon;
        this.others = others;
    }

    /**
     * Paints the icon.
     */
    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        // When true, the first icon is painted before the others so they cover it; when false, it
        // is painted last, over them.
        if (drawOnFirstPlan) firstIcon.paintIcon(c, g, x, y);
        for (ImageIcon icon : others) {
            icon.paintIcon(c, g, x, y);
        }
        if (!drawOnFirstPlan) firstIcon.paintIcon(c, g, x, y);
    }

    @Override
    public int getIconHeight() {
        return firstIcon.getIconHeight();
    }

    @Override
    public int getIconWidth() {
        return firstIcon.getIconWidth();
    }

    @Override
    public String getDescription() {
        StringBuilder stringBuilder = new StringBuilder(firstIcon.getDescription());
        for (ImageIcon icon : others) {
            // Each other icon is joined by its toString() after a slash, giving
            // first/second/third.
            stringBuilder.append("/").append(icon);
        }
        return stringBuilder.toString();
    }
}
