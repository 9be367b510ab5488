/*
 * Internal frame that shows the tabbed follow-up panel of one treatment definition, titled through
 * FollowUpTitleVisitor. Selecting an execution rebuilds the panel, and the frame's modified and
 * commit checks go to whichever panel is current.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;

import java.awt.BorderLayout;
import java.awt.Dimension;

class MoFollowUpTabbedIFrame extends ATRInternalFrame implements MoFollowUp {

    private MoFollowUpTabbedPanel followUpTabbedPanel;
    private final int treatmentDefId;

    MoFollowUpTabbedIFrame(ManagedObject unitRightMo, int treatmentDefId, Long execId) {
        super(unitRightMo);
        // Only Close stays in the command bar: OK and Apply are hidden, and Cancel is removed
        // after its icon has been moved to Close.
        getBtOk().setVisible(false);
        getBtClose().setIcon(getBtCancel().getIcon());
        pnCommand.remove(btCancel);
        getBtApply().setVisible(false);
        getBtClose().setVisible(true);
        FollowUpTitleProvider followUpTitle = getFollowUpTitle(treatmentDefId);
        setTitle(followUpTitle.getTitle());
        setFrameIcon(followUpTitle.getFrameIcon());
        this.treatmentDefId = treatmentDefId;
        createPanel(execId);
    }

    private void createPanel(Long execId) {
        // Each call makes a new panel with a new selection handler. Sizes are set after pack, and
        // the execution is selected last, once the panel exists.
        followUpTabbedPanel = new MoFollowUpTabbedPanel(moAccess, new MoSelectionHandler(), treatmentDefId, execId);
        getContentPane().add(followUpTabbedPanel, BorderLayout.CENTER);
        pack();
        setMinimumSize(new Dimension(800, 600));
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        followUpTabbedPanel.selectTreatmentExec(execId);
    }

    private FollowUpTitleProvider getFollowUpTitle(int treatmentDefId) {
        // The title visitor gets a MoSet from a fresh MoSetBuilder, together with the description
        // handler.
        final MoSet moSet = MoSetBuilder.init().getMoSet();
        final FollowUpTitleVisitor visitor = new FollowUpTitleVisitor(treatmentDefId, moAccess.getDescriptionHandler(), moSet);
        TreatmentDefinitionType.visit(treatmentDefId, visitor);
        return visitor.getTitleProvider();
    }

    void selectTreatmentExec(Long execId) {
        // The old panel is removed before createPanel adds its replacement, so only one panel sits
        // in the content pane.
        getContentPane().remove(followUpTabbedPanel);
        createPanel(execId);
    }

    @Override
    protected boolean isModified() {
        return followUpTabbedPanel.isModified();
    }

    @Override
    protected boolean commit() {
        return followUpTabbedPanel.commit();
    }

    public static String getFrameName(int type) {
        // The name depends on the type id only; MoFollowUpTabbedFrameBuilder uses it as its
        // context name.
        return "Followup - Type : " + type;
    }

}
