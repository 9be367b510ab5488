/*
 * An internal frame for screen IN01 holds an InstrumentDetailsPanel at maximum size, with save and
 * cancel buttons whose modified check and commit are delegated to the panel. The frame framework
 * can build it without arguments and then pass an instrumentId to selectInstrument, which selects
 * that instrument in the panel and sets the title.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

import java.awt.BorderLayout;

public class InstrumentDetailsFrame extends ATRInternalFrame {
	private InstrumentDetailsPanel instrumentDetailsPanel;

	

	@FrameBuilder
	public InstrumentDetailsFrame() {
		this(ScreenCodeConfig.IN01.getUnitRightType(), 
				ScreenCodeConfig.IN01.getScreenCodeType());
	}
	
	public InstrumentDetailsFrame(final ManagedObject unitRightMo, final ManagedObject screenCodeMo) {
		super(ScreenCodeConfig.IN01, ButtonConfiguration.SAVE_CANCEL, unitRightMo, screenCodeMo);
		initInstrumentDetails();
	}
	
	
	@FrameInit
	public void selectInstrument(@FrameParameter("instrumentId") Integer instrId) {
		// A null ID leaves both the panel and the title unchanged.
		if (instrId == null) {
			return;
		}
		instrumentDetailsPanel.selectInstrument(instrId);
		ManagedObject selectedAttrInstrumentMo = instrumentDetailsPanel.getSelectedAttrInstrumentMo();
		// If the panel has no selected instrument, the title still gets the prefix, followed by an
		// empty name.
		String instrumentName = selectedAttrInstrumentMo == null ? "" : selectedAttrInstrumentMo.get(ATTRInstrumentType.NAME); //$NON-NLS-1$
		setTitle(ATRResource.getString("yield.report.for.instrument") + " " + instrumentName); //$NON-NLS-1$ //$NON-NLS-2$
		instrumentDetailsPanel.updateUI();
	}
	
	private void initInstrumentDetails() {
		// The panel gets a new selection handler of its own, plus moAccess and isRightReadOnly
		// from this frame.
		instrumentDetailsPanel = new InstrumentDetailsPanel(moAccess, new MoSelectionHandler(), isRightReadOnly);
		getContentPane().add(instrumentDetailsPanel, BorderLayout.CENTER);

		setMinimumSize(JComponentUtils.MAX_DIMENSION);
		setPreferredSize(JComponentUtils.MAX_DIMENSION);

		revalidate();
		pack();
		setHelpIDProvider(instrumentDetailsPanel.getHelpIDProvider());
		repaint();
	}

	

	@Override
	protected boolean isModified() {
		return instrumentDetailsPanel.isModified(); 
	}

	@Override
	protected boolean commit() {
		return instrumentDetailsPanel.commit();
	}

}
