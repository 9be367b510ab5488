/*
 * Internal frame that shows the audit of one report generation, created through the frame
 * manager's reflective builder. The constructor sets the title from the generation's name and
 * leaves only a Close button, which goes through close(). It also embeds a GenerationAuditPanel
 * keyed by the generation and the optional audit, and selectAudit then refreshes the panel to a
 * given audit. isModified and commit delegate to the panel, so the inherited save logic and the
 * close check see its state.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.recorder.CancelChangedRecorder;
import com.brabetor.client.utils.recorder.DataChangedRecorder;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class GenerationAuditIFrame extends ATRInternalFrame {

    protected final GenerationAuditPanel panel;

    // called by reflection do not remove
    @FrameBuilder
    public GenerationAuditIFrame(@FrameParameter("generationMo") ManagedObject generationMo,
            @FrameParameter("auditMo") ManagedObject auditMo, @FrameParameter("rightMo") ManagedObject rightMo) {
        // generationMo must be non-null, since getFrameName reads its NAME; auditMo may be null.
        super(rightMo);

        setTitle(getFrameName(generationMo));

        getBtApply().setVisible(true);
        getBtCancel().setVisible(false);
        getBtApply().setVisible(false);
        getBtOk().setVisible(false);

        getBtClose().setIcon(getBtCancel().getIcon());
        getBtClose().setVisible(true);

        // Replaces the inherited close handler with close(); this assumes btClose already carries
        // at least one listener.
        btClose.removeActionListener(btClose.getActionListeners()[0]);

        btClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                GenerationAuditIFrame.this.close();
            }
        });

        setFrameIcon(IconsResource.getImageIcon("action.followup"));

        // The panel gets its own new selection handler for this frame.
        panel = new GenerationAuditPanel(moAccess, getKey(generationMo), getKey(auditMo), new MoSelectionHandler());

        getContentPane().add(panel, BorderLayout.CENTER);

        setMinimumSize(new Dimension(800, 600));
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        pack();
    }

    private Key getKey(ManagedObject mo) {
        return mo == null ? null : mo.getKey();
    }

    @FrameInit
    public void selectAudit(@FrameParameter("auditMo") ManagedObject auditMo) {
        if (auditMo != null) {
            // A null audit leaves the panel as the constructor built it.
            panel.refresh(auditMo.getKey());
        }
    }

    @FrameName
    public static String getFrameName(@FrameParameter("generationMo") ManagedObject generationMo) {
        return ATRResource.getString("GenerationAudit") + " - " + generationMo.get(RepGenerationType.NAME);
    }

    @Override
    protected boolean isModified() {
        return panel.isModified();
    }

    @Override
    protected boolean commit() {
        try {
            return panel.commit();
        } catch (Exception ex) {
            // Errors are shown to the user and reported as a failed commit instead of propagating.
            ExceptionDialog.showException(ex);
        }
        return false;
    }

    void close() {
        DataChangedRecorder rec = new CancelChangedRecorder();
        // When the recorder returns true the frame stays open; otherwise it is disposed.
        if (rec.record(this)) {
            return;
        } else {
            dispose();
        }
    }
}
