/*
 * Hosts the instrument mass update panel in a frame with save and cancel buttons. The checks for
 * unsaved changes and the saving itself are passed straight to the panel. The panel is built with
 * the frame's isRightReadOnly flag. The help ID provider is taken from the panel once the panel
 * exists.
 */
package com.brabetor.client.datamgt.instrument.management;

import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class InstrumentMassUpdateFrame extends ATRInternalFrame {

	private final InstrumentMassUpdatePanel instrumentMassUpdatePanel;

	@FrameBuilder
	public InstrumentMassUpdateFrame() {
		this(ScreenCodeConfig.IN21.getUnitRightType(), ScreenCodeConfig.IN21.getScreenCodeType());
	}

	public InstrumentMassUpdateFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
		super(ScreenCodeConfig.IN21, ButtonConfiguration.SAVE_CANCEL, unitRightMo, screenCodeMo);
		instrumentMassUpdatePanel = new InstrumentMassUpdatePanel(moAccess, new MoSelectionHandler(), isRightReadOnly());
		getContentPane().add(instrumentMassUpdatePanel, BorderLayout.CENTER);
		setMinimumSize(new Dimension(900, 630));
		pack();
		setHelpIDProvider(instrumentMassUpdatePanel.getHelpIDProvider());
	}

	@Override
	protected boolean isModified() {
		return instrumentMassUpdatePanel.isModified();
	}

	@Override
	protected boolean commit() {
		return instrumentMassUpdatePanel.commit();
	}

}
