/*
 * Deferred command that opens a review frame. The constructor wraps the builder as a single frame,
 * and run hands that frame, the right and the icon to the frame provider, with null as the last
 * argument. getRightMo exposes the right without running the command.
 */
package com.brabetor.client.tech.processes.followup.review;

import com.brabetor.client.tech.processes.utils.FrameProvider;
import com.brabetor.core.util.Functor;
import com.brabetor.gui.menus.FrameBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.tech.TechUnitRightType;

import javax.swing.ImageIcon;

class OpenReviewFunctor
        implements Functor
{

    private final Frame frame;
    private final TechUnitRightType.MoTechUnitRight rightMo;
    private final FrameProvider frameProvider;
    private final ImageIcon icon;

    OpenReviewFunctor(final FrameBuilder builder, final ImageIcon icon, final TechUnitRightType.MoTechUnitRight rightMo,
                      final FrameProvider frameProvider)
    {
        this.frameProvider = frameProvider;
        frame = Frame.single(builder);
        this.rightMo = rightMo;
        this.icon = icon;
    }

    @Override
    public void run()
            throws Exception
    {
        frameProvider.open(frame, rightMo, icon, null);
    }

    public TechUnitRightType.MoTechUnitRight getRightMo()
    {
        return rightMo;
    }
}
