package com.brabetor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Extension of JSeperator to enable texts in a seperator
 *
 */
public class GUISeparator extends JSeparator {
    
    /**
     * Label for this seperator
     */
    private final String text;

    /**
     * Creates a Seperator Panel
     */
    public GUISeparator(int orientation) {
        this(null, orientation);
    }

    /**
    * Creates a new menu bar separator
    *
    * @param text        String to be displayed on the separator
    */
    public GUISeparator(String text) {
        this(text, SwingConstants.HORIZONTAL);
    }

    /**
    * Creates a new menu bar separator
    *
    * @param text        String to be displayed on the separator
    */
    private GUISeparator(String text, int orientation) {
        super(orientation);
        this.text = text;
    }

    /**
    * paints the separator
    */
    @Override
    public void paintComponent(Graphics g) {
        // When the look and feel does not define the key, a background bar is painted by default.
        Object bar = UIManager.get("PopupMenuSeparator.bar");
        if (bar == null || Boolean.TRUE.equals(bar)) {
            Color bg = UIManager.getColor("MenuItem.background");

            if (bg != null)
                g.setColor(bg);
            g.fillRect(0, 0, getWidth(), getHeight());
            // The separator line is drawn only in the bar mode, so with the key set to false only
            // the text shows.
            super.paintComponent(g);
        }

        if (text != null) {
            Color bg = UIManager.getColor("PopupMenuSeparator.background");
            Color fg = UIManager.getColor("PopupMenuSeparator.foreground");

            // When the look and feel does not define these colours, the parent's colours are used.
            // This needs a parent at paint time.
            if (bg == null)
                bg = getParent().getBackground();
            if (fg == null)
                fg = getParent().getForeground();
            Font ft = UIManager.getFont("PopupMenuSeparator.font");
            if (ft == null)
                ft = new Font("MenuItem", Font.BOLD, 10);

            // For a 10pt font the baseline is y=12, which is 2px of padding above the cap height.
            int baseline = ft.getSize() + 2;
            g.setFont(ft);
            if (bar == null || Boolean.TRUE.equals(bar))
                g.setColor(bg);
            g.setColor(fg);
            g.drawString(text, 3, baseline);
        }
    }

    /**
    * gets the preferred size of the separator
    */
    @Override
    public Dimension getPreferredSize() {
        Font f = UIManager.getFont("PopupMenuSeparator.font");
        if (f == null)
            f = new Font("MenuItem", Font.BOLD, 10);
        FontMetrics fontMetrics = getFontMetrics(f);
        Dimension size = super.getPreferredSize();
        if (text != null) {
            // The 6px covers the 3px left text offset and the same margin on the right. Height is
            // text height plus 6.
            size.width = Math.max(size.width, 6 + fontMetrics.stringWidth(text));
            size.height = Math.max(size.height, 6 + fontMetrics.getAscent()
                + fontMetrics.getDescent());
        }
        return size;
    }
}
