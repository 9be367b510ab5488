/*
 * Swing label that shows a white square placeholder of a fixed pixel size inside a black border.
 * previewIcon replaces it with an image scaled to that width, and clear brings the placeholder
 * back.
 */
package com.brabetor.attrib.client.panels.reporting;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class Preview extends JLabel {

    private final ImageIcon blankImage;

    private final int size;

    public Preview(int size) {
        this.size = size;
        blankImage = createBlankPreview();
        setIcon(blankImage);
        setBorder(BorderFactory.createLineBorder(Color.BLACK));
    }

    protected ImageIcon createBlankPreview() {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, size, size);
        return new ImageIcon(image);
    }

    public void clear() {
        setIcon(blankImage);
    }

    /**
     * Scales to a width of size and keeps the aspect ratio: size 100 and a 200×100 image give
     * ratio 0.5 and a 100×50 icon. The icon is set only when its height is positive, otherwise the
     * current icon stays; any exception resets the label to the blank placeholder.
     */
    public void previewIcon(byte[] bytes) {
        try {
            ImageIcon imageIcon = new ImageIcon(bytes);
            Image image = imageIcon.getImage();
            double ratio = ((double) imageIcon.getIconHeight()) / imageIcon.getIconWidth();
            double destW = size;
            double destH = ratio * size;
            Image scaledInstance = image.getScaledInstance((int) destW, (int) destH, Image.SCALE_SMOOTH);
            ImageIcon scaledIcon = new ImageIcon(scaledInstance);
            if (scaledIcon.getIconHeight() > 0) {
                setIcon(scaledIcon);
            }
        } catch (Exception e) {
            clear();
        }
    }
}
