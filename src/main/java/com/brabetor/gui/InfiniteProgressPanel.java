package com.brabetor.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Waiting panel: while started it paints a ring of bars turning around its centre, with an optional
 * message under it, and swallows the mouse so that what lies under it cannot be used.
 */
public class InfiniteProgressPanel extends JComponent {

    private static final int BAR_COUNT = 14;
    private static final int FRAME_DELAY = 80;

    private final String text;
    private final Timer timer;
    private int firstBar;

    public InfiniteProgressPanel() {
        this(null);
    }

    /**
     * @param text message shown under the turning bars, or null for none
     */
    public InfiniteProgressPanel(final String text) {
        this.text = text;
        this.timer = new Timer(FRAME_DELAY, e -> {
            firstBar = (firstBar + 1) % BAR_COUNT;
            repaint();
        });
        // The mouse is caught so that nothing under the panel reacts while it waits.
        addMouseListener(new MouseAdapter() {
        });
        setOpaque(false);
    }

    /**
     * Starts turning the bars. Where the panel is shown is left to its container.
     */
    public void start() {
        timer.start();
        repaint();
    }

    /**
     * Stops the bars; the panel then paints nothing.
     */
    public void stop() {
        timer.stop();
        repaint();
    }

    @Override
    protected void paintComponent(final Graphics g) {
        if (!timer.isRunning()) {
            return;
        }
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(new Color(255, 255, 255, 180));
            g2.fillRect(0, 0, getWidth(), getHeight());

            final double centerX = getWidth() / 2.0;
            final double centerY = getHeight() / 2.0;
            final double radius = Math.max(10, Math.min(getWidth(), getHeight()) / 12.0);
            final Area bar = buildBar(radius);
            for (int i = 0; i < BAR_COUNT; i++) {
                // The bar at the head of the ring is the darkest; the others fade behind it.
                final int age = (firstBar - i + BAR_COUNT) % BAR_COUNT;
                final int shade = 60 + age * (180 / BAR_COUNT);
                g2.setColor(new Color(shade, shade, shade));
                final AffineTransform transform = AffineTransform.getTranslateInstance(centerX, centerY);
                transform.rotate(2 * Math.PI * i / BAR_COUNT);
                g2.fill(bar.createTransformedArea(transform));
            }

            if (text != null && !text.isEmpty()) {
                g2.setFont(getFont());
                g2.setColor(Color.DARK_GRAY);
                final int textWidth = g2.getFontMetrics().stringWidth(text);
                final int textY = (int) (centerY + radius * 2 + g2.getFontMetrics().getAscent() + 10);
                g2.drawString(text, (int) (centerX - textWidth / 2.0), textY);
            }
        } finally {
            g2.dispose();
        }
    }

    /**
     * A bar with rounded ends, lying to the right of the centre.
     */
    private static Area buildBar(final double radius) {
        final double length = radius;
        final double thickness = radius / 3;
        final Area bar = new Area(new Rectangle2D.Double(radius, -thickness / 2, length, thickness));
        bar.add(new Area(new Ellipse2D.Double(radius - thickness / 2, -thickness / 2, thickness, thickness)));
        bar.add(new Area(new Ellipse2D.Double(radius + length - thickness / 2, -thickness / 2, thickness, thickness)));
        return bar;
    }
}
