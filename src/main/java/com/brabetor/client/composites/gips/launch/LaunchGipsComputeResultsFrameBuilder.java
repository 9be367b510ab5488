/*
 * Creates the compute-results frame. There are two builder instances, and they differ only in
 * whether the frame shows the historical panel. create ignores its context and listener arguments
 * and passes only the flag on. getContext appends "HISTORIC" or "NO_HISTORIC" to the frame class
 * name, which gives the two variants separate contexts even though they build the same frame
 * class. updatePreviouslyOpened does nothing.
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.menus.FrameBuilder;
import com.brabetor.gui.menus.SimpleContext;

import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;

public class LaunchGipsComputeResultsFrameBuilder implements FrameBuilder
{
    private final boolean withHistoric;

    /**
     * Private, so instances are obtained only through initWithHistoric or initWithoutHistoric.
     */
    private LaunchGipsComputeResultsFrameBuilder(boolean withHistoric)
    {
        this.withHistoric = withHistoric;
    }

    public static LaunchGipsComputeResultsFrameBuilder initWithHistoric()
    {
        return new LaunchGipsComputeResultsFrameBuilder(true);
    }

    public static LaunchGipsComputeResultsFrameBuilder initWithoutHistoric()
    {
        return new LaunchGipsComputeResultsFrameBuilder(false);
    }

    public JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode, Context context, ActionListener actionListener) throws Exception
    {
        return new LaunchGipsComputeResultsFrame(unitRight, screenCode, withHistoric);
    }

    public Context getContext()
    {
        return new SimpleContext(LaunchGipsComputeResultsFrame.class.getName() + (withHistoric ? "HISTORIC" : "NO_HISTORIC"));
    }

    public void updatePreviouslyOpened(JInternalFrame frame)
    {
    }
}
