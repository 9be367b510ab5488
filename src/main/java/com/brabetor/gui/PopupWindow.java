package com.brabetor.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Popup holding a component (a calendar, a few combos) under the field that opens it. It closes
 * when the user clicks elsewhere, or through {@link #hide()}; the optional action then runs.
 */
public class PopupWindow extends JPopupMenu {

    public PopupWindow(final Component owner) {
        this(owner, null);
    }

    /**
     * @param onHide run each time the popup closes, or null
     */
    public PopupWindow(final Component owner, final Runnable onHide) {
        setLayout(new BorderLayout());
        setInvoker(owner);
        if (onHide != null) {
            addPopupMenuListener(new PopupMenuListener() {
                @Override
                public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
                }

                @Override
                public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
                    onHide.run();
                }

                @Override
                public void popupMenuCanceled(final PopupMenuEvent e) {
                }
            });
        }
    }

    /**
     * Closes the popup.
     */
    @Override
    public void hide() {
        setVisible(false);
    }
}
