/*
 * Frame builders that open a check-result internal frame for one control phase. Each static
 * factory fixes an entity type id, a phase and a resource key for the title. create passes the
 * key, the phase, and the caller's unit right and screen code to CheckResultIFrame. getContext
 * joins the class name, the entity type id and the phase into a context key, so the id only tells
 * contexts apart and never reaches the frame.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.attrib.client.frames.CheckResultIFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.menus.FrameBuilder;
import com.brabetor.gui.menus.SimpleContext;
import com.brabetor.treatments.repository.checks.ControlPhase;

import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;

public class CheckResults implements FrameBuilder {

    /**
     * Not final because the two-argument constructor leaves it at the Java default of 0; for
     * example dataAvailability gets 0 while ptfDataAvailability gets 1, so their context keys
     * differ although their phase and key match.
     */
    private int entityTypeId;
    private final ControlPhase phase;
    private final String key;

    private CheckResults(int entityTypeId, ControlPhase phase, String key) {
        this.entityTypeId = entityTypeId;
        this.phase = phase;
        this.key = key;
    }

    private CheckResults(ControlPhase phase, String key) {
        this.phase = phase;
        this.key = key;
    }

    public static CheckResults ptfDataAvailability() {
        return new CheckResults(1, ControlPhase.DATA_AVAILABILITY, "menu.data.checks");
    }

    public static CheckResults ptfRiskMultiFactors() {
        return new CheckResults(1, ControlPhase.RISK_MULTI_FACTORS, "check.risk.multifactor");
    }

    public static CheckResults dataAvailability() {
        return new CheckResults(ControlPhase.DATA_AVAILABILITY, "menu.data.checks");
    }

    public static CheckResults ptfDataConsistency() {
        return new CheckResults(1, ControlPhase.DATA_CONSISTENCY,
                "menu.data.consistency.checks");
    }

    public static CheckResults ptfGips() {
        return new CheckResults(1, ControlPhase.GIPS_CHECK, "check.gips.composite");
    }

    public static CheckResults firmGips() {
        return new CheckResults(58, ControlPhase.GIPS_CHECK, "check.firm");
    }

    public static CheckResults gipsComposite() {
        return new CheckResults(60, ControlPhase.GIPS_CHECK, "check.gips.composite");
    }

    public static CheckResults dataConsistency() {
        return new CheckResults(ControlPhase.DATA_CONSISTENCY, "menu.data.consistency.checks");
    }

    public static CheckResults resultsReconciliation() {
        return new CheckResults(1, ControlPhase.RESULTS_RECONCILIATION,
                "menu.results.consistency.check");
    }

    public static CheckResults indexDataAvailability() {
        return new CheckResults(4, ControlPhase.DATA_AVAILABILITY, "menu.data.checks");
    }

    public static CheckResults benchDataAvailability() {
        return new CheckResults(2, ControlPhase.DATA_AVAILABILITY, "menu.data.checks");
    }

    public static CheckResults benchConsistency() {
        return new CheckResults(2, ControlPhase.DATA_CONSISTENCY, "menu.data.checks");
    }

    public static CheckResults indexDataConsistency() {
        return new CheckResults(4, ControlPhase.DATA_CONSISTENCY,
                "menu.data.consistency.checks");
    }

    public static CheckResults currencyDataAvailability() {
        return new CheckResults(19, ControlPhase.DATA_AVAILABILITY, "menu.data.checks");
    }

    public JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode, FrameBuilder.Context context,
            ActionListener actionListener) throws Exception {
        // Builds a new frame on every call; the context argument and the listener are not used.
        return new CheckResultIFrame(key, phase, unitRight, screenCode);
    }

    public FrameBuilder.Context getContext() {
        // For example ptfDataAvailability and indexDataAvailability share DATA_AVAILABILITY but
        // yield different keys because their ids are 1 and 4, while two builders with equal id and
        // phase yield equal keys.
        return new SimpleContext(CheckResultIFrame.class.getName() + entityTypeId + phase);
    }

    /**
     * Leaves an already opened frame unchanged.
     */
    public void updatePreviouslyOpened(JInternalFrame frame) {
    }

}
