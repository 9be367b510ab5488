/*
 * Draws a rounded, filled badge of one colour with its text in white bold, for use wherever Swing
 * accepts an icon. The constructor measures the text once and fixes the icon size from it.
 * paintIcon then fills that area and centres the text inside it, so the text cannot change after
 * construction.
 */
package com.brabetor.gui.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TagIcon extends ImageIcon {

    private final Color color;
    private final String label;
    private final Font font;
    private final int width;
    private final int height;

    public TagIcon(Color color, String label) {
        this.color = color;
        this.label = label;

        font = new Font("Verdana", Font.BOLD, 10);
        setDescription(label);

        FontRenderContext frc = new FontRenderContext(null, false, false);
        Rectangle2D bounds = font.getStringBounds(label, frc);
        // Cast truncates the text width, then adds twice the font size (10 px per side); e.g. a
        // text 30.7 px wide gives 30 + 20 = 50.
        width = (int) bounds.getWidth() + 2 * font.getSize();
        // Text height plus 4 px gives two pixels of space above and below.
        height = (int) bounds.getHeight() + 4;
    }

    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        // Works on a copy so the translation, hints, colour and font set below do not leak into
        // the caller's Graphics; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(x, y);

        RenderingHints qualityHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        qualityHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHints(qualityHints);

        g2.setColor(color);
        // An arc of 20 px matches the 20 px of horizontal padding, so the short ends come out
        // fully rounded.
        int arcWidthAndHeight = 2 * font.getSize();
        // Paints from the copy's origin, which has been moved to x and y, so the given position is
        // the offset here.
        g2.fillRoundRect(0, 0, getIconWidth(), getIconHeight(), arcWidthAndHeight, arcWidthAndHeight);
        g2.setColor(Color.WHITE);
        g2.setFont(font);
        FontMetrics fm = g2.getFontMetrics();
        // Centres the text line vertically, nudged up one pixel; e.g. icon height 17, line height
        // 13 and ascent 10 give (17 - 13) / 2 + 10 - 1 = 11 as baseline.
        int sy = (getIconHeight() - fm.getHeight()) / 2 + fm.getAscent() - 1;
        // Starts the text at font size minus one (9 px), close to the 10 px side padding added in
        // the constructor.
        g2.drawString(label, font.getSize() - 1, sy);
        g2.dispose();
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }

    /**
     * Opens a small demo window with a plain label followed by three tags in different colours.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel contentPane = new JPanel();
        frame.setContentPane(contentPane);
        contentPane.add(new JLabel("K&S Model "));
        contentPane.add(new JLabel(new TagIcon(Color.decode("#B94A48"), "New")));
        contentPane.add(new JLabel(new TagIcon(Color.decode("#468847"), "Unchanged")));
        contentPane.add(new JLabel(new TagIcon(Color.decode("#0A8AB8"), "Add")));
        frame.pack();
        frame.setVisible(true);
    }
}
