/*
 * Frame builders that open a launch-check internal frame for a control phase. create hands
 * LaunchCheckIFrame an anonymous parameter provider. The provider reports the stored title key and
 * phase, the caller's unit right and screen code, and always the portfolio graphical information.
 * getContext forms a key from the class name, the entity type id and the phase, the same scheme
 * CheckResults uses.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.attrib.client.frames.LaunchCheckIFrame;
import com.brabetor.client.framemanager.types.LaunchCheckFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.menus.FrameBuilder;
import com.brabetor.gui.menus.SimpleContext;
import com.brabetor.treatments.repository.checks.ControlPhase;

import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;

public class Checks implements FrameBuilder {

    /**
     * Left at 0 by the two-argument constructor, as for dataAvailability and dataConsistency; only
     * resultsReconciliation sets it, to 1.
     */
    private int entityTypeId;
    private final ControlPhase phase;
    private final String key;

    private Checks(int entityTypeId, ControlPhase phase, String key) {
        this.entityTypeId = entityTypeId;
        this.phase = phase;
        this.key = key;
    }

    private Checks(ControlPhase phase, String key) {
        this.phase = phase;
        this.key = key;
    }

    public static Checks dataAvailability() {
        return new Checks(ControlPhase.DATA_AVAILABILITY, "menu.data.checks");
    }

    public static Checks dataConsistency() {
        return new Checks(ControlPhase.DATA_CONSISTENCY, "menu.data.consistency.checks");
    }

    public static Checks resultsReconciliation() {
        return new Checks(1, ControlPhase.RESULTS_RECONCILIATION,
                "menu.results.consistency.check");
    }

    public JInternalFrame create(final ManagedObject unitRight, final ManagedObject screenCode, FrameBuilder.Context context, ActionListener actionListener) throws Exception {
        // The provider captures unitRight and screenCode, hence the final parameters, and returns
        // the same values each time the frame asks.
        return new LaunchCheckIFrame(new LaunchCheckFrameType.CheckFrameParamProvider() {

            @Override
            public String getTitleKey() {
                return key;
            }

            @Override
            public ControlPhase getControlPhase() {
                return phase;
            }

            @Override
            public ManagedObject getUnitRight() {
                return unitRight;
            }

            @Override
            public ManagedObject getCode() {
                return screenCode;
            }

            @Override
            public LaunchCheckFrameType.GraphicalInformation getGraphicalInformation() {
                // Constant for every builder here, whatever the phase.
                return LaunchCheckFrameType.GraphicalInformation.PORTFOLIO;
            }
        });
    }

    public FrameBuilder.Context getContext() {
        return new SimpleContext(LaunchCheckIFrame.class.getName() + entityTypeId + phase);
    }

    public void updatePreviouslyOpened(JInternalFrame frame) {
    }

}
