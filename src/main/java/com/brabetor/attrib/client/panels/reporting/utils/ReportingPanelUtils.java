package com.brabetor.attrib.client.panels.reporting.utils;

import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

/**
 * utility class for reporting checks services and gui panel usage
 */
public final class ReportingPanelUtils {

    /**
     * Display the exception thrown by running a check operation in a dialog.
     * @param component the parent component of the dialog
     * @param throwable thrown exception/error
     */
    public static void processOperationError(final Component component, Throwable throwable) {
        // Only one level is unwrapped: the direct cause, if present, is shown instead of its
        // wrapper.
        if (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        GUIDialog.showMessageDetailDialog(component, throwable.getMessage(), GUIUtils.getStackTrace(throwable),
                GUIResource.getGuiString("error"), IconsResource.getImageIcon("stop"));
    }
}
