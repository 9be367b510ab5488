/*
 * Base for borderless context popups of a fixed 360 by 300 size, owned by the frame above the
 * given component. They hide as soon as the window loses focus. Content goes into the centre of a
 * BorderLayout through setComponent, and subclasses may opt in to hiding on Escape.
 */
package com.brabetor.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public abstract class AbstractUndecoratedContextDialog extends JDialog {

    private static final Dimension SIZE = new Dimension(360, 300);

    protected AbstractUndecoratedContextDialog(Component parent) {
        // getFrameForComponent falls back to the shared root frame when parent has no Frame
        // ancestor.
        super(JOptionPane.getFrameForComponent(parent));
        setUndecorated(true);
        setPreferredSize(SIZE);
        setMinimumSize(SIZE);
        setSize(SIZE);

        this.addWindowFocusListener(new WindowFocusListener() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
            }

            @Override
            public void windowLostFocus(WindowEvent e) {
                // Hides rather than disposes, so the same dialog can be shown again with its
                // content intact.
                setVisible(false);
            }
        });
        getContentPane().setLayout(new BorderLayout());
    }

    protected void registerEscapeKey() {
        // The input map only maps Escape to an action name; the entry under that name in the
        // action map is what hides the dialog.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "hideOnEscapeKey");
        getRootPane().getActionMap().put("hideOnEscapeKey", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
    }

    protected void unregisterEscapeKey() {
        // Only the action is removed; the Escape binding stays but then resolves to no action.
        getRootPane().getActionMap().remove("hideOnEscapeKey");
    }

    public void setComponent(Component component) {
        getContentPane().add(component, BorderLayout.CENTER);
    }
}
