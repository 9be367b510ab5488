package com.brabetor.client.dialogs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Dialog asking user confirmation for perform remove operation.
 */
public class RemoveConfirmationDialog {

    /**
     * Performs dialog and waits for user select.
     *
     * @param parent parent component of dialog
     * @param objectType object type which will be removed
     * @param descriptionHandler source of type name
     * @return true in case of pressing yes button otherwise false
     */
    public static boolean requestConfirmation(
            JComponent parent,
            ObjectType objectType,
            MoDescriptionHandler descriptionHandler) {
        // The localized message gets the type's display name as its parameter, e.g. a question
        // about deleting a "Portfolio".
        final String message = ATRResource.getMessage("msg.deletion.confirmation",
                descriptionHandler.getName(objectType));
        return requestConfirmationWithSpecificMessage(parent, message);
    }

    /**
     * Performs dialog and waits for user select.
     *
     * @param parent parent component of dialog
     * @param objectName name of removed object
     * @return true in case of pressing yes button otherwise false
     */
    public static boolean requestConfirmation(JComponent parent, String objectName) {
        final String message = ATRResource.getMessage("msg.deletion.confirmation", objectName);
        return requestConfirmationWithSpecificMessage(parent, message);
    }

    /**
     * Performs dialog and waits for user select.
     *
     * @param parent parent component of dialog
     * @param message message displayed in dialog
     * @return true in case of pressing yes button otherwise false
     */
    public static boolean requestConfirmationWithSpecificMessage(
            JComponent parent,
            String message) {
        // Blocks until the user answers; parent may be null, in which case Swing uses a default
        // frame.
        final int ret = JOptionPane.showConfirmDialog(
                parent,
                message,
                ATRResource.getString("Dialog.deletion"),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        // Closing the dialog without choosing returns CLOSED_OPTION, which counts as no.
        return ret == JOptionPane.YES_OPTION;
    }
}
