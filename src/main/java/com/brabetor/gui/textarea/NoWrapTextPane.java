package com.brabetor.gui.textarea;

import javax.swing.JTextPane;

/**
 * Text pane that does not wrap its lines: in a scroll pane, a line longer than the view makes the
 * pane wider instead of going to the next line.
 */
public class NoWrapTextPane extends JTextPane {

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // The pane follows the view width only while its text fits in it.
        return getParent() == null || getUI().getPreferredSize(this).width <= getParent().getSize().width;
    }
}
