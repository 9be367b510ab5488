/*
 * Opens the security exception frame for the instrument last passed to moSelected, keyed only by
 * its ID. moSelected must be called before actionPerformed, because the stored instrument is read
 * without a null check; each new selection replaces the previous one.
 */
package com.brabetor.client.datamgt.instrument.management;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.SecurityExceptionFrameType;
import com.brabetor.client.frames.MoOpenFrameWithScreenCodeAction;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

public class ExceptionShortcut extends MoOpenFrameWithScreenCodeAction {

	private ManagedObject instrumentMo;

	public ExceptionShortcut(MoAccess moAccess) {
		super(moAccess, ScreenCodeConfig.IN20);
	}

	@Override
	public void actionPerformed() {
		ManagedObject frameMo = SecurityExceptionFrameType.frameMo(instrumentMo.get(ATTRInstrumentType.ID));
		FrameManager.open(frameMo);
	}

	@Override
	public void moSelected(ManagedObject instrumentMo) {
		this.instrumentMo = instrumentMo;
	}

}
