package com.brabetor.client.tech.processes.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GuiApplicationMainFrame;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.misc.ScreenCodesType;

import javax.swing.Icon;
import javax.swing.JInternalFrame;

/**
 * An interface for class that opens and initialises frames.
 */
public interface FrameProvider {

    /**
     * A {@link FrameProvider} that does nothing.
     */
    public static final FrameProvider NULL = new FrameProvider() {
        // Ignores every call, so callers need no null checks.
        @Override
        public void open(Frame frame, ManagedObject rightMo, Icon icon, Class frameClass) {
        }

        @Override
        public void init(String frameName, FrameInitialiser functor) {
        }
    };

    /**
     * A {@link FrameProvider} that open an internal frame.
     */
    public static final FrameProvider REVIEW_FOLLOWUP = new FrameProvider() {
        // Opens without any precondition or frame initialisation.
        @Override
        public void open(Frame frame, ManagedObject rightMo, Icon icon, Class frameClass) {
            frame.execute(
                    rightMo,
                    ScreenCodesType.UNDEFINED,
                    icon,
                    GuiApplicationMainFrame.getMainApplication(),
                    null);
        }

        @Override
        public void init(String frameName, FrameInitialiser functor) {
        }
    };

    /**
     * Opens the frame.
     * 
     * @param frame the frame wrapper.
     * @param rightMo the managed object the frame relates to.
     * @param icon the icon to show.
     * @param frameClass the proxy class.
     */
    void open(Frame frame, ManagedObject rightMo, Icon icon, Class frameClass);

    /**
     * Initialises the frame open by {@link #open(Frame, ManagedObject, Icon, Class)}.
     * 
     * @param frameName the frame name.
     * @param functor the class that actually initialised the frame.
     */
    void init(String frameName, FrameInitialiser functor);

    /**
     * Callback that receives the internal frame found by name in init.
     */
    public interface FrameInitialiser {
        void initialise(JInternalFrame frame);
    }
}
