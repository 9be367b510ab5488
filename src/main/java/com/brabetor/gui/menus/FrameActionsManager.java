/*
 * Keeps a menu's list of open internal frames current. On each selection of the menu it appends
 * one check-box item per frame on the desktop, and it enables the registered actions only if there
 * is at least one frame. On deselection it removes those items again, so the list is rebuilt each
 * time and never shows closed frames.
 */
package com.brabetor.gui.menus;

import com.brabetor.gui.GUIDesktopPane;

import java.awt.Component;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class FrameActionsManager implements MenuListener {
    private final GUIDesktopPane desktop;
    /**
     * Actions whose enabled state follows whether the desktop has any frames; filled through add.
     */
    private final List<Action> actions = new ArrayList<>();

    public FrameActionsManager(GUIDesktopPane desktop) {
        this.desktop = desktop;
    }

    public void menuCanceled(MenuEvent e) {
    }

    public void menuDeselected(MenuEvent e) {
        JMenu menu = (JMenu) e.getSource();

        // Only frame items are removed, so the menu's fixed entries stay in place.
        for (Component component : menu.getMenuComponents()) {
            if (component instanceof OpenedFrameMenuItem) {
                menu.remove(component);
            }
        }
    }

    public void menuSelected(final MenuEvent event) {
        JInternalFrame[] frames = desktop.getAllFrames();

        for (Action action : actions) {
            // With zero frames every registered action is disabled; with one or more frames all
            // are enabled.
            action.setEnabled(frames.length > 0);
        }

        for (final JInternalFrame frame : frames) {
            OpenedFrameMenuItem frameMenuItem = new OpenedFrameMenuItem(frame);
            // Choosing an item brings its frame to the front, selects it and restores it if
            // iconified; a veto leaves the frame as it is.
            frameMenuItem.addActionListener(ae -> {
                frame.moveToFront();
                try {
                    frame.setSelected(true);
                    if (frame.isIcon()) {
                        frame.setIcon(false);
                    }
                } catch (PropertyVetoException ignore) {
                }
            });

            frameMenuItem.setIcon(frame.getFrameIcon());
            ((JMenu) event.getSource()).add(frameMenuItem);
        }
    }

    public void add(Action currentAction) {
        actions.add(currentAction);
    }

    /**
     * Marker type that lets menuDeselected tell these generated items apart from the menu's own
     * entries; the item text is the frame title.
     */
    private static class OpenedFrameMenuItem extends JCheckBoxMenuItem {
        private final JInternalFrame frame;

        private OpenedFrameMenuItem(JInternalFrame frame) {
            super(frame.getTitle());
            this.frame = frame;
        }

        public JInternalFrame getFrame() {
            return frame;
        }
    }
}
