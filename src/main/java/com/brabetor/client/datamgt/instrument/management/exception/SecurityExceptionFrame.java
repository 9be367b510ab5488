/*
 * Internal frame for screen IN20 that hosts an InstrumentExceptionPanel and shows apply and cancel
 * buttons. The frame framework builds it through the @FrameBuilder no-argument constructor, then
 * calls initialiseSelection with the instrId parameter. The modified check and the commit are both
 * delegated to the panel.
 */
package com.brabetor.client.datamgt.instrument.management.exception;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class SecurityExceptionFrame extends ATRInternalFrame {

    /**
     * Field initialisers run after the superclass constructor returns, so the inherited moAccess
     * and isRightReadOnly are already set when the panel is built.
     */
    private final InstrumentExceptionPanel instrumentExceptionPanel = new InstrumentExceptionPanel(moAccess, isRightReadOnly);

    @FrameBuilder
    public SecurityExceptionFrame() {
        this(ScreenCodeConfig.IN20.getUnitRightType(), ScreenCodeConfig.IN20.getScreenCodeType());
    }

    public SecurityExceptionFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        super(ScreenCodeConfig.IN20, ButtonConfiguration.APPLY_CANCEL, unitRightMo, screenCodeMo);

        getContentPane().add(instrumentExceptionPanel, BorderLayout.CENTER);

        setMinimumSize(new Dimension(500, 600));
        setPreferredSize(new Dimension(600, 600));
        pack();

    }

    @FrameInit
    public void initialiseSelection(@FrameParameter("instrId") Integer instrId) {
        // The title is built after the selection. If no instrument is found, the name is empty and
        // the title is just the resource prefix followed by a space.
        instrumentExceptionPanel.setSelectedInstrument(instrId);

        ManagedObject selectedAttrInstrumentMo = instrumentExceptionPanel.getSelectedAttrInstrumentMo();
        String instrumentName = selectedAttrInstrumentMo == null ? "" : selectedAttrInstrumentMo.get(ATTRInstrumentType.NAME);
        setTitle(ATRResource.getString("IN20.for.instrument") + " " + instrumentName);
    }

    @Override
    protected boolean isModified() {
        return instrumentExceptionPanel.isModified();
    }

    @Override
    protected boolean commit() {
        // Any exception from the commit is shown in a dialog and reported as a failed commit
        // instead of propagating to the frame.
        try {
            return instrumentExceptionPanel.commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }
}
