/*
 * Action that opens the instrument indicators screen for the instrument, data provider and date
 * range held by an InstrDataProvider.
 */
package com.brabetor.client.datamgt.instrument.management;

import com.brabetor.client.actions.instrument.InstrDataProvider;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.InstrumentIndicatorsFrameType;
import com.brabetor.client.frames.MoOpenFrameWithScreenCodeAction;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;

/**
 * Raccourci vers les indicateurs de l'instrument
 */
public class RiskNumbersShortcut extends MoOpenFrameWithScreenCodeAction {
    private final InstrDataProvider propertiesProvider;

    public RiskNumbersShortcut(MoAccess moAccess, InstrDataProvider propertiesProvider) {
        // The action is registered with screen code IN13.
        super(moAccess, ScreenCodeConfig.IN13);
        this.propertiesProvider = propertiesProvider;
    }

    @Override
    public void actionPerformed() {
        // The provider is read when the action fires, so the screen opens with its values at click
        // time rather than at construction.
        ManagedObject frameMo = InstrumentIndicatorsFrameType.frameMo(propertiesProvider.getFromDate(), propertiesProvider.getToDate(),
                                                                      propertiesProvider.getInstrumentId(),
                                                                      propertiesProvider.getDataProviderId());
        FrameManager.open(frameMo);
    }
}
