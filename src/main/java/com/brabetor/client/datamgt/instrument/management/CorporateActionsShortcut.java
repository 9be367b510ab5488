/*
 * Opens the corporate actions frame for one instrument, keyed by its ID and its currency ID. The
 * instrument comes from moSelected, which stores it, and actionPerformed reads that stored object
 * without a null check, so a selection must arrive before the action runs.
 */
package com.brabetor.client.datamgt.instrument.management;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.CorporateActionsFrameType;
import com.brabetor.client.frames.MoOpenFrameWithScreenCodeAction;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

public class CorporateActionsShortcut extends MoOpenFrameWithScreenCodeAction {

	private ManagedObject instrumentMo;

	public CorporateActionsShortcut(MoAccess moAccess) {
		super(moAccess, ScreenCodeConfig.IN02);
	}

	@Override
	public void actionPerformed() {
		ManagedObject frameMo = CorporateActionsFrameType
				.frameMo(instrumentMo.get(ATTRInstrumentType.ID), instrumentMo.get(ATTRInstrumentType.CURRENCY_ID));
		FrameManager.open(frameMo);
	}

	@Override
	public void moSelected(ManagedObject instrumentMo) {
		this.instrumentMo = instrumentMo;
	}

}
