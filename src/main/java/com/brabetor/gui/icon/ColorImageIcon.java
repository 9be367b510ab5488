package com.brabetor.gui.icon;

import com.brabetor.gui.mo.utils.ColorUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * A 16 x 16 icon showing a square of the colour, with rounded corners and a grey frame (for
 * example the colour of a status).
 */
public class ColorImageIcon extends ImageIcon {

    public ColorImageIcon(final Color color) {
        final BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D graphics = image.createGraphics();
        try {
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (color != null) {
                graphics.setColor(color);
                graphics.fillRoundRect(2, 2, 12, 12, 4, 4);
            }
            graphics.setColor(Color.GRAY);
            graphics.drawRoundRect(2, 2, 11, 11, 4, 4);
        } finally {
            graphics.dispose();
        }
        setImage(image);
        // The description names the colour, so that icons of different colours differ.
        setDescription(color == null ? "color-[none]" : "color-[#" + ColorUtils.getColorDescription(color) + "]");
    }
}
