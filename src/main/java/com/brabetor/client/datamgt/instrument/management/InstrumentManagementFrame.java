/*
 * Hosts the instrument management panel in a frame with only a close button, and can preselect one
 * instrument when it is opened with an instrumentId parameter. The frame edits nothing, so
 * isModified and commit both return false.
 */
package com.brabetor.client.datamgt.instrument.management;

import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

public class InstrumentManagementFrame extends ATRInternalFrame {

	private final InstrumentManagementPanel instrumentManagementPanel;

	@FrameBuilder
	public InstrumentManagementFrame() {
		this(ScreenCodeConfig.IN00.getUnitRightType(), ScreenCodeConfig.IN00.getScreenCodeType());
	}

	public InstrumentManagementFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
		super(ScreenCodeConfig.IN00, ButtonConfiguration.ONLY_CLOSE, unitRightMo, screenCodeMo);
		instrumentManagementPanel = new InstrumentManagementPanel(moAccess, new MoSelectionHandler());
		getContentPane().add(instrumentManagementPanel, BorderLayout.CENTER);
		setMinimumSize(new Dimension(900, 630));
		pack();
	}

	@FrameInit
	public void selectInstrument(@FrameParameter("instrumentId") Integer instrId) {
		if (instrId == null) {
			return;
		}
		List<ManagedObject> instrumentRefMos = moAccess.startQuery(ATTRInstrRefType.INSTANCE, Constraints.equal(ATTRInstrRefType.ID, instrId)).select(ATTRInstrRefType.CODE)
				.execute();
		if (!instrumentRefMos.isEmpty()) {
			String instrumentCode = instrumentRefMos.get(0).get(ATTRInstrRefType.CODE);
			instrumentManagementPanel.getInstrumentCodeFilterTextField().setText(instrumentCode);
			instrumentManagementPanel.updateCodeFilter(instrumentCode);

			instrumentManagementPanel.getSearchStandardButton().doClick();
			instrumentManagementPanel.revalidate();
		}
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
