package com.brabetor.gui;

import java.awt.Frame;

import javax.swing.JInternalFrame;

public interface GUIApplication
{

    /**
     * showInternalFrame
     *
     * @param URL String
     * @return boolean
     */
    public boolean showInternalFrame(String URL);

    /**
     * Adds specified internal frame to desktop pane of this application
     *
     * @param internalFrame JInternalFrame
     */
    public void addInternalFrame(final JInternalFrame internalFrame);

    /**
     * Returns an internal frame with given frame name, which should be
     * previously added into desktop using <code>addInternalFrame</code>
     * method.
     * Returns null if no such an internal frame has been found.
     *
     * @see GUIApplication#addInternalFrame
     *
     * @param frameName String
     * @return JInternalFrame
     */
    public JInternalFrame getInternalFrameByName(final String frameName);

    /**
     * getMainFrame
     *
     * @return Frame
     */
    public java.awt.Frame getMainFrame();

    /**
     * Posibility of abort switching the tree menu etc.
     *
     * @return boolean if <b>true</b> switching is allowed otherwise <b>false</b> and abort switch operation
     */
    public boolean closeAll();

    /**
     * Action on change menuTree node
     */
    public void menuChange();

}
