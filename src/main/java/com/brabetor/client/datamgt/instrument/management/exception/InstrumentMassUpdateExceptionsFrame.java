/*
 * Internal frame for the IN22 screen with Save and Cancel buttons. It hosts the mass update
 * exceptions panel and passes the modification check and the commit straight to that panel.
 */
package com.brabetor.client.datamgt.instrument.management.exception;

import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class InstrumentMassUpdateExceptionsFrame extends ATRInternalFrame {

    /**
     * Instance field initializers run after the superclass constructor returns, so moAccess is
     * already available here.
     */
    private final InstrumentMassUpdateExceptionsPanel instrumentMassUpdatePanel =
            new InstrumentMassUpdateExceptionsPanel(moAccess, new MoSelectionHandler());

    @FrameBuilder
    public InstrumentMassUpdateExceptionsFrame() {
        // Uses the unit right and screen code objects configured for IN22.
        this(ScreenCodeConfig.IN22.getUnitRightType(), ScreenCodeConfig.IN22.getScreenCodeType());
    }

    @FrameBuilder
    public InstrumentMassUpdateExceptionsFrame(final ManagedObject unitRightMo, final ManagedObject screenCodeMo) {
        super(ScreenCodeConfig.IN22,
                ButtonConfiguration.SAVE_CANCEL, unitRightMo, screenCodeMo);
        this.getContentPane().add(instrumentMassUpdatePanel, BorderLayout.CENTER);
        // Sets a minimum size of 900 by 630, then packs to fit the panel.
        this.setMinimumSize(new Dimension(900, 630));
        pack();
        this.setHelpIDProvider(instrumentMassUpdatePanel.getHelpIDProvider());
    }

    @Override
    protected boolean isModified() {
        // The frame has no state of its own; modification and commit come entirely from the panel.
        return instrumentMassUpdatePanel.isModified();
    }

    @Override
    protected boolean commit() {
        return instrumentMassUpdatePanel.commit();
    }
}
