package com.brabetor.gui;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.BaseException;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * <p>Handler shows standard exception dialog</p>
 *
 */
public class ExceptionHandler
{

    /**
     * Shows dialog with database error message and "ok" button
     *
     * @param ex BaseException
     */
    public static void handleException(BaseException ex, Component comp)
    {
        // Uses the generic database error text as the dialog message.
        handleException(ex,ATRResource.getString("dialog.message.database.error"), comp);
    }

    /**
     * Shows dialog with given message and "ok" button
     *
     * @param ex BaseException
     * @param message String
     */
    public static void handleException(BaseException ex, String message, Component comp)
    {
        // Shows the stack trace of the wrapped cause when there is one, since that usually carries
        // the real failure.
        java.lang.Throwable o = ex;
        if(ex.getCause() != null)
        {
            o = ex.getCause();
        }

        GUIDialog.showMessageDetailDialog(SwingUtilities.getRoot(comp),
                                          message,
                                          com.brabetor.gui
                                          .GUIUtils.getStackTrace(o),
                                          com.brabetor.gui.GUIResource.
                                          getGuiString("error"),
                                          com.brabetor.resources.IconsResource.
                                          getImageIcon("stop"));

    }

}
