/*
 * Supplies the menu framework with a follow-up internal frame for one treatment definition id and
 * an optional execution id, both fixed through the two init factories.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.menus.FrameBuilder;
import com.brabetor.gui.menus.SimpleContext;

import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;

public class MoFollowUpTabbedFrameBuilder implements FrameBuilder {

    private final Long execId;
    private final int treatmentDefId;

    private MoFollowUpTabbedFrameBuilder(int treatmentDefId, Long execId) {
        this.treatmentDefId = treatmentDefId;
        this.execId = execId;
    }

    public static MoFollowUpTabbedFrameBuilder init(int treatmentDefId) {
        // With no execution id given, execId stays null and is passed on to the frame as null.
        return new MoFollowUpTabbedFrameBuilder(treatmentDefId, null);
    }

    public static MoFollowUpTabbedFrameBuilder init(int treatmentDefId, Long execId) {
        return new MoFollowUpTabbedFrameBuilder(treatmentDefId, execId);
    }

    @Override
    public JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode, FrameBuilder.Context context, ActionListener actionListener) throws Exception {
        return new MoFollowUpTabbedIFrame(unitRight, treatmentDefId, execId);
    }

    @Override
    public FrameBuilder.Context getContext() {
        // The context name comes from the treatment definition id alone, the same string the frame
        // class builds, so execId does not affect it.
        return new SimpleContext(MoFollowUpTabbedIFrame.getFrameName(treatmentDefId));
    }

    @Override
    public void updatePreviouslyOpened(JInternalFrame frame) {
        // The cast requires a MoFollowUpTabbedIFrame. That frame then rebuilds its panel around
        // this builder's execId.
        final MoFollowUpTabbedIFrame followUpTabbedIFrame = (MoFollowUpTabbedIFrame) frame;
        followUpTabbedIFrame.selectTreatmentExec(execId);
    }

}
