/*
 * Internal frame that hosts the FIA data control purge panel and forwards the purge action to it.
 */
package com.brabetor.client.datamgt.purge.checks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.Dimension;

import javax.swing.JPanel;

public class FIADataControlPurgeIFrame extends AbstractPurgeIFrame {

    private FIADataControlPurgePanel panel;

    @FrameBuilder
    public FIADataControlPurgeIFrame() {
        // Default frame, built with the FIA data control purge launch right and its screen code.
        this(TechUnitRightType.LAUNCH_PURGE_FIA_DATA_CONTROL, ScreenCodesType.LAUNCH_FIA_DATA_CONTROL_PURGE);
    }

    public FIADataControlPurgeIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, new Dimension(400, 200), codeMo,
                ATRResource.getString("purge.fiaDataControls.confirm.dialog-title"),
                FIADataControlPurgeIFrame.class.getName());
    }

    @Override
    protected void purge() {
        // Uses the panel stored by getPurgePanel, so that method must have run first.
        panel.purge();
    }

    @Override
    protected JPanel getPurgePanel() {
        // Stores the new panel so purge() reaches the same instance that is shown.
        panel = new FIADataControlPurgePanel(moAccess);
        return panel;
    }

    /**
     * The frame holds no editable state of its own: it reports itself unmodified and commits
     * nothing.
     */
    protected boolean isModified() {
        return false;
    }

    protected boolean commit() {
        return false;
    }
}
