/*
 * Lays a main icon and further icons out in one row from left to right, with a margin after each;
 * the height is that of the tallest.
 */
package com.brabetor.gui.icon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;

public class CompositeIcon extends ImageIcon {
    private final int margin;
    private final ImageIcon icon;
    private final ImageIcon[] icons;

    public CompositeIcon(ImageIcon icon, ImageIcon... icons) {
        this(0, icon, icons);
    }

    public CompositeIcon(int margin, ImageIcon icon, ImageIcon... icons) {
        // The superclass receives the main icon's image, while painting and sizing are overridden
        // here.
        super(icon.getImage());
        this.margin = margin;
        this.icon = icon;
        this.icons = icons;
    }

    /**
     * Paints the icon.
     */
    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        icon.paintIcon(c, g, x, y);
        // Example: main icon 16 wide, margin 2, two more icons 16 wide: these are painted at x+18
        // and x+36.
        int shift = icon.getIconWidth() + margin;
        for (ImageIcon icon : icons) {
            icon.paintIcon(c, g, x + shift, y);
            shift += icon.getIconWidth() + margin;
        }
    }

    @Override
    public int getIconHeight() {
        int height = icon.getIconHeight();

        for (ImageIcon icon : icons) {
            height = Math.max(height, icon.getIconHeight());
        }
        return height;
    }

    @Override
    public int getIconWidth() {
        // A margin is counted after every icon, the last included: three 16-wide icons with margin
        // 2 give 54.
        int width = icon.getIconWidth() + margin;

        for (ImageIcon icon : icons) {
            width += icon.getIconWidth() + margin;
        }
        return width;
    }
}
