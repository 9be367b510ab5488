/*
 * Builds a 16x16 icon by drawing the shared chronometer image over a disc of the given colour. The
 * description is the chronometer's own description with the colour appended as -[#…].
 */
package com.brabetor.gui.icon;

import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class ChronometerIcon extends ImageIcon {
    public ChronometerIcon(Color color) {
        BufferedImage image =  new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        ImageIcon icon = IconsResource.getImageIcon("chronometer");
        Graphics graphics = image.getGraphics();
        Color previousColor = graphics.getColor();
        graphics.setColor(color);
        // The disc spans pixels 2 to 13 on each axis, leaving a 2-pixel margin. It is painted
        // first so the chronometer image lands on top.
        graphics.fillOval(2,2,12,12);
        graphics.setColor(previousColor);
        graphics.drawImage(icon.getImage(), 0, 0, icon.getImageObserver());
        setDescription(icon.getDescription() + "-[#"+ColorUtils.getColorDescription(color)+"]");
        setImage(image);
    }
}
