/*
 * Static helpers for dialogs: asking whether to save a panel's pending edits before moving on, and
 * hiding a dialog on Escape.
 */
package com.brabetor.gui.dialog;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.EditablePanel;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class DialogUtils {

    /**
     * The panel acts both as the source of edits and as the parent of the confirmation prompt;
     * listeners are paused while changes are cancelled.
     */
    public static boolean validateChanges(AbstractJMoPanel panel, MoSet moSet, RefreshFunctor refreshFunctorOnCancelChanges) {
        return validateChanges(panel, panel, moSet, refreshFunctorOnCancelChanges, true);
    }

    public static boolean validateChanges(AbstractJMoPanel panel, MoSet moSet, RefreshFunctor refreshFunctorOnCancelChanges, boolean pauseMoSetListeners) {
        return validateChanges(panel, panel, moSet, refreshFunctorOnCancelChanges, pauseMoSetListeners);
    }

    /**
     * Returns true when nothing was modified or the edits were discarded, and the commit result
     * when the user chooses to save, so callers should continue only on true.
     */
    public static boolean validateChanges(EditablePanel editablePanel, Component panel, MoSet moSet, RefreshFunctor refreshFunctorOnCancelChanges, boolean pauseMoSetListeners) {
        if (editablePanel.isModified()) {
            int ret = JOptionPane.showConfirmDialog(panel,
                    ATRResource.getString("answer.message.doYouWantToSaveModif"),
                    ATRResource.getString("answer.message.title"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            // Any answer other than Yes, including closing the prompt, discards the changes and
            // triggers the refresh.
            if (ret == JOptionPane.YES_OPTION) {
                return editablePanel.commit();
            } else {
                if (pauseMoSetListeners) {
                    // The cancel is bracketed by pauseListeners and resumeListeners, and the
                    // refresh below runs after both.
                    moSet.pauseListeners();
                    moSet.cancelAllChanges();
                    moSet.resumeListeners();
                } else {
                    moSet.cancelAllChanges();
                }

                refreshFunctorOnCancelChanges.refresh();
            }
        }
        return true;
    }

    public static void addCloseOnEscape(JDialog dialog) {
        dialog.getRootPane().registerKeyboardAction((e) -> {
            // Hides the dialog without disposing it, so it can be shown again.
            dialog.setVisible(false);
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
}
