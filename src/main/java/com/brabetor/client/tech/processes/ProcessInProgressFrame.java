/*
 * Shows the panel of treatment executions in progress inside a read-only internal frame that
 * offers only a close action. The annotated no-argument builder passes the batch-control right and
 * the in-progress screen code to the full constructor. That constructor creates the panel, places
 * it in the centre and sizes the frame to the maximum dimension. The init method fills the table
 * through the panel. Closing the frame stops the panel's auto-refresh thread.
 */
package com.brabetor.client.tech.processes;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class ProcessInProgressFrame extends ATRInternalFrame {
    private final ProcessInProgressPanel inProgressPanel;

    // CONSTRUCTORS

    @FrameBuilder
    public ProcessInProgressFrame() {
        this(TechUnitRightType.BATCH_CONTROL, ScreenCodesType.BATCH_IN_PROGRESS);
    }

    @FrameName
    public static String getFrameName() {
        return "IN_PROGRESS";
    }

    public ProcessInProgressFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        this.setName(ProcessInProgressFrame.class.getName());
        this.setTitle(ATRResource.getString("menu.InProgress"));
        // The cancel button takes the close button's text, so with OK hidden the only visible
        // action reads as closing the frame.
        this.getBtCancel().setText(this.getBtClose().getText());
        this.getBtOk().setVisible(false);
        this.setFrameIcon(IconsResource.getImageIcon("b-one.appli"));

        inProgressPanel = new ProcessInProgressPanel(this.moAccess, isRightReadOnly);
        // Without this listener the panel's background thread would keep sleeping and reloading
        // after the frame is gone, because nothing else in this frame interrupts it.
        this.addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosed(InternalFrameEvent e) {
                inProgressPanel.disableAutoRefreshTreatment();
            }
        });
        this.getBtOk().setVisible(false);

        this.getContentPane().add(inProgressPanel, BorderLayout.CENTER);

        this.pack();
        // Minimum and preferred sizes are set after pack, so the packed size is overridden by the
        // maximum dimension.
        this.setMinimumSize(JComponentUtils.MAX_DIMENSION);
        this.setPreferredSize(JComponentUtils.MAX_DIMENSION);
    }

    @FrameInit
    public void refresh() {
        inProgressPanel.loadTreatments();
    }

    /**
     * Nothing in this frame is editable, so it never reports changes and never commits anything.
     */
    @Override
    protected boolean isModified() {
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }

}
