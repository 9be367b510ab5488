package com.brabetor.gui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Desktop manager that keeps the desktop large enough to show every internal frame: when the desktop
 * sits in a scroll pane, moving or resizing a frame past its edges makes it grow, so that the
 * scroll bars reach the frame.
 */
public class DesktopManager extends DefaultDesktopManager {

    /**
     * Room kept free at the right and bottom of the visible area, for the scroll bars.
     */
    private static final int MARGIN = 20;

    private final GUIDesktopPane desktop;

    public DesktopManager(final GUIDesktopPane desktop) {
        this.desktop = desktop;
    }

    @Override
    public void endResizingFrame(final JComponent frame) {
        super.endResizingFrame(frame);
        resizeDesktop();
    }

    @Override
    public void endDraggingFrame(final JComponent frame) {
        super.endDraggingFrame(frame);
        resizeDesktop();
    }

    /**
     * Gives the desktop the size of the visible area of its scroll pane.
     */
    public void setNormalSize() {
        final JScrollPane scrollPane = getScrollPane();
        if (scrollPane == null) {
            return;
        }
        final Dimension visible = getVisibleSize(scrollPane);
        desktop.setAllSize(visible.width - MARGIN, visible.height - MARGIN);
        scrollPane.invalidate();
        scrollPane.validate();
    }

    /**
     * Makes the desktop as large as needed to hold all its frames, and at least as large as the
     * visible area.
     */
    public void resizeDesktop() {
        final JScrollPane scrollPane = getScrollPane();
        if (scrollPane == null) {
            return;
        }
        int width = 0;
        int height = 0;
        for (JInternalFrame frame : desktop.getAllFrames()) {
            width = Math.max(width, frame.getX() + frame.getWidth());
            height = Math.max(height, frame.getY() + frame.getHeight());
        }
        final Dimension visible = getVisibleSize(scrollPane);
        if (width <= visible.width) {
            width = visible.width - MARGIN;
        }
        if (height <= visible.height) {
            height = visible.height - MARGIN;
        }
        desktop.setAllSize(width, height);
        scrollPane.invalidate();
        scrollPane.validate();
    }

    private static Dimension getVisibleSize(final JScrollPane scrollPane) {
        final Dimension size = scrollPane.getVisibleRect().getSize();
        if (scrollPane.getBorder() != null) {
            final Insets insets = scrollPane.getBorder().getBorderInsets(scrollPane);
            size.setSize(size.width - insets.left - insets.right, size.height - insets.top - insets.bottom);
        }
        return size;
    }

    private JScrollPane getScrollPane() {
        if (desktop.getParent() instanceof JViewport && desktop.getParent().getParent() instanceof JScrollPane) {
            return (JScrollPane) desktop.getParent().getParent();
        }
        return null;
    }
}
