/*
 * A frame provider that asks the precondition functor given at construction before each open and
 * each init, and does nothing when the answer is not acceptable.
 */
package com.brabetor.client.tech.processes.utils;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GuiApplicationMainFrame;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.misc.ScreenCodesType;

import javax.swing.Icon;
import javax.swing.JInternalFrame;

/**
 * An implementation of {@link FrameProvider} for real results.
 * <p> Frames are only opened and initialised when the precondition is acceptable.
 */
public class ResultsFrameProvider implements FrameProvider {

    /**
     * Evaluated on every call, not once, so a change in its answer between open and init is
     * honoured.
     */
    private final FrameProviderFactory.PreconditionFunctor preconditionFunctor;

    public ResultsFrameProvider(FrameProviderFactory.PreconditionFunctor preconditionFunctor) {
        this.preconditionFunctor = preconditionFunctor;
    }

    @Override
    public void open(Frame frame, ManagedObject rightMo, Icon icon, Class frameClass) {
        // Opens the frame against the main application window with an undefined screen code.
        if (preconditionFunctor.isAcceptable()) {
            frame.execute(
                    rightMo,
                    ScreenCodesType.UNDEFINED,
                    icon,
                    GuiApplicationMainFrame.getMainApplication(),
                    null);
        }
    }

    @Override
    public void init(String frameName, FrameInitialiser frameInitialiser) {
        if (preconditionFunctor.isAcceptable()) {
            // Looks the frame up by name through FrameManager and hands it to the initialiser,
            // which does the actual set-up.
            JInternalFrame iFrame = FrameManager.findFrame(frameName);
            frameInitialiser.initialise(iFrame);
        }

    }

}
