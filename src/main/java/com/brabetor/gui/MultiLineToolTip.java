/*
 * Tooltip whose private UI splits the tip text at line breaks, paints one line per font height,
 * and sizes itself to the widest line and the line count.
 */
package com.brabetor.gui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Tooltip showing its text on several lines, one per line break of the text.
 */
public class MultiLineToolTip extends JToolTip {

    public MultiLineToolTip() {
        updateUI();
    }

    @Override
    public void updateUI() {
        // Installs the multi-line UI on every look-and-feel change as well, not only in the
        // constructor.
        setUI(new MultiLineToolTipUI());
    }

    private static class MultiLineToolTipUI extends BasicToolTipUI {

        private static String[] getLines(final JComponent c) {
            final String text = ((JToolTip) c).getTipText();
            // Breaks on LF or CRLF; null text gives no lines, so the size is only the insets plus
            // padding.
            return text == null ? new String[0] : text.split("\r?\n");
        }

        @Override
        public void paint(final Graphics g, final JComponent c) {
            final FontMetrics metrics = c.getFontMetrics(c.getFont());
            final Insets insets = c.getInsets();
            g.setColor(c.getForeground());
            g.setFont(c.getFont());
            int y = insets.top + metrics.getAscent();
            for (String line : getLines(c)) {
                g.drawString(line, insets.left + 3, y);
                y += metrics.getHeight();
            }
        }

        @Override
        public Dimension getPreferredSize(final JComponent c) {
            final FontMetrics metrics = c.getFontMetrics(c.getFont());
            final Insets insets = c.getInsets();
            final String[] lines = getLines(c);
            int width = 0;
            for (String line : lines) {
                width = Math.max(width, metrics.stringWidth(line));
            }
            // 6 is the 3-pixel left gap drawn in paint, mirrored on the right; two lines of height
            // 15, the widest 80, with insets of 1 give 88 by 34.
            return new Dimension(width + 6 + insets.left + insets.right,
                    lines.length * metrics.getHeight() + insets.top + insets.bottom + 2);
        }
    }
}
