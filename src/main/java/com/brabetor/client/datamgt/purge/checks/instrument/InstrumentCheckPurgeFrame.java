/*
 * Hosts the instrument data-check purge panel inside a purge frame with a fixed size and title.
 * The no-argument constructor supplies the purge-instrument-checks unit right and screen code.
 * getPurgePanel creates and keeps the panel that purge later forwards to, and the frame has
 * nothing to save.
 */
package com.brabetor.client.datamgt.purge.checks.instrument;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.Dimension;

import javax.swing.JPanel;

public class InstrumentCheckPurgeFrame extends AbstractPurgeIFrame {

    private InstrumentCheckPurgePanel panel;

    @FrameBuilder
    public InstrumentCheckPurgeFrame() {
        this(TechUnitRightType.LAUNCH_PURGE_INSTRUMENT_DATA_CHECKS, ScreenCodesType.INSTRUMENT_DATA_CHECKS_PURGE);
    }

    public InstrumentCheckPurgeFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        super(unitRightMo, new Dimension(400, 200), screenCodeMo, ATRResource.getString("purge.instrumentCheckDataControls.confirm.dialog-title"),
                InstrumentCheckPurgeFrame.class.getName());
    }

    @Override
    protected void purge() {
        // Depends on getPurgePanel having already set the panel.
        panel.purge();
    }

    @Override
    protected JPanel getPurgePanel() {
        this.panel = new InstrumentCheckPurgePanel(moAccess);
        return this.panel;
    }

    @Override
    protected boolean isModified() {
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }


}
