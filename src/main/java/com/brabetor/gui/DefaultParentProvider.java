/*
 * Singleton that supplies filter dialogs with the main frame of the application registered in
 * GuiApplicationMainFrame, or null when no application is registered.
 */
package com.brabetor.gui;

import com.brabetor.gui.mo.table.filter.JMoFilterDialog;

import java.awt.Frame;

/**
 * <p>Default parent provider uses GuiApplicationMainFrame to get parent frame.</p>
 *
 *
 */
public class DefaultParentProvider implements JMoFilterDialog.ParentProvider
{
    public static final DefaultParentProvider INSTANCE = new DefaultParentProvider();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private DefaultParentProvider()
    {
    }

    @Override
    public Frame getParentFrame()
    {
        GUIApplication mainApplication = GuiApplicationMainFrame.getMainApplication();
        if(mainApplication == null)
        {
            return null;
        }
        return mainApplication.getMainFrame();
    }

}
