/*
 * Draws a component, such as a check box, in the title place of a wrapped border, and passes mouse
 * events on it to that component. getBorderInsets makes the top inset tall enough for the
 * component. paintBorder draws the wrapped border shifted down, then paints the component over its
 * top edge. dispatchEvent uses the same rectangle as paintBorder to hit-test the container's mouse
 * events and translate their coordinates.
 */
package com.brabetor.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Border drawing a component (a check box, a button) in the title place of another border; clicks
 * on it reach the component.
 */
public class ComponentTitledBorder implements Border, MouseListener {

    private static final int OFFSET = 5;

    private final JComponent component;
    private final JComponent container;
    private final Border border;

    public ComponentTitledBorder(final JComponent component, final JComponent container, final Border border) {
        this.component = component;
        this.container = container;
        this.border = border;
        // The border area belongs to the container, so its mouse events arrive through this
        // listener, which is registered once, here.
        container.addMouseListener(this);
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }

    @Override
    public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width,
                           final int height) {
        final Insets borderInsets = border.getBorderInsets(c);
        final Insets insets = getBorderInsets(c);
        // Half the extra top room: with a wrapped top inset of 2 and a component 20 high, the top
        // inset is 20, so the wrapped border is drawn 9 pixels lower and its top line crosses the
        // component's middle.
        final int temp = (insets.top - borderInsets.top) / 2;
        border.paintBorder(c, g, x, y + temp, width, height - temp);
        final Dimension size = component.getPreferredSize();
        final Rectangle rect = new Rectangle(OFFSET, 0, size.width, size.height);
        // c is cast to Container, so the border can only be set on containers; the component is
        // drawn 5 pixels from the left, at top 0.
        SwingUtilities.paintComponent(g, component, (Container) c, rect);
    }

    @Override
    public Insets getBorderInsets(final Component c) {
        final Dimension size = component.getPreferredSize();
        final Insets insets = border.getBorderInsets(c);
        insets.top = Math.max(insets.top, size.height);
        return insets;
    }

    private void dispatchEvent(final MouseEvent me) {
        final Dimension size = component.getPreferredSize();
        final Rectangle rect = new Rectangle(OFFSET, 0, size.width, size.height);
        // This is the rectangle painted above: a click at (12, 8) on a 60 by 20 component is
        // forwarded at (7, 8), and points outside it are ignored.
        if (rect.contains(me.getX(), me.getY())) {
            final Point point = new Point(me.getX() - OFFSET, me.getY());
            // The bounds match where the component is painted, so its own event handling sees the
            // point as inside it.
            component.setBounds(rect);
            component.dispatchEvent(new MouseEvent(component, me.getID(), me.getWhen(), me.getModifiers(), point.x,
                    point.y, me.getClickCount(), me.isPopupTrigger(), me.getButton()));
            if (!component.isValid()) {
                container.repaint();
            }
        }
    }

    @Override
    public void mouseClicked(final MouseEvent me) {
        dispatchEvent(me);
    }

    @Override
    public void mouseEntered(final MouseEvent me) {
        dispatchEvent(me);
    }

    @Override
    public void mouseExited(final MouseEvent me) {
        dispatchEvent(me);
    }

    @Override
    public void mousePressed(final MouseEvent me) {
        dispatchEvent(me);
    }

    @Override
    public void mouseReleased(final MouseEvent me) {
        dispatchEvent(me);
        // The component state (ticked box, pressed button) shows at once.
        container.repaint();
    }
}
